package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**The class contains action listener for closing console GUI panel */
final class CloseConsoleListener implements ActionListener {
    
    /**The constructor method */
    CloseConsoleListener(LogConsolePanel refForm) { }
    
    /**The method closes this panel, after close button action event */
    @Override
    public final void actionPerformed(ActionEvent event) {
	// The panel reference is not kept; closing is left to SyneViaRun.removeSelectedTab().
	SyneViaRun.removeSelectedTab();
    }
}
