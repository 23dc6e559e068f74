/*
 * Opens Explorer with the given file selected in the reports directory.
 */
package com.synevia.syneViaCore.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

final class RevealFileAction implements ActionListener {
   private MainWindow owner;
   private final File fl;

   RevealFileAction(MainWindow mainWindow, File fl) {
      this.owner = mainWindow;
      this.fl = fl;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      try {
         // reportsDir is rewritten with backslashes and the file name is appended directly, so the
         // path is right only when reportsDir ends with a separator, e.g. r\ plus a.csv gives
         // r\a.csv.
         this.owner.reportsDir = this.owner.reportsDir.replace("//", "\\");
         Runtime.getRuntime().exec(new String[] {"explorer.exe", "/select," + this.owner.reportsDir + this.fl.getName()});
      } catch (IOException ex) {
         ex.printStackTrace();
      }

   }
}
