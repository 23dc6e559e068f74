package com.synevia.syneViaCore.gui;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import javax.swing.SwingUtilities;

/**The class implements location field change listener
 * updating simple URL address field on GUI 
 */
final class LocationChangeListener implements ChangeListener<String> {

    /**The browser init task creating this listener */
    BrowserInitTask loader;
    
    /**The constructor initializes listener with passing 
     * parameters for address update
     */
    LocationChangeListener(final BrowserInitTask task) { this.loader = task; }
    
    /**The method implements URL address change operation, 
     * triggered by browser location change
     * @param observable the observable location property
     * @param oldValue the old location 
     * @param newValue the new location
     */
    public final void changed(final ObservableValue<? extends String> observable, final String oldValue,
                final String newValue) { SwingUtilities.invokeLater(new AddressUpdateTask(this, newValue)); }
}
