package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;
import com.synevia.syneViaCore.connection.DataItem;
import com.synevia.syneViaCore.connection.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * DataItem delete menu item listener
 */
final class DeleteItemListener implements ActionListener {
	/**
	 * tree node storing the DataItem
	 */
	private final DefaultMutableTreeNode node;

	/**
	 * @param node
	 *            tree node having the DataItem
	 */
	DeleteItemListener(TreePopupListener listener, 
			DefaultMutableTreeNode node) {
		this.node = node;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// The parent is read while the node is still attached and must hold a Message. The item is
		// removed from the message by name, then the tree node goes.
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node
				.getParent();
		((Message) parentNode.getUserObject()).removeItem(((DataItem) node
				.getUserObject()).getName());
		SyneViaRun.removeNode(node);
	}
}
