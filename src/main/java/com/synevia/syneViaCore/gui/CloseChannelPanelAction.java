/*
 * Cancel handler for the channel panel: closes the tab SyneViaRun has selected, and the panel
 * argument is not kept.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseChannelPanelAction implements ActionListener {
   CloseChannelPanelAction(ChannelPanel channelPanel) {
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      SyneViaRun.removeSelectedTab();
   }
}
