package com.synevia.syneViaCore.gui;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import javax.swing.SwingUtilities;

/**The class implements page title change listener
 * scheduling an empty task on the Swing thread
 */
final class TitleChangeListener implements ChangeListener<String> {
    
    /**The constructor method of class */
    TitleChangeListener(BrowserInitTask task) { }
    
    /**The method handles page title change
     * @param ov the observable title property
     * @param oldValue the old page title 
     * @param newValue the new page title
     */    
    public final void changed(final ObservableValue<? extends String> ov, final String oldValue, final String newValue) {
        // A title change only queues an empty task on the Swing thread; the title itself is not
        // shown anywhere.
        SwingUtilities.invokeLater(new NoOpTask(this));
    }
}
