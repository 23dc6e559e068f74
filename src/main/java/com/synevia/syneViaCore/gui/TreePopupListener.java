/*
 * Shows a context menu when a tree node is right-clicked, with items chosen by the type of the
 * node's user object. Each item gets a listener holding the clicked node, and when chosen that
 * listener opens an editor tab or deletes the node. The menu is built afresh on every right-button
 * release from the node's current object.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.connection.ConnectionConfig;
import com.synevia.syneViaCore.connection.ConnectionList;
import com.synevia.syneViaCore.connection.DataItem;
import com.synevia.syneViaCore.connection.FileGroup;
import com.synevia.syneViaCore.connection.Message;
import com.synevia.syneViaCore.connection.MessageStore;
import com.synevia.syneViaCore.connection.TextFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * right click menu listener
 */
public final class TreePopupListener extends MouseAdapter {

	/**
	 * tree to show the popup menu on
	 */
	private JTree tree;

	/**
	 * @param tree
	 *            JTree to add popup menu
	 */
	public TreePopupListener(JTree tree) {
		this.tree = tree;
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		// Only a right-button release builds a menu; any other button goes straight to the
		// superclass call.
		if (SwingUtilities.isRightMouseButton(e)) {
			int x = e.getX();
			int y = e.getY();
			// The path is null when the click falls outside any row, and then no menu appears.
			TreePath path = tree.getPathForLocation(x, y);
			if (path != null) {
				// Selecting the path first makes the clicked row the tree's selection, so
				// getLastSelectedPathComponent below returns that node and the row is highlighted.
				tree.setSelectionPath(path);
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
						.getLastSelectedPathComponent();
				JPopupMenu popup = new JPopupMenu();
				// The type checks are separate ifs, not else-ifs, so an object matching several
				// types collects every matching group of items; for example, a Message node gets
				// Add Item, Properties and Delete Message.
				if (node.getUserObject() instanceof ConnectionList) {
					JMenuItem menuItem = new JMenuItem("Add Connection");
					menuItem.addActionListener(new AddConnectionListener(this,
							node));
					popup.add(menuItem);
				}
				if (node.getUserObject() instanceof ConnectionConfig) {
					JMenuItem menuItem = new JMenuItem("Properties");
					menuItem.addActionListener(new ConnectionPropertiesListener(this, node));
					popup.add(menuItem);

					menuItem = new JMenuItem("Delete Connection");
					menuItem.addActionListener(new DeleteConnectionListener(this, node));
					popup.add(menuItem);
				}
				if (node.getUserObject() instanceof FileGroup) {
					JMenuItem menuItem = new JMenuItem("Add Script");
					menuItem.addActionListener(new AddScriptListener(this, 
							node));
					popup.add(menuItem);
				}
				if (node.getUserObject() instanceof TextFile) {
					JMenuItem menuItem = new JMenuItem("Edit");
					menuItem.addActionListener(new EditScriptListener(this, node));
					popup.add(menuItem);
				}
				if (node.getUserObject() instanceof MessageStore) {
					JMenuItem menuItem = new JMenuItem("Add Message");
					menuItem.addActionListener(new AddMessageListener(this, 
							node));
					popup.add(menuItem);
				}
				if (node.getUserObject() instanceof Message) {
					JMenuItem menuItem = new JMenuItem("Add Item");
					menuItem.addActionListener(new AddItemListener(this, node));
					popup.add(menuItem);

					menuItem = new JMenuItem("Properties");
					menuItem.addActionListener(new MessagePropertiesListener(this, node));
					popup.add(menuItem);

					menuItem = new JMenuItem("Delete Message");
					menuItem.addActionListener(new DeleteMessageListener(this, node));
					popup.add(menuItem);
				}
				if (node.getUserObject() instanceof DataItem) {
					JMenuItem menuItem = new JMenuItem("Properties");
					menuItem.addActionListener(new ItemPropertiesListener(this, node));
					popup.add(menuItem);

					menuItem = new JMenuItem("Delete Item");
					menuItem.addActionListener(new DeleteItemListener(this, node));
					popup.add(menuItem);
				}
				tree.add(popup);
				// The menu appears at the click point, in the coordinates of the component that
				// received the event.
				popup.show(e.getComponent(), x, y);
			}
		}
		super.mouseReleased(e);
	}

}
