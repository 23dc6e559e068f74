package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;
import com.synevia.syneViaCore.connection.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * menu item listener to create a new DataItem
 */
final class AddItemListener implements ActionListener {

	/**
	 * tree node storing the Message
	 */
	private final DefaultMutableTreeNode node;

	AddItemListener(TreePopupListener listener, 
			DefaultMutableTreeNode node) {
		this.node = node;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// The node must hold a Message, which becomes the parent of the new item. The tab has a
		// fixed title.
		SyneViaRun.addTab("New Item", 
				new FieldEditorPanel((Message) node.getUserObject(), 0));
	}
}
