package com.synevia.syneViaCore.gui;

import javafx.scene.web.WebEvent;

/**The class implements status bar of web browser panel */
final class StatusUpdateTask implements Runnable {
    
    /**The status event and the handler creating this task */
    private final WebEvent<String> event;
    private StatusHandler handler;
    
    /**The constructor initiates the task 
     * @param handler the status handler
     * @param event the status change event
     */		
    StatusUpdateTask(StatusHandler handler, final WebEvent<String> event) { 
	this.handler = handler; 
	this.event = event; 
    }
    
    /**The method shows the status text on the browser status label
     */
    @Override
    public final void run() {
	// Runs on the Swing thread; the label shows the event data as given, and a null status leaves
	// the label empty.
	handler.loader.browser.statusLabel.setText (event.getData ());	
    }
}
