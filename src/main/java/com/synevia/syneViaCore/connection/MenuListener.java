/*
 * Action listener for a message's menu item that opens an editor tab for that message.
 */
package com.synevia.syneViaCore.connection;

import com.synevia.syneViaCore.Main.SyneViaRun;
import com.synevia.syneViaCore.gui.MessageEditorPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MenuListener implements ActionListener {

	private Message message;

	MenuListener(Message message)
	{
	   this.message = message;
	}

	@Override
	final public void actionPerformed(ActionEvent e) {
		// Gets the message back from its tree node, so addToTree must have run first; otherwise
		// treeNode is null and this throws.
		MessageEditorPanel mep = new MessageEditorPanel((Message)message.treeNode.getUserObject());
		SyneViaRun.addTab(((Message)message.treeNode.getUserObject()).getName(), mep);
	}
}
