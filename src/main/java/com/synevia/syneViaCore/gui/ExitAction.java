/*
 * Ends the JVM with status 0 on click; this handler saves nothing first.
 */
package com.synevia.syneViaCore.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExitAction implements ActionListener {
   ExitAction(MainWindow mainWindow) {
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      System.exit(0);
   }
}
