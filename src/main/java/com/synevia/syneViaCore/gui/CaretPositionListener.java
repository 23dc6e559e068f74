package com.synevia.syneViaCore.gui;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

/**The class implements caret listener class used only by message editor 
 * to show current row and column number
 */
final class CaretPositionListener implements CaretListener {
    
    /**The parent panel creating this class */
    private ScriptPanel parentForm;
    
    /**The constructor initiates the class. 
     * @param form the parent panel creating this class
     */    
    CaretPositionListener(ScriptPanel form) { parentForm = form; }
        
    /**The method does logic at caret position change for editing field on GUI panel 
     * @param event position change event
     */      
    @Override
    public final void caretUpdate(final CaretEvent event) {

	// Line and column come from the caret dot on the component that fired the event, giving text
	// in the form "Pos:line:column" as computed by ScriptPanel.
	parentForm.positionLabel.setText("Pos:" + 
                ScriptPanel.lineOf(event.getDot(),(JTextComponent)event.getSource())
                + ":" + ScriptPanel.columnOf(event.getDot(), (JTextComponent)event.getSource()));
    }
}
