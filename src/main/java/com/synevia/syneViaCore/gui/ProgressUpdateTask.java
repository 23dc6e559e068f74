package com.synevia.syneViaCore.gui;

final class ProgressUpdateTask implements Runnable {

    /**The progress value and the listener creating this task */
    private final Number progress;
    private LoadProgressListener listener;
    
    /**The constructor initiates the task 
     * @param listener the load progress listener
     * @param progress the new progress value
     */		
    ProgressUpdateTask(LoadProgressListener listener, final Number progress) { 
	this.listener = listener; 
	this.progress = progress; 
    }
    
    /**The method sets the loading progress bar value
     * of the internal web browser
     */
    @Override
    public final void run() { 
    	// Runs on the Swing thread; intValue truncates, e.g. 42.9 becomes 42, against the bar's
    	// default range of 0 to 100.
    	listener.loader.browser.progressBar.setValue (progress.intValue ()); 
    	}
}
