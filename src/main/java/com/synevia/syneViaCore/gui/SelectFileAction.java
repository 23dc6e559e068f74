/*
 * Menu item handler that opens Explorer with one report file selected.
 */
package com.synevia.syneViaCore.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

final class SelectFileAction implements ActionListener {
   private RecentFilesMenuAction parent;
   private final File fl;

   SelectFileAction(RecentFilesMenuAction recentFilesMenuAction, File fl) {
      this.parent = recentFilesMenuAction;
      this.fl = fl;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      try {
         // Reaches reportsDir through the parent menu action's owner and rewrites it with
         // backslashes, as RevealFileAction does. The file name is appended directly, so
         // reportsDir must end with a separator.
         this.parent.owner.reportsDir = this.parent.owner.reportsDir.replace("//", "\\");
         Runtime.getRuntime().exec(new String[] {"explorer.exe", "/select," + this.parent.owner.reportsDir + this.fl.getName()});
      } catch (IOException ex) {
         ex.printStackTrace();
      }

   }
}
