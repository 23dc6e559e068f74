/*
 * Responds to the field editor's length-type combo by showing the widgets each type needs. Fixed
 * length or a delimiter get a text field, llvar and lllvar get an encoding combo, and lnvar gets
 * the combo plus a digit-count field. It switches on the selected index, so it depends on the
 * order of the type list the editor builds.
 */
package com.synevia.syneViaCore.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LengthTypeListener implements ActionListener
{
    private FieldEditorPanel editor;

    LengthTypeListener(FieldEditorPanel panel)
    {
        editor = panel;
    }

    /**
     * Indices 5 and 6 (bitmap and var) match no branch and leave the widgets as the last case set
     * them; for example, choosing var after llvar keeps the encoding combo shown.
     */
    @Override
    public final void actionPerformed(ActionEvent e)
    {
        // Every branch sets all five widgets, so moving between handled types never leaves a stale
        // one visible; a single label is reused, and only its text changes.
        if (editor.typeCombo.getSelectedIndex() == 0)
        {
            editor.lengthLabel.setVisible(true);
            editor.lengthLabel.setText("Length (bytes):");
            editor.lengthField.setVisible(true);
            editor.lengthTypeCombo.setVisible(false);
            editor.digitsInLengthLabel.setVisible(false);
            editor.digitsInLengthField.setVisible(false);
        }
        // Delimited reuses lengthField, but for a delimiter such as ',' instead of a byte count.
        if (editor.typeCombo.getSelectedIndex() == 1)
        {
            editor.lengthLabel.setVisible(true);
            editor.lengthLabel.setText("Delimited:");
            editor.lengthField.setVisible(true);
            editor.lengthTypeCombo.setVisible(false);
            editor.digitsInLengthLabel.setVisible(false);
            editor.digitsInLengthField.setVisible(false);
        }
        // lengthField and lengthTypeCombo share the same bounds, so one is hidden whenever the
        // other is shown.
        if (editor.typeCombo.getSelectedIndex() == 2)
        {
            editor.lengthLabel.setVisible(true);
            editor.lengthLabel.setText("LLVAR Type:");
            editor.lengthField.setVisible(false);
            editor.lengthTypeCombo.setVisible(true);
            editor.digitsInLengthLabel.setVisible(false);
            editor.digitsInLengthField.setVisible(false);
        }
        if (editor.typeCombo.getSelectedIndex() == 3)
        {
            editor.lengthLabel.setVisible(true);
            editor.lengthLabel.setText("LLLVAR Type:");
            editor.lengthField.setVisible(false);
            editor.lengthTypeCombo.setVisible(true);
            editor.digitsInLengthLabel.setVisible(false);
            editor.digitsInLengthField.setVisible(false);
        }
        // Only lnvar also shows the digit-count row beneath the encoding combo.
        if (editor.typeCombo.getSelectedIndex() == 4)
        {
            editor.lengthLabel.setVisible(true);
            editor.lengthLabel.setText("LNVAR Type:");
            editor.lengthField.setVisible(false);
            editor.lengthTypeCombo.setVisible(true);
            editor.digitsInLengthLabel.setVisible(true);
            editor.digitsInLengthField.setVisible(true);
        }
    }
}
