package com.synevia.syneViaCore.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ApplyAction implements ActionListener {
    ApplyAction(MainWindow mainWindow) {
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Applying means saving the project files; no other state is written here.
        MainWindow.saveProjectFiles();
    }
}
