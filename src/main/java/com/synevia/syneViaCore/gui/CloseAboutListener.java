package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**The class contains action listener for closing the panel
 * calling simulator method close()
 */
final class CloseAboutListener implements ActionListener {
    
    /**The constructor method */
    CloseAboutListener(ScriptPanel form) { }
    
    /**The method closes this panel, after close button action event */
    @Override
    public final void actionPerformed(final ActionEvent event) {
	// The panel argument is not stored; closing is done by SyneViaRun.removeSelectedTab() alone.
	SyneViaRun.removeSelectedTab();
    }
}
