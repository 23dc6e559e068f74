package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**The class contains action listener for closing script panel */
final class CloseSettingsListener implements ActionListener {
    
    /**The constructor method */
    CloseSettingsListener(ScriptPanel form) { }
    
    /**The method closes this panel, after close button action event */
    @Override
    public final void actionPerformed(final ActionEvent event) {
	// The script panel argument is not kept; closing goes through SyneViaRun.removeSelectedTab() like the other
	// close buttons.
	SyneViaRun.removeSelectedTab();
    }
}
