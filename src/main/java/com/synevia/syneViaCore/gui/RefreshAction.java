package com.synevia.syneViaCore.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshAction implements ActionListener{
   RefreshAction(MainWindow mainWindow) {
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      // Same effect as the reload and apply actions: project files are saved again.
      MainWindow.saveProjectFiles();
   }
}
