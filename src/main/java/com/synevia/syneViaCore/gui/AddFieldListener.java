/*
 * Opens a new field editor tab. The new item's insert position comes from the message editor's
 * list: the selected row if there is one, otherwise the end of the message's items.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;
import com.synevia.syneViaCore.connection.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddFieldListener implements ActionListener
{
    private MessageEditorPanel editor;
    private final Message message;

        AddFieldListener(MessageEditorPanel panel, Message message)
        {
            editor = panel;
            this.message = message;
        }

        @Override
        public final void actionPerformed(ActionEvent e)
        {
            // The index defaults to the item count, so with 3 items and no selection the new item
            // gets index 3; selecting row 1 passes index 1 instead.
            int index = message.getItems().size();
            if (editor.fieldList.getSelectedIndex() != -1)
            {
                index = editor.fieldList.getSelectedIndex();
            }
            SyneViaRun.addTab("New Item", new FieldEditorPanel(message, index));
        }

    
}
