package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;
import com.synevia.syneViaCore.connection.DataItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * menu item listener to show DataItem properties editor
 */
final class ItemPropertiesListener implements ActionListener {
	/**
	 * tree node storing the DataItem
	 */
	private final DefaultMutableTreeNode node;

	/**
	 * @param node
	 *            tree node having the DataItem
	 */
	ItemPropertiesListener(TreePopupListener listener, 
			DefaultMutableTreeNode node) {
		this.node = node;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// The node must hold a DataItem, which TreePopupListener ensures by only adding this item
		// for DataItem nodes. The tab is titled with the item name.
		FieldEditorPanel panel = new FieldEditorPanel(
				(DataItem) node.getUserObject());
		SyneViaRun.addTab(((DataItem) node.getUserObject()).getName(), panel);
	}

}
