/*
 * Replaces the selected tab with an editor for the item at the previous tree node.
 * FieldEditorPanel wires this only when that node holds a DataItem, which the casts rely on.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;
import com.synevia.syneViaCore.connection.DataItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PreviousFieldListener implements ActionListener
{
    private final DataItem field;

    PreviousFieldListener(FieldEditorPanel panel, DataItem item)
    {
        field = item;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        SyneViaRun.removeSelectedTab();

        FieldEditorPanel panel;
        // The previous node is read twice, for the panel and for the tab title; both reads see the
        // same node while the tree is unchanged.
        panel = new FieldEditorPanel((DataItem) field.getTreeNode().getPreviousNode().getUserObject());

        SyneViaRun.addTab(((DataItem) field.getTreeNode().getPreviousNode().getUserObject()).getName(), panel);
    }
}
