/*
 * Closes the selected tab when the field editor's Cancel is pressed; the panel argument is not
 * kept, and no item is written.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelFieldListener implements ActionListener
{
    CancelFieldListener(FieldEditorPanel panel)
    {
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        SyneViaRun.removeSelectedTab();
    }
}
