/*
 * Opens the script editor on an existing TextFile node; the panel loads that file's content and
 * its save action writes back into the same TextFile.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;
import com.synevia.syneViaCore.connection.TextFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * menu item listener to edit TextFile
 */
final class EditScriptListener implements ActionListener {

	/**
	 * node storing the TextFile
	 */
	private final DefaultMutableTreeNode node;

	EditScriptListener(TreePopupListener listener, 
			DefaultMutableTreeNode node) {
		this.node = node;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		ScriptPanel panel = new ScriptPanel((TextFile) node.getUserObject());
		// The tab title comes from ScriptPanel.getName, which returns the script's name.
		SyneViaRun.addTab(panel.getName(), panel);
	}
}
