/*
 * On click, asks the window's urlOpener to open the help page, passing the product and license in
 * the query string.
 */
package com.synevia.syneViaCore.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HelpListener implements ActionListener {
  private MainWindow frame;
  
  HelpListener(MainWindow frame) {
    this.frame = frame;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
      frame.urlOpener.navigate("https://acme.example/help/index.php?product=Converter ISO8583&license=DEMO non-commercial");
  }
}
