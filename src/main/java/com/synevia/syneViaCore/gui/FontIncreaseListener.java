package com.synevia.syneViaCore.gui;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**The class increases log console font size 
 * after clicking "+" button on the console panel
 */
final class FontIncreaseListener implements ActionListener {
    
    /**The parent panel creating this class */
    private LogConsolePanel parentForm;
        
    /**The constructor initiates the class. 
     * @param refForm the parent panel creating this class
     */    
    FontIncreaseListener(LogConsolePanel refForm) {parentForm = refForm; }
        
    /**The method implements buttons GUI event, 
     * increasing log console text font size 
     * @param event button click event
     */     
    @Override
    public final void actionPerformed(final ActionEvent event) {
	// Name and style are kept and the size grows by two points per click, e.g. 12 becomes 14;
	// there is no upper bound here.
	parentForm.textArea.setFont(new Font(
		parentForm.textArea.getFont().getName(),
		parentForm.textArea.getFont().getStyle(),
		parentForm.textArea.getFont().getSize() + 2));
    }
}
