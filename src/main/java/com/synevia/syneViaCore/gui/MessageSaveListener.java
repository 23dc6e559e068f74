/*
 * Turns the name and type entered on a MessageInfoPanel into a new Message: it registers the
 * message, adds its tree node under the store, saves the project files and closes the tab.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;
import com.synevia.syneViaCore.connection.Message;
import com.synevia.syneViaCore.connection.MessageStore;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * MessageInfoPanel listener to save message name and type in MessageStore
 *
 */
final class MessageSaveListener implements ActionListener {

	/**
	 * the message info panel
	 */
	private MessageInfoPanel panel;
	/**
	 * the parent MessageStore
	 */
	private final MessageStore store;

	MessageSaveListener(MessageInfoPanel panel, MessageStore store) {
		this.panel = panel;
		this.store = store;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// On an empty name nothing is created and the tab stays open for another try.
		if (!panel.messageNameField.getText().equals("")) {
			Message newMessage = new Message(panel.messageNameField.getText());
			newMessage.setCategory(panel.messageTypeCombo
					.getSelectedItem().toString());
			MessageStore.addMessage(newMessage);
			SyneViaRun.addGroupNode(store, newMessage);
			SyneViaRun.saveProjectFiles();
			SyneViaRun.removeSelectedTab();
		} else {
			SyneViaRun.showMessage("Message name cannot be empty!");
		}
	}
}
