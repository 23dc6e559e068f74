package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;
import com.synevia.syneViaCore.connection.TextFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ScriptPanel listener to save script content in TextFile
 *
 */
final class ScriptSaveListener implements ActionListener {

	/**
	 * the script panel
	 */
	private ScriptPanel panel;
	/**
	 * the parent TextFile
	 */
	private final TextFile script;

	ScriptSaveListener(ScriptPanel panel, TextFile script) {
		this.panel = panel;
		this.script = script;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// Only the TextFile content is updated. No project save is made here, unlike
		// MessageSaveListener.
		script.setContent(panel.textPane.getText());
		SyneViaRun.removeSelectedTab();
	}

}
