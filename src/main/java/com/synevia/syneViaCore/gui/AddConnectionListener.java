package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;
import com.synevia.syneViaCore.connection.ConnectionList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Menu item listener to start ChannelPanel to create a new channel
 *
 */
final class AddConnectionListener implements ActionListener {

	/**
	 * the tree node stores the ConnectionList
	 */
	private final DefaultMutableTreeNode node;

	AddConnectionListener(TreePopupListener listener, 
			DefaultMutableTreeNode node) {
		this.node = node;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// The new panel gets the ConnectionList from the clicked node. The tab has a fixed title.
		// The TreePopupListener argument is not kept.
		SyneViaRun.addTab("New Connection", 
				new ChannelPanel((ConnectionList) node.getUserObject()));
	}
}
