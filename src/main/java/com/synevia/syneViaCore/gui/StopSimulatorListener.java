/*
 * Stops the simulator on click, then disables the stop button and enables start again; the frame
 * argument is ignored.
 */
package com.synevia.syneViaCore.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StopSimulatorListener implements ActionListener {


  @Override
  public final void actionPerformed(ActionEvent event) {
    MainWindow.stopSimulator();
    MainWindow.stopButton.setEnabled(false);
    MainWindow.startButton.setEnabled(true);
  }

  StopSimulatorListener(MainWindow frame) {
  }
}
