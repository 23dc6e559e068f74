/*
 * Opens the data directory in Windows Explorer.
 */
package com.synevia.syneViaCore.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

final class OpenFolderAction implements ActionListener {
   private MainWindow owner;

   OpenFolderAction(MainWindow mainWindow) {
      this.owner = mainWindow;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      try {
         // Converts doubled slashes to backslashes and writes the result back into dataDir, so
         // later readers see the converted path, e.g. a//data becomes a\data. A failed launch is
         // only printed.
         this.owner.dataDir = this.owner.dataDir.replace("//", "\\");
         Runtime.getRuntime().exec(new String[] {"explorer.exe", this.owner.dataDir});
      } catch (IOException ex) {
         ex.printStackTrace();
      }
   }
}
