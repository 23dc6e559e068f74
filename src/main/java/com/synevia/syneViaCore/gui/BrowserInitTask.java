package com.synevia.syneViaCore.gui;

import javafx.scene.Scene;
import javafx.scene.web.WebView;

/**The java FX task class constructing initial GUI objects
 */
final class BrowserInitTask implements Runnable {
    
    /**The browser panel to initialize */
    final BrowserPanel browser;
        
    /**The constructor initiates the builder for GUI form 
     * @param browser The reference to browser object
     */
    BrowserInitTask(BrowserPanel browser) { this.browser = browser; }
        
    /**The method does task builder execution to construct
     * browser panel elements, listeners and handlers
     */
    @Override
    public final void run() {
	// Runs on the JavaFX thread, where WebView must be created; the engine is stored on the panel
	// before the listeners are attached.
	final WebView view = new WebView ();
        	browser.engine = view.getEngine ();
        	browser.engine.titleProperty ().addListener (new TitleChangeListener(this));
        	browser.engine.setOnStatusChanged (new StatusHandler(this));
        	browser.engine.locationProperty ().addListener (new LocationChangeListener(this));
        	browser.engine.getLoadWorker ().workDoneProperty ().addListener (new LoadProgressListener(this));
        	browser.engine.getLoadWorker ().exceptionProperty ().addListener (new LoadFailureListener(this));
        	// The scene is set last, so the view appears only after every listener is in place.
        	browser.fxPanel.setScene (new Scene (view));
    }
}
