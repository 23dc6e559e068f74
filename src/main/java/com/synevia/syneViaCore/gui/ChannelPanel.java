/*
 * Form for creating or editing a connection channel, with a TCP/IP subpanel and a file subpanel
 * stacked at the same bounds so that visibility decides which one shows. Both constructors build
 * the shared layout through buildMainPanel. The first wires Save to CreateChannelAction for a new
 * entry in a ConnectionList. The second fills the fields from an existing ConnectionConfig and
 * wires Save to SaveChannelAction. The action classes read the package-private fields directly,
 * and the combo box and radio listeners react to user changes after construction.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.connection.ConnectionConfig;
import com.synevia.syneViaCore.connection.ConnectionList;
import com.synevia.syneViaCore.connection.Log;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public final class ChannelPanel extends JPanel {
    private JButton saveButton;
    private JButton cancelButton;
    /**
     * Package-private so the create and save actions in this package read the entered values
     * directly.
     */
    JTextField channelNameField;
    JTextField hostField;
    JTextField portField;
    JTextField fileNameField;
    JPanel tcpPanel;
    JComboBox<String> channelTypeCombo;
    JPanel filePanel;
    JRadioButton clientRadio;
    JRadioButton serverRadio;

    /**
     * New-channel form: the fields start empty, with TCP/IP and Client preselected.
     */
    public ChannelPanel(ConnectionList connectionList) {
        buildMainPanel();
        this.saveButton.addActionListener(new CreateChannelAction(this, connectionList));
    }

    /**
     * Edit form: the configuration's host value goes into portField and its description into
     * hostField, the same mapping CreateChannelAction and SaveChannelAction use when storing them.
     */
    public ChannelPanel(ConnectionConfig ch) {
        buildMainPanel();

        this.channelNameField.setText(ch.getName());
        this.channelTypeCombo.setSelectedItem(ch.getType());

        // Calls getType().equals, so a configuration with a null type throws NullPointerException
        // here.
        if (ch.getType().equals("TCP/IP")) {
            this.filePanel.setVisible(false);

            this.portField.setText(ch.getHost());

            this.channelTypeCombo.setSelectedItem("TCP/IP");

            // No ButtonGroup ties the two radio buttons here, so both states are set explicitly.
            // In server mode the host field is disabled and left blank.
            if (ch.isServer()) {
                this.hostField.setEnabled(false);
                this.clientRadio.setSelected(false);
                this.serverRadio.setSelected(true);
            } else {
                this.hostField.setText(ch.getDescription());
                this.clientRadio.setSelected(true);
                this.serverRadio.setSelected(false);
            }
        } else if (ch.getType().equals("file")) {
            this.tcpPanel.setVisible(false);
            this.filePanel.setVisible(true);

            this.fileNameField.setText(ch.getPath());
        } else {
            // Any other type leaves the default TCP/IP panel showing and only logs the type.
            Log.logSystem("ch.getType():" + ch.getType());
        }

        // Save edits this same configuration object in place.
        this.saveButton.addActionListener(new SaveChannelAction(this, ch));
    }

    /**
     * Builds the shared header, name and type controls, then both subpanels. Each build method
     * hides its own subpanel, and the last two calls then show only the TCP/IP one, so the order
     * of these steps fixes the initial state.
     */
    private void buildMainPanel() {
        this.setLayout(null);
        this.saveButton = new JButton("Save");
        this.saveButton.setBounds(10, 10, 90, 25);
        this.add(this.saveButton);
        this.cancelButton = new JButton("Cancel");
        this.cancelButton.setBounds(110, 10, 90, 25);
        this.add(this.cancelButton);
        this.cancelButton.addActionListener(new CloseChannelPanelAction(this));
        JLabel lblNewLabel = new JLabel("Channel Name");
        lblNewLabel.setBounds(10, 49, 90, 14);
        this.add(lblNewLabel);
        this.channelNameField = new JTextField();
        this.channelNameField.setBounds(110, 46, 156, 20);
        this.add(this.channelNameField);
        this.channelNameField.setColumns(10);
        JLabel lblNewLabel_1 = new JLabel("Channel Type");
        lblNewLabel_1.setBounds(10, 80, 90, 14);
        this.add(lblNewLabel_1);
        String[] channels = new String[]{"TCP/IP", "file"};
        this.channelTypeCombo = new JComboBox(channels);
        // A fixed default selection keeps getSelectedItem non-null for the save actions.
        this.channelTypeCombo.setSelectedItem("TCP/IP");
        this.channelTypeCombo.setBounds(110, 77, 156, 20);
        this.add(this.channelTypeCombo);
        this.channelTypeCombo.addActionListener(new ProtocolSwitchListener(this));
        this.buildTcpPanel();
        this.buildFilePanel();
        this.tcpPanel.setVisible(true);
        this.filePanel.setVisible(false);
    }

    private void buildTcpPanel() {
        this.tcpPanel = new JPanel();
        // Same bounds as filePanel, so only one of the two should be visible at a time.
        this.tcpPanel.setBounds(0, 150, 300, 250);
        this.add(this.tcpPanel);
        // FlowLayout.LEFT places children by preferred size, so their
        // setBounds and setMinimumSize calls do not fix their placement.
        this.tcpPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        JLabel lblChannelType = new JLabel("Connection type");
        lblChannelType.setBounds(10, 62, 90, 14);
        this.tcpPanel.add(lblChannelType);
        this.clientRadio = new JRadioButton("Client");
        this.clientRadio.setMinimumSize(new Dimension(500, 150));
        this.tcpPanel.add(this.clientRadio);
        this.clientRadio.setSelected(true);
        this.clientRadio.addActionListener(new EnableFieldListener(this));
        this.serverRadio = new JRadioButton("Server");
        this.serverRadio.setMinimumSize(new Dimension(400, 50));
        this.tcpPanel.add(this.serverRadio);
        this.serverRadio.addActionListener(new DisableFieldListener(this));
        JLabel lblChannelType_1 = new JLabel("IP Address / Host Name");
        lblChannelType_1.setHorizontalAlignment(SwingConstants.LEFT);
        lblChannelType_1.setBounds(10, 99, 120, 14);
        this.tcpPanel.add(lblChannelType_1);
        this.hostField = new JTextField();
        this.hostField.setBounds(10, 111, 256, 20);
        this.tcpPanel.add(this.hostField);
        this.hostField.setColumns(10);
        JLabel lblChannelType_2 = new JLabel("Port / Service Name");
        lblChannelType_2.setHorizontalAlignment(SwingConstants.LEFT);
        lblChannelType_2.setBounds(10, 142, 120, 14);
        this.tcpPanel.add(lblChannelType_2);
        this.portField = new JTextField();
        this.portField.setBounds(10, 155, 256, 20);
        this.tcpPanel.add(this.portField);
        this.portField.setColumns(10);
        this.tcpPanel.setVisible(false);
    }

    private void buildFilePanel() {
        this.filePanel = new JPanel();
        this.filePanel.setBounds(0, 150, 300, 250);
        this.add(this.filePanel);
        // Unlike tcpPanel, this subpanel uses a null layout, so the label and field sit at their
        // setBounds positions.
        this.filePanel.setLayout(null);
        JLabel lblChannelType_3 = new JLabel("File name:");
        lblChannelType_3.setHorizontalAlignment(SwingConstants.LEFT);
        lblChannelType_3.setBounds(10, 11, 120, 14);
        this.filePanel.add(lblChannelType_3);
        this.fileNameField = new JTextField();
        this.fileNameField.setBounds(10, 25, 256, 20);
        this.filePanel.add(this.fileNameField);
        this.fileNameField.setColumns(10);
        this.filePanel.setVisible(false);
    }
}
