/*
 * Closes the request dialog and stops the simulator. It then enables Start and disables Stop on
 * MainWindow's static buttons, so only a new start is offered.
 */
package com.synevia.syneViaCore.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseDialogAction implements ActionListener {
    private final RequestWindow dlg;

    CloseDialogAction(RequestWindow requestWindow) {
        this.dlg = requestWindow;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.dlg.dispose();
        MainWindow.stopSimulator();
        MainWindow.stopButton.setEnabled(false);
        MainWindow.startButton.setEnabled(true);
    }
}
