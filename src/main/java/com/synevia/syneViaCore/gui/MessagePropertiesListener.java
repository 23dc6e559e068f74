/*
 * Opens a MessageEditorPanel for the Message in the right-clicked tree node, in a tab titled with
 * that message's name.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;
import com.synevia.syneViaCore.connection.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * menu item listener to edit Message
 */
final class MessagePropertiesListener implements ActionListener {

	/**
	 * node storing Message
	 */
	private final DefaultMutableTreeNode node;

	MessagePropertiesListener(TreePopupListener listener, 
			DefaultMutableTreeNode node) {
		this.node = node;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// The node's user object must be a Message; TreePopupListener attaches this listener only
		// to nodes holding one, so the cast holds.
		MessageEditorPanel messagePanel = new MessageEditorPanel(
				(Message) node.getUserObject());
		SyneViaRun.addTab(((Message) node.getUserObject()).getName(),
				messagePanel);
	}
}
