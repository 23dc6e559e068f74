/*
 * Start handler: starts the simulator, then disables Start and enables Stop, so Start cannot be
 * pressed again before a stop.
 */
package com.synevia.syneViaCore.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowPanelAction implements ActionListener {
    ShowPanelAction(MainWindow mainWindow) {
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        MainWindow.startSimulator();
        MainWindow.startButton.setEnabled(false);
        MainWindow.stopButton.setEnabled(true);
    }
}
