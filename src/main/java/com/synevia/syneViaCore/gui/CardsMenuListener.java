/*
 * Opens a new Cards tab holding a fresh CardDataPanel on each click; the constructor ignores the
 * window it receives.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CardsMenuListener implements ActionListener {

    @Override
    public final void actionPerformed(ActionEvent event) {
        SyneViaRun.addTab("Cards", new CardDataPanel());
    }

    CardsMenuListener(MainWindow frame) {
    }
}
