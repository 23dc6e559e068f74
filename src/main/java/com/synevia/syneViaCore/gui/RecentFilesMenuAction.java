/*
 * Rebuilds a menu on each click. It clears the menu, re-adds the refresh item at the top, then
 * adds one item per .html, .csv or .txt file in reportsDir, each opening Explorer at that file
 * through SelectFileAction.
 */
package com.synevia.syneViaCore.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

final class RecentFilesMenuAction implements ActionListener {
   /**
    * Package-private so SelectFileAction reads reportsDir through it.
    */
   final MainWindow owner;
   private final JMenu menu;
   private final JMenuItem item;

   RecentFilesMenuAction(MainWindow mainWindow, JMenu reportsMenu, JMenuItem refreshItem) {
      this.owner = mainWindow;
      this.menu = reportsMenu;
      this.item = refreshItem;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      this.menu.removeAll();
      this.menu.add(this.item);
      File dir = new File(this.owner.reportsDir);
      // Created if absent, as at start. listFiles returns null when reportsDir is not a directory,
      // and the length read then throws.
      dir.mkdir();
      File[] files = dir.listFiles();
      int length = files.length;

      for(int i = 0; i < length; ++i) {
         File current;
         // The suffix tests are case-sensitive, so a file named R.HTML is left out. Item order
         // follows listFiles, which guarantees no order.
         if ((current = files[i]).getName().endsWith(".html") || current.getName().endsWith(".csv") || current.getName().endsWith(".txt")) {
            JMenuItem jmSelected;
            (jmSelected = new JMenuItem(current.getName())).addActionListener(new SelectFileAction(this, current));
            this.menu.add(jmSelected);
         }
      }

      this.menu.repaint();
   }
}
