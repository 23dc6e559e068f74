package com.synevia.syneViaCore.gui;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;

import javax.swing.SwingUtilities;

/**The class implements load exception change listener
 * showing an error dialog on failed loading 
 */
final class LoadFailureListener implements ChangeListener<Throwable> {
	/**The browser init task creating this listener */
	BrowserInitTask loader;
	
	/**The constructor initializes listener with passing 
	 * parameters for error message dialog
	 */
	LoadFailureListener(final BrowserInitTask loader) { this.loader = loader; }
    
	/**The method checks current loading status 
	 * and invokes error dialog if loading is failed
     * @param observable the observable exception property
     * @param oldValue the old exception 
     * @param newValue the new exception
     */    
	
	public final void changed(final ObservableValue<? extends Throwable> observable, final Throwable oldValue,
                final Throwable newValue) {
		// A change of the exception property alone does not mean the load failed, so the dialog is
		// queued to the Swing thread only in the FAILED state. The worker sets the exception while
		// still RUNNING and only then turns FAILED, so the state is read after this change is done.
		Platform.runLater(() -> { if (loader.browser.engine.getLoadWorker().getState() == Worker.State.FAILED) { SwingUtilities.invokeLater(new LoadErrorDialogTask(this, newValue)); } });
	}
}
