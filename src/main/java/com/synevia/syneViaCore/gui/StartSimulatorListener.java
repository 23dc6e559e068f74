/*
 * Starts the simulator on click, then disables the start button and enables stop; the frame
 * argument is ignored.
 */
package com.synevia.syneViaCore.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartSimulatorListener implements ActionListener {


  @Override
  public final void actionPerformed(ActionEvent event) {
    MainWindow.startSimulator();
    MainWindow.startButton.setEnabled(false);
    MainWindow.stopButton.setEnabled(true);
  }

  StartSimulatorListener(MainWindow frame) {
  }
}
