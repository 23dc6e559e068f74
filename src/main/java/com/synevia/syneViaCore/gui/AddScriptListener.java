/*
 * Opens a script editor tab for a new script under the right-clicked FileGroup node; the
 * ScriptPanel constructor itself prompts for the name and adds the script node to the group.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;
import com.synevia.syneViaCore.connection.FileGroup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * menu item listener to add TextFile
 */
final class AddScriptListener implements ActionListener {

	/**
	 * node storing the FileGroup parent
	 */
	private final DefaultMutableTreeNode node;

	AddScriptListener(
			TreePopupListener listener, DefaultMutableTreeNode node) {
		this.node = node;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// The node's user object must be a FileGroup, and TreePopupListener attaches this listener
		// only to nodes holding one.
		ScriptPanel panel = new ScriptPanel((FileGroup) node.getUserObject());
		SyneViaRun.addTab(panel.getName(), panel);
	}
}
