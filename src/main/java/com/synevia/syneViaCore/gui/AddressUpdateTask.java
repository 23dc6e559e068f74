package com.synevia.syneViaCore.gui;

/**The Address Update Task class
 */
final class AddressUpdateTask implements Runnable {

    /**The new address text and the listener creating this task */
    private final String text;
    private LocationChangeListener listener;
    
    /**The constructor initiates the task 
     * @param listener the location change listener
     * @param text the new address text
     */		
    AddressUpdateTask(LocationChangeListener listener, final String text) { 
	this.listener = listener; 
	this.text = text; 
    }
    
    /**The method shows the new location in the browser address field
     */
    @Override
    public final void run() { 
	// Runs on the Swing thread; the field mirrors every engine location change, history steps
	// included.
	listener.loader.browser.addressField.setText(text); 
    }
}
