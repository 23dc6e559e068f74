package com.synevia.syneViaCore.gui;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**The class decreases log console font size 
 * after clicking "-" button on the console panel
 */
final class FontDecreaseListener implements ActionListener {
    
    /**The parent panel creating this class */
    private LogConsolePanel parentForm;
        
    /**The constructor initiates the class. 
     * @param refForm the parent panel creating this class
     */    
    FontDecreaseListener(LogConsolePanel refForm) {parentForm = refForm; }
        
    /**The method decreases log console font size
     * function implementation 
     * @param event the current GUI event
     */        
    @Override
    public final void actionPerformed(final ActionEvent event) {
	// Each click shrinks the size by two points, e.g. 12 becomes 10; there is no lower bound here.
	parentForm.textArea.setFont(new Font(
		parentForm.textArea.getFont().getName(),
		parentForm.textArea.getFont().getStyle(),
		parentForm.textArea.getFont().getSize() - 2));
    }
}
