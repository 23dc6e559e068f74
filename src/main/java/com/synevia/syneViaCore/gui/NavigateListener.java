package com.synevia.syneViaCore.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**The class navigating to the URL 
 * address from the browser address field
 */
final class NavigateListener implements ActionListener {
    
    /**The browser panel creating this class */
    private BrowserPanel browser;
        
    /**The constructor initiates the class. 
     * @param panel the parent panel creating this class
     */     
    NavigateListener(BrowserPanel panel) { browser = panel; }
        
    /**The method implement GUI event,
     * invoking browser URL address navigation 
     * @param event button or address field action event
     */      
    @Override
    public final void actionPerformed(final ActionEvent event) {
	// Serves both the Go button and Enter in the address field; the raw text is passed on and
	// normalized later by LoadUrlTask on the JavaFX thread.
	browser.navigate(browser.addressField.getText());       
    }
}
