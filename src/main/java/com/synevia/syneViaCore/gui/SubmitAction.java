/*
 * Sends the dialog's scenario and run mode, both read at click time, together with the client name
 * fixed at construction, to ScriptStarter.invokeTransactionSelected.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.ScriptStarter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SubmitAction implements ActionListener {
   private final RequestWindow dlg;
   private final String client;

   SubmitAction(RequestWindow requestWindow, String client) {
      this.dlg = requestWindow;
      this.client = client;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      String mode = this.dlg.getRunMode();
      String scenario = this.dlg.getScenario();
      ScriptStarter.invokeTransactionSelected(this.client, scenario, mode);
   }
}
