/*
 * Opens a ChannelPanel tab for a connection when its menu item is chosen.
 */
package com.synevia.syneViaCore.connection;

import com.synevia.syneViaCore.Main.SyneViaRun;
import com.synevia.syneViaCore.gui.ChannelPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Connection menu item listener.
 */
final class ConnectionMenuListener implements ActionListener {

  private ConnectionConfig connection;

  ConnectionMenuListener(final ConnectionConfig connectionIn) {
    this.connection = connectionIn;
  }

  @Override
  public final void actionPerformed(final ActionEvent ae) {
    // The config is read from treeNode's user object, so treeNode must be set before the click, or
    // this throws NullPointerException.
    ChannelPanel panel = new ChannelPanel(
      (ConnectionConfig) this.connection.treeNode.getUserObject());
    SyneViaRun.addTab(((ConnectionConfig) this.connection.treeNode.getUserObject())
      .getName(), panel);
  }

}
