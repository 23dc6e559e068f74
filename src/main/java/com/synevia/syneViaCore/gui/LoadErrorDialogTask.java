/*
 * Shows a modal Swing error dialog over the browser content panel, naming the engine's current
 * location and the load error's message.
 */
package com.synevia.syneViaCore.gui;

import javax.swing.JOptionPane;

final class LoadErrorDialogTask implements Runnable {

	private final Throwable error;
	private LoadFailureListener listener;
	
	LoadErrorDialogTask(LoadFailureListener listener, final Throwable error) { 
		this.listener = listener; 
		this.error = error;
	}
    	    
	@Override
	public final void run() {
		// When the error is null, the dialog shows "Unexpected error." under the location instead
		// of a message.
		JOptionPane.showMessageDialog(
        listener.loader.browser.contentPanel, error != null ?
          listener.loader.browser.engine.getLocation() + "\n" + error.getMessage() :
          listener.loader.browser.engine.getLocation() + "\nUnexpected error.", "Loading error...", JOptionPane.ERROR_MESSAGE);
	}
}
