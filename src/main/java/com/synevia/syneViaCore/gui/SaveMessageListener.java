/*
 * Writes the editor's name and selected type into the message, refreshes the message's tree node
 * and closes the tab. An empty name only shows a warning and leaves the tab open with the message
 * unchanged.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;
import com.synevia.syneViaCore.connection.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveMessageListener implements ActionListener
{
    private MessageEditorPanel editor;
    private final Message message;

    SaveMessageListener(MessageEditorPanel panel, Message message)
    {
        editor = panel;
        this.message = message;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        if (!editor.messageNameField.getText().equals(""))
        {
            message.setName(editor.messageNameField.getText());
                                    
            // The combo is built from a fixed array and starts on its first entry, so it always
            // has a selection here.
            message.setCategory(editor.messageTypeCombo.getSelectedItem().toString());
            // Refreshing runs after both setters, so the node reflects the new name and category.
            SyneViaRun.refreshGroupNode(message);
            SyneViaRun.removeSelectedTab();
        }
        else
        {
            SyneViaRun.showMessage("Message name cannot be empty!");
        }
    }
}
