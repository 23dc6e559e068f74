package com.synevia.syneViaCore.gui;

import javafx.event.EventHandler;
import javafx.scene.web.WebEvent;

import javax.swing.SwingUtilities;

/**The class implements status bar of web browser panel */
final class StatusHandler implements EventHandler<WebEvent<String>> {
    
    /**The browser init task creating this handler */
    BrowserInitTask loader;
            
    /**The constructor initiates the handler 
     * @param loader the browser init task
     */		
    StatusHandler(BrowserInitTask loader) { this.loader = loader; }
   
    /**The method passes the browser status change
     * to the Swing thread for the status label update
     * @param event the status change event
     */	
    @Override
    public final void handle(final WebEvent<String> event) {
        // Status events arrive on the JavaFX thread while Swing labels must be changed on the
        // Swing thread, so the update is handed over.
        SwingUtilities.invokeLater(new StatusUpdateTask(this, event));
    }
}
