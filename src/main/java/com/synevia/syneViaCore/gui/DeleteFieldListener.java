/*
 * Deletes the item selected in the message editor's list by removing its tree node, then the item,
 * and then reloading the list from the message.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;
import com.synevia.syneViaCore.connection.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteFieldListener implements ActionListener
{
    private MessageEditorPanel editor;
    private final Message message;

    DeleteFieldListener(MessageEditorPanel panel, Message message)
    {
        editor = panel;
        this.message = message;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        if (editor.fieldList.getSelectedIndex() == -1)
        {
            return;
        }
        // The node is found through the item before removeItemAt runs, because after removal that
        // index points at a different item or at none.
        SyneViaRun.removeNode(message.getItem(editor.fieldList.getSelectedIndex()).getTreeNode());
        message.removeItemAt(editor.fieldList.getSelectedIndex());
        // The list holds an array snapshot of the items, so it must be reset before the removal
        // shows.
        editor.fieldList.setListData(message.getItems().toArray());
    }
}
