/*
 * Opens a ChannelPanel for the ConnectionConfig stored in the right-clicked tree node, in a tab
 * titled with that connection's name.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;
import com.synevia.syneViaCore.connection.ConnectionConfig;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * menu item listener to show ChannelPanel to edit ConnectionConfig
 */
final class ConnectionPropertiesListener implements ActionListener {

	/**
	 * tree node storing ConnectionConfig 
	 */
	private final DefaultMutableTreeNode node;

	ConnectionPropertiesListener(TreePopupListener listener, 
			DefaultMutableTreeNode node) {
		this.node = node;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// The cast needs the node's user object to be a ConnectionConfig, which TreePopupListener
		// checks before attaching this listener.
		final ChannelPanel channelPanel = new ChannelPanel(
				(ConnectionConfig) node
				.getUserObject());
		// The title is read again from the same user object, so the tab shows the name the config
		// holds when the menu item is chosen.
		SyneViaRun.addTab(((ConnectionConfig) node.getUserObject()).getName(),
				channelPanel);
	}
}
