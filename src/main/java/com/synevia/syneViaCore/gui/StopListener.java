package com.synevia.syneViaCore.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**The class contains action listener for stopping simulator */
final class StopListener implements ActionListener {
    
    /**The constructor method */
    StopListener(LogConsolePanel form) { }
    
    /**The method contains function to stop simulator */
    @Override
    public final void actionPerformed(final ActionEvent event) {
    	// The console panel is not kept; stopping goes through MainWindow's static method.
    	MainWindow.stopSimulator();
    }
}
