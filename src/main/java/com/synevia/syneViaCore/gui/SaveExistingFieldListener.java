/*
 * Saves an edited item by copying the fields of a FieldEditorPanel back into the DataItem it was
 * opened for, then refreshing the tree and closing the current tab. The panel's item constructor
 * attaches this listener to its Save button, so the form starts out holding the item's own values.
 * Each length type is rebuilt into the same "type value" string that constructor splits at its
 * first space. Bad length input is replaced by a default after a notice, and the save still goes
 * through.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;
import com.synevia.syneViaCore.connection.DataItem;
import com.synevia.syneViaCore.connection.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Writes the editor's values back into an existing DataItem in place. The tree and the message
 * order are not touched.
 */
final class SaveExistingFieldListener implements ActionListener
{
    private FieldEditorPanel editor;
    /**
     * The item is changed in place, so every holder of this object sees the new values.
     */
    private final DataItem field;

    SaveExistingFieldListener(FieldEditorPanel panel, DataItem field)
    {
        editor = panel;
        this.field = field;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        // Only a completely empty name is rejected.
        if (!editor.nameField.getText().equals(""))
        {
            // The name is written before the length checks, and none of those checks stops the
            // save.
            field.setName(editor.nameField.getText());
            String type = editor.typeCombo.getSelectedItem().toString();

            // A length type with no branch below leaves the item's previous format unchanged.
            if (type.equals("fixed"))
            {
                String len = editor.lengthField.getText();
                if (len.equals(""))
                {
                    SyneViaRun.showMessage("Fixed length type length is empty, it was set to default '0'");
                    len = "0";
                }
                // This runs after the empty check, so the fallback "0" passes. Text such as "abc"
                // becomes "0", while "2.5" is kept, because isNumeric relies on
                // Double.parseDouble.
                if (!FieldEditorPanel.isNumeric(len))
                {
                    SyneViaRun.showMessage("Fixed length type length is not numeric, it was set to default '0'");
                    len = "0";
                }
                field.setFormat(type + " " + len);
            }
            if (type.equals("delimited"))
            {
                String del = editor.lengthField.getText();
                if (del.equals(""))
                {
                    del = ",";
                    SyneViaRun.showMessage("Delimited length type delimiter was empty, it was set to default ','");
                }

                field.setFormat(type + " " + del);
            }
            if (type.equals("llvar") || type.equals("lllvar"))
            {
                // The encoding combo offers ascii, ebcdic, hex or bcd, so this gives for example
                // "lllvar ebcdic".
                String lltype = editor.lengthTypeCombo.getSelectedItem().toString();
                field.setFormat(type + " " + lltype);
            }
            if (type.equals("lnvar"))
            {
                String lltype = editor.lengthTypeCombo.getSelectedItem().toString();
                String lnlen = editor.digitsInLengthField.getText();
                // Only empty text is replaced; any other text goes into the format as typed.
                if (lnlen.equals(""))
                {
                    lnlen = "0";
                    SyneViaRun.showMessage("LNVAR length type digits in length is not numeric, it was set to default '0'");
                }
                // Produces for example "lnvar:3 bcd", matching what the constructor parses.
                field.setFormat(type + ":" + lnlen + " " + lltype);
                Log.logSystem("len type set:" + field.getFormat());
            }
            // A "none" choice is stored as the text "none", not null, and a reopened editor
            // selects it by that text.
            field.setEncoding(editor.dataTypeCombo.getSelectedItem().toString());
            field.setAlign(editor.justificationCombo.getSelectedItem().toString());
            field.setPadding(editor.fillerCombo.getSelectedItem().toString());
            field.setValue(editor.numericBaseCombo.getSelectedItem().toString());
            field.setTag(editor.valueField.getText());

            // The tree is refreshed before the editor closes so that it shows the edited values.
            SyneViaRun.refreshTree();
            SyneViaRun.removeSelectedTab();
        }
        else
        {
            SyneViaRun.showMessage("Item name cannot be empty!");
        }
    }
}
