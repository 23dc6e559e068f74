/*
 * Closes the currently selected tab when the new-message panel's cancel action fires, so nothing
 * entered there is kept.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * MessageInfoPanel listener to cancel creating new message
 *
 */
final class CancelListener implements ActionListener {

	CancelListener(MessageInfoPanel panel) {
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		SyneViaRun.removeSelectedTab();
	}
}
