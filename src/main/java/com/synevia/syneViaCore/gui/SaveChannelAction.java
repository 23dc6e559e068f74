/*
 * Writes the edited channel form back into the ConnectionConfig it was built with. It then closes
 * the tab, replaces the entry in ScriptStarter's shared connection list and refreshes the tree. An
 * empty name shows a message and changes nothing.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;
import com.synevia.syneViaCore.Main.ScriptStarter;
import com.synevia.syneViaCore.connection.ConnectionConfig;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveChannelAction implements ActionListener {
    private ChannelPanel channelPanel;
    private final ConnectionConfig configuration;

    SaveChannelAction(ChannelPanel channelPanel, ConnectionConfig configuration) {
        this.channelPanel = channelPanel;
        this.configuration = configuration;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (!this.channelPanel.channelNameField.getText().equals("")) {
            // Fields are set on the existing object in place, and values of the type not selected
            // are not cleared, so a channel switched to file keeps its old host.
            this.configuration.setName(this.channelPanel.channelNameField.getText());
            this.configuration.setType(this.channelPanel.channelTypeCombo.getSelectedItem().toString());

            if (this.configuration.getType().equals("TCP/IP")) {
                // Same mapping as CreateChannelAction: host text becomes the description and port
                // text the host.
                if (this.channelPanel.serverRadio.isSelected()) {
                    this.configuration.setMode("server");
                    this.configuration.setHost(this.channelPanel.portField.getText());
                } else if (this.channelPanel.clientRadio.isSelected()) {
                    this.configuration.setMode("client");
                    this.configuration.setDescription(this.channelPanel.hostField.getText());
                    this.configuration.setHost(this.channelPanel.portField.getText());
                }
            } else if (this.configuration.getType().equals("file")) {
                this.configuration.setPath(this.channelPanel.fileNameField.getText());
            }

            // Unlike CreateChannelAction, the tab is closed before the list and tree are updated.
            SyneViaRun.removeSelectedTab();
            ScriptStarter.connections.replaceConnection(this.configuration);
            SyneViaRun.refreshTree();
        } else {
            SyneViaRun.showMessage("Channel name cannot be empty!");
        }

    }
}
