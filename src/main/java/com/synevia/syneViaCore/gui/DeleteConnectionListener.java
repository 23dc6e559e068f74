/*
 * Deletes a connection in two steps: it drops the ConnectionConfig from ScriptStarter.connections
 * by name, then removes its node from the tree.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;
import com.synevia.syneViaCore.Main.ScriptStarter;
import com.synevia.syneViaCore.connection.ConnectionConfig;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * delete menu item listener to delete ConnectionConfig
 */
final class DeleteConnectionListener implements ActionListener {
	/**
	 * tree node storing ConnectionConfig
	 */
	private final DefaultMutableTreeNode node;

	DeleteConnectionListener(TreePopupListener listener, 
			DefaultMutableTreeNode node) {
		this.node = node;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// The match is by name, and the name is read from the node before the node leaves the
		// tree.
		ScriptStarter.connections
				.removeByName(((ConnectionConfig) node.getUserObject())
						.getName());
		SyneViaRun.removeNode(node);
	}
}
