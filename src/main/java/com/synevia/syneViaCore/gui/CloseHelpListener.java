package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**The class contains action listener
 * for closing help window 
 */
final class CloseHelpListener implements ActionListener {
    
    /**The constructor method of helppanel class */
    CloseHelpListener(HelpPanel refForm) { }
    
    /**The method closes this panel, after close button action event */
    @Override
    public final void actionPerformed(ActionEvent event) {
	// The help panel is not stored; closing is left to SyneViaRun.removeSelectedTab() as for the other panels.
	SyneViaRun.removeSelectedTab();
    }
}
