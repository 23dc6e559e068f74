package com.synevia.syneViaCore.gui;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import javax.swing.SwingUtilities;

/**The class implements page loading progress listener
 * updating the progress bar on GUI 
 */
final class LoadProgressListener implements ChangeListener<Number> {
	
    /**The browser init task creating this listener */
    BrowserInitTask loader;
    
    /**The constructor initializes listener with passing 
     * parameters for updating visual progress bar
     */
    LoadProgressListener(final BrowserInitTask loader) { this.loader = loader; }

    /** The method implements loading progress bar updating method
     * @param observable the observable work done property
     * @param oldValue the old progress value
     * @param newValue the new progress value
     */
    public final void changed(final ObservableValue<? extends Number> observable, final Number oldValue,
                final Number newValue) { SwingUtilities.invokeLater(new ProgressUpdateTask(this, newValue)); }
}
