/*
 * Deletes a message by removing its Message object from ScriptStarter.variables and then removing
 * the right-clicked node from the tree through SyneViaRun.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;
import com.synevia.syneViaCore.Main.ScriptStarter;
import com.synevia.syneViaCore.connection.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * delete menu item listener to delete Message
 */
final class DeleteMessageListener implements ActionListener {
	/**
	 * tree node storing Message
	 */
	private final DefaultMutableTreeNode node;

	DeleteMessageListener(TreePopupListener listener, 
			DefaultMutableTreeNode node) {
		this.node = node;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// Unlike connection deletion, the message is removed by handing over the object itself
		// rather than a name.
		ScriptStarter.variables.removeMessage((Message) node.getUserObject());
		SyneViaRun.removeNode(node);
	}
}
