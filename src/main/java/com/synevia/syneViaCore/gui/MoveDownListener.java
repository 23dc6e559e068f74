/*
 * Moves the selected item one step down in the message, then rebuilds the list and reselects the
 * same object, scrolling it into view.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.connection.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MoveDownListener implements ActionListener
{
    private MessageEditorPanel editor;
    private final Message message;

    MoveDownListener(MessageEditorPanel panel, Message message)
    {
        editor = panel;
        this.message = message;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        // The entries are DataItems: the item is moved by its name and reselected as itself.
        Object selected = editor.fieldList.getSelectedValue();
        // The move is made on the Message, and the list then has to be reloaded because it holds a
        // snapshot.
        message.moveItemDown(String.valueOf(selected));
        editor.fieldList.setListData(message.getItems().toArray());
        // setSelectedValue finds the object in the new data by equals, so the selection follows
        // the item from, say, row 2 to row 3.
        editor.fieldList.setSelectedValue(selected, true);
    }
}
