/*
 * Stop handler: stops the simulator, then disables Stop and enables Start on MainWindow's static
 * buttons, the reverse of ShowPanelAction.
 */
package com.synevia.syneViaCore.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HidePanelAction implements ActionListener {
    HidePanelAction(MainWindow mainWindow) {
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        MainWindow.stopSimulator();
        MainWindow.stopButton.setEnabled(false);
        MainWindow.startButton.setEnabled(true);
    }
}
