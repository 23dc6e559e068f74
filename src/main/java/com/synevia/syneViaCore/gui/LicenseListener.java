/*
 * On click, asks the window's urlOpener to open the license page, passing the product and license
 * in the query string.
 */
package com.synevia.syneViaCore.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LicenseListener implements ActionListener {
  private MainWindow frame;
  
  LicenseListener(MainWindow frame) {
    this.frame = frame;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
      frame.urlOpener.navigate("https://acme.example/license/index.php?product=Converter ISO8583&license=DEMO non-commercial");
  }
}
