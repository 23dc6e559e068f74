/*
 * Opens Windows Explorer with a test data file selected. Each click rewrites the shared
 * frame.dataDir in place, turning every "//" into a backslash, e.g. "C:\p//test_data//" becomes
 * "C:\p\test_data\", then appends the file name to the select argument; later clicks find no "//"
 * and keep the path.
 */
package com.synevia.syneViaCore.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

final class OpenInExplorerListener implements ActionListener {
  private MainWindow frame;
  
  OpenInExplorerListener(MainWindow frame, File file) {
    this.frame = frame;
    this.file = file;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    try {
      frame.dataDir = frame.dataDir.replace("//", "\\");
      Runtime.getRuntime().exec(new String[] {"explorer.exe", "/select,"+frame.dataDir+file.getName()});
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
  
  
  private final File file;
}
