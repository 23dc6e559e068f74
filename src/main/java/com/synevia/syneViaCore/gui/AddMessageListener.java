package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;
import com.synevia.syneViaCore.connection.MessageStore;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * menu item listener to create a new message
 */
final class AddMessageListener implements ActionListener {

	/**
	 * tree node storing the MessageStore
	 */
	private final DefaultMutableTreeNode node;

	AddMessageListener(TreePopupListener listener,
			DefaultMutableTreeNode node) {
		this.node = node;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// The panel gets the MessageStore from the clicked node. The tab title stays fixed until
		// the message is saved.
		SyneViaRun.addTab("New Message", 
				new MessageInfoPanel((MessageStore) node.getUserObject()));
	}
}
