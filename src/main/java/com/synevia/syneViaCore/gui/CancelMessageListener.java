/*
 * Discards message editor input by closing the selected tab; the constructor ignores its panel,
 * and this class never touches the message.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelMessageListener implements ActionListener
{

    CancelMessageListener(MessageEditorPanel panel)
    {

    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        SyneViaRun.removeSelectedTab();
    }
}
