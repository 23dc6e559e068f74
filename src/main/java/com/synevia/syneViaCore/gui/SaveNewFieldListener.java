/*
 * Builds a new DataItem from the field editor's inputs and inserts it into the message at the
 * index fixed when the editor opened. It then adds a tree node and closes the tab. The length type
 * decides the format string: '<type> <value>', or 'lnvar:<digits> <encoding>' for lnvar, the same
 * layout FieldEditorPanel splits when reading it back. If a message editor is the selected tab
 * afterwards, its list is reloaded with the new row selected.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;
import com.synevia.syneViaCore.connection.DataItem;
import com.synevia.syneViaCore.connection.Log;
import com.synevia.syneViaCore.connection.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveNewFieldListener implements ActionListener
{
    private FieldEditorPanel editor;
    private final Message message;
    private final int index;

    SaveNewFieldListener(FieldEditorPanel panel, Message message, int index)
    {
        editor = panel;
        this.message = message;
        this.index = index;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        // An empty name aborts with a warning, and no item is created.
        if (!editor.nameField.getText().equals(""))
        {
            DataItem item = new DataItem();
            item.setName(editor.nameField.getText());
            String type = editor.typeCombo.getSelectedItem().toString();

            // Empty or non-numeric lengths fall back to 0 with a warning: '' or 'abc' gives 'fixed
            // 0', '12' gives 'fixed 12', and '1.5' passes isNumeric unchanged.
            if (type.equals("fixed"))
            {
                String len = editor.lengthField.getText();
                if (len.equals(""))
                {
                    SyneViaRun.showMessage("Fixed length type length is empty, it was set to default '0'");
                    len = "0";
                }
                if (!FieldEditorPanel.isNumeric(len))
                {
                    SyneViaRun.showMessage("Fixed length type length is not numeric, it was set to default '0'");
                    len = "0";
                }
                item.setFormat(type + " " + len);
            }
            // An empty delimiter becomes ',', giving 'delimited ,'; any other text is kept as
            // entered.
            if (type.equals("delimited"))
            {
                String del = editor.lengthField.getText();
                if (del.equals(""))
                {
                    del = ",";
                    SyneViaRun.showMessage("Delimited length type delimiter was empty, it was set to default ','");
                }

                item.setFormat(type + " " + del);
            }
            // llvar and lllvar store the length encoding as the value, for example 'llvar ascii'.
            if (type.equals("llvar") || type.equals("lllvar"))
            {
                String lltype = editor.lengthTypeCombo.getSelectedItem().toString();
                item.setFormat(type + " " + lltype);
            }
            // Digits and encoding are joined as in 'lnvar:2 ebcdic'; only an empty digit count is
            // replaced by 0, and other text is stored unchecked.
            if (type.equals("lnvar"))
            {
                String lltype = editor.lengthTypeCombo.getSelectedItem().toString();
                String lnlen = editor.digitsInLengthField.getText();
                if (lnlen.equals(""))
                {
                    lnlen = "0";
                    SyneViaRun.showMessage("LNVAR length type digits in length is not numeric, it was set to default '0'");
                }
                item.setFormat(type + ":" + lnlen + " " + lltype);
                Log.logSystem("len type set:" + item.getFormat());
            }
            // None of the branches above matches bitmap or var, so setFormat is never called for
            // those types.
            item.setEncoding(editor.dataTypeCombo.getSelectedItem().toString());
            item.setAlign(editor.justificationCombo.getSelectedItem().toString());
            // The 'none' entries are stored as that literal text, which FieldEditorPanel later
            // selects like a null.
            item.setPadding(editor.fillerCombo.getSelectedItem().toString());
            // The numeric base goes through setValue and the free text through setTag, matching
            // how FieldEditorPanel reads them back.
            item.setValue(editor.numericBaseCombo.getSelectedItem().toString());
            item.setTag(editor.valueField.getText());

            SyneViaRun.refreshTree();
            // The message and the tree receive the same index for the new item.
            message.insertItem(item, index);
            SyneViaRun.insertItemNode(message, item, index);
            // Closing this tab changes the selected tab; only when the new selection is a message
            // editor is its list reloaded with row index selected.
            SyneViaRun.removeSelectedTab();
            if (SyneViaRun.getSelectedTabComponent() instanceof MessageEditorPanel)
            {
                ((MessageEditorPanel) SyneViaRun.getSelectedTabComponent()).refreshFieldList(index);
            }
        }
        else
        {
            // The tab stays open, so the user can enter a name and save again.
            SyneViaRun.showMessage("Item name cannot be empty!");
        }
    }
}
