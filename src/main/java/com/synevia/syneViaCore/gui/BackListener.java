package com.synevia.syneViaCore.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javafx.application.Platform;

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
	// goBack queues a history step back; it runs on the JavaFX thread, which sets the engine
	// and owns its history. The address it returns is not loaded again (that would add an entry).
	Platform.runLater (() -> browser.goBack ());
    }
}
