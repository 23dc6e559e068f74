package com.synevia.syneViaCore.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**The class contains action listener for running simulator */
final class RunListener implements ActionListener {
    
    /**The constructor method */
    RunListener(LogConsolePanel form) { }
    
    /**The method runs simulator */
    @Override
    public final void actionPerformed(final ActionEvent event) {
    	// The console panel is not kept; starting goes through MainWindow's static method.
    	MainWindow.startSimulator();
    }
}
