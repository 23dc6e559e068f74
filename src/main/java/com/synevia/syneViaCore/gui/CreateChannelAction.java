/*
 * Turns the channel form's contents into a new ConnectionConfig, adds it to the list, adds a tree
 * node for it and closes the form's tab. An empty name shows a message and changes nothing.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;
import com.synevia.syneViaCore.connection.ConnectionConfig;
import com.synevia.syneViaCore.connection.ConnectionList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CreateChannelAction implements ActionListener {
   private ChannelPanel channelPanel;
   private final ConnectionList connectionList;

   CreateChannelAction(ChannelPanel channelPanel, ConnectionList connectionList) {
      this.channelPanel = channelPanel;
      this.connectionList = connectionList;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      // Only an exactly empty name is refused; a name made of spaces passes.
      if (!this.channelPanel.channelNameField.getText().equals("")) {
         ConnectionConfig toBeCreated = new ConnectionConfig();
         toBeCreated.setName(this.channelPanel.channelNameField.getText());
         toBeCreated.setType(this.channelPanel.channelTypeCombo.getSelectedItem().toString());
         if (toBeCreated.getType().equals("TCP/IP")) {
            // Host text is stored as the description and port text as the host, and a server keeps
            // no host text. If neither radio button is selected, no mode is set.
            if (this.channelPanel.serverRadio.isSelected()) {
               toBeCreated.setMode("server");
               toBeCreated.setHost(this.channelPanel.portField.getText());
            } else if (this.channelPanel.clientRadio.isSelected()) {
               toBeCreated.setMode("client");
               toBeCreated.setDescription(this.channelPanel.hostField.getText());
               toBeCreated.setHost(this.channelPanel.portField.getText());
            }
         } else if (toBeCreated.getType().equals("file")) {
            toBeCreated.setPath(this.channelPanel.fileNameField.getText());
         }

         // The list is updated before the tree node is added and the tree refreshed, and the tab
         // is closed last.
         this.connectionList.addConnection(toBeCreated);
         SyneViaRun.addFolderNode(this.connectionList, toBeCreated);
         SyneViaRun.refreshTree();
         SyneViaRun.removeSelectedTab();
      } else {
         SyneViaRun.showMessage("Channel name cannot be empty!");
      }

   }
}
