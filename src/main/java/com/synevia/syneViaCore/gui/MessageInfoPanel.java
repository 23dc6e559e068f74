/*
 * Swing form asking for a new message's name and its ISO or XML type. Save hands this panel and
 * the MessageStore to MessageSaveListener, and Cancel goes to CancelListener. The panel itself
 * never reads the store.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.connection.MessageStore;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public final class MessageInfoPanel extends JPanel
{
    /**
     * Package-private, so listeners in this package can read the entered type and name.
     */
    JComboBox messageTypeCombo;
    JTextField messageNameField;
    private JButton cancelButton;
    private JButton saveButton;

    public MessageInfoPanel(MessageStore messageStore)
    {
        super();

        // Null layout; the buttons, name field and type combo use the same bounds as in
        // MessageEditorPanel, so both forms line up.
        setLayout(null);

        saveButton = new JButton("Save");
        saveButton.setBounds(10, 10, 90, 25);
        add(saveButton);

            JLabel label;
            label = new JLabel("Message Name");
            label.setHorizontalAlignment(SwingConstants.LEFT);
            label.setBounds(10, 41, 92, 14);
            add(label);

               messageNameField = new JTextField();
               messageNameField.setBounds(10, 66, 150, 20);
               add(messageNameField);
            messageNameField.setColumns(10);

            JLabel lblMessageType;
            lblMessageType = new JLabel("Message Type");
            lblMessageType.setBounds(270, 41, 110, 14);
            add(lblMessageType);

                   String[] typesStr = {"ISO", "XML"};
                   // A JComboBox built from an array selects its first entry, so ISO is the
                   // default.
                   messageTypeCombo = new JComboBox(typesStr);
                   messageTypeCombo.setBounds(270, 66, 110, 20);
                   add(messageTypeCombo);
            
            cancelButton = new JButton("Cancel");
            cancelButton.setBounds(110, 10, 90, 25);
            add(cancelButton);
            cancelButton.addActionListener(new CancelListener(this));

        // Save is the only path through which the store is used.
        saveButton.addActionListener(new MessageSaveListener(this, messageStore));
    }
}
