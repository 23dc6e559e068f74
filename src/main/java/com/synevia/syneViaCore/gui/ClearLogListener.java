package com.synevia.syneViaCore.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**The class clears log after clear button click
 * on console form
 */
final class ClearLogListener implements ActionListener {
	
	/**The parent panel creating this class */
    private LogConsolePanel parentForm;
        
    /**The constructor initiates the class. 
     * @param refForm the parent panel creating this class
     */  
    ClearLogListener(LogConsolePanel refForm) { parentForm = refForm; }
        
    /**The method implements GUI event, 
     * clearing console log area
     * @param event clear button click event
     */       
    @Override
    public final void actionPerformed(ActionEvent event) {
	// Only the current text is removed; redirected output keeps flowing into the area afterwards.
	parentForm.textArea.setText("");	
    }
}
