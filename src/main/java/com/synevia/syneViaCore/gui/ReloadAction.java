package com.synevia.syneViaCore.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ReloadAction implements ActionListener {
    ReloadAction(MainWindow mainWindow) {
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
      // Saves the project files through the static MainWindow method.
      MainWindow.saveProjectFiles();
   }
}
