/*
 * Opens a fixed URI in the default browser when the platform supports Desktop; otherwise the click
 * does nothing.
 */
package com.synevia.syneViaCore.gui;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;

final class OpenUriAction implements ActionListener {
   private final URI uri;

   OpenUriAction(MainWindow mainWindow, URI uri) {
      this.uri = uri;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      if (Desktop.isDesktopSupported()) {
         try {
            Desktop.getDesktop().browse(this.uri);
         } catch (IOException ex) {
         }
      }

   }
}
