package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**The class implements action listener for 
 * sending the request text from the edit panel
 * and closing the panel
 */
final class SendRequestListener implements ActionListener {
    
    /**The parent panel creating this class */
    private ScriptPanel parentForm;
    
    SendRequestListener(ScriptPanel form) { parentForm = form; }
        
    /**The method does logic at clicking a button on editor GUI panel 
     * @param event button click event
     */    
    @Override
    public final void actionPerformed(final ActionEvent event) {
	// Sending comes first, so the editor text is taken before SyneViaRun.removeSelectedTab() runs.
	parentForm.script.setContent(parentForm.textPane.getText());
	SyneViaRun.removeSelectedTab();	
    }
}
