/*
 * Opens an editor tab for the field selected in the message editor. It looks the item up in the
 * message by the selected entry's text, and does nothing when no row is selected or no item
 * matches.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;
import com.synevia.syneViaCore.connection.DataItem;
import com.synevia.syneViaCore.connection.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FieldPropertiesListener implements ActionListener
{
    private MessageEditorPanel editor;
    private final Message message;
        

    FieldPropertiesListener(MessageEditorPanel panel, Message message)
    {
        editor = panel;
        this.message = message;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        // A null selection means no row is chosen, so no lookup is attempted.
        if (editor.fieldList.getSelectedValue() == null)
        {
            return;
        }

        // Pobranie selected item
        DataItem item = message.findItem(editor.fieldList.getSelectedValue().toString());

        // findItem receives the entry's toString text; a null result means no item matched, and no
        // tab opens.
        if (item == null)
        {
            return;
        }

        FieldEditorPanel panel = new FieldEditorPanel(item);

        // The tab is titled with the item's name.
        SyneViaRun.addTab(item.getName(), panel);
    }

}
