/*
 * Replaces the selected tab with an editor for the item at the next tree node. FieldEditorPanel
 * wires this only when that node holds a DataItem, which the casts rely on.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;
import com.synevia.syneViaCore.connection.DataItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NextFieldListener implements ActionListener
{
    private final DataItem field;

    NextFieldListener(FieldEditorPanel panel, DataItem item)
    {
        field = item;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        SyneViaRun.removeSelectedTab();

        FieldEditorPanel panel;
        // The next node is read twice, for the panel and for the tab title; both reads see the
        // same node while the tree is unchanged.
        panel = new FieldEditorPanel((DataItem) field.getTreeNode().getNextNode().getUserObject());

        SyneViaRun.addTab(((DataItem) field.getTreeNode().getNextNode().getUserObject()).getName(), panel);
    }
}
