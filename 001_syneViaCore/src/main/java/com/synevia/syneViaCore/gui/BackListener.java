package com.synevia.syneViaCore.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**The class loading the previous URL address 
 * at browser panel on back action
 */
final class BackListener implements ActionListener {
    
    /**The browser panel creating this class */
    private BrowserPanel browser;
        
    /**The constructor initiates the class. 
     * @param refClass the parent panel creating this class
     */      
    BackListener(BrowserPanel refClass) { browser = refClass; }
        
    /**The method implements button back page click event, 
     * initiating loading previous page 
     * @param event button on form with event
     */       
    @Override
    public final void actionPerformed(final ActionEvent event) {
	// getCurrentUrl both queues a history step back and returns the previous address, which is
	// then loaded again as a new navigation.
	browser.navigate (browser.getCurrentUrl ());
    }
}
