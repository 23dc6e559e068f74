package com.synevia.syneViaCore.gui;

import javafx.scene.web.WebHistory;

/**The class Javafx task class that goes back
 * one page in the web browser history
 */
final class GoBackTask implements Runnable {
    
    /**The browser history object */
    private final WebHistory history;
    
    /**The constructor initializes class with all its dependencies
     * @param form The reference to browser panel
     * @param history The reference to browser history object
     */
    GoBackTask(BrowserPanel form, WebHistory history) { this.history = history; }

    /**The method rolling back to the previous page, 
     * using the browser engine history object
     */
    @Override
    public final void run() {
	// go(-1) throws IndexOutOfBoundsException at the first entry; catching every exception makes a
	// back step there do nothing.
	try { history.go(-1); }
	catch (final Exception exc) { }
    }
}
