/*
 * Swing form for one message: its name (shown read-only), its category from an ISO/XML combo, and
 * the ordered list of its items. Each button passes this panel and the same Message to its own
 * listener. The listener changes the message and then reloads fieldList, either directly or
 * through refreshFieldList. The list is filled once at construction and holds an array snapshot,
 * so every change to the items must be followed by a reload.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.connection.Message;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public final class MessageEditorPanel extends JPanel
{
    private Message message;
    private JLabel fieldsLabel;
    private JButton addFieldButton;
    JComboBox<String> messageTypeCombo;
    private JButton propertiesButton;
    private JButton moveUpButton;
    private JButton moveDownButton;
    private JButton cancelButton;
    private JButton deleteFieldButton;
    /**
     * Raw JList whose entries are the message's item objects, displayed through their toString;
     * listeners read its selection to find the item to act on.
     */
    JList fieldList;
    private JButton saveButton;
    JTextField messageNameField;

    /**
     * Replacing the data clears the selection, so an index past the end leaves no row selected;
     * SaveNewFieldListener passes the index where it just inserted.
     */
    public final void refreshFieldList(int selected)
    {
        fieldList.setListData(message.getItems().toArray());
        fieldList.setSelectedIndex(selected);
    }

    public MessageEditorPanel(Message message)
    {
        super();
        this.message = message;
        // Null layout: every child is placed with fixed bounds.
        setLayout(null);

        saveButton = new JButton("Save");
        saveButton.setBounds(10, 10, 90, 25);
        add(saveButton);

            JLabel label;
            label = new JLabel("Message Name");
            label.setHorizontalAlignment(SwingConstants.LEFT);
            label.setBounds(10, 41, 122, 14);
            add(label);

               messageNameField = new JTextField();
               messageNameField.setBounds(10, 66, 150, 20);
               add(messageNameField);
            messageNameField.setColumns(10);
         
         propertiesButton = new JButton("Properties");
         propertiesButton.setBounds(270, 139, 110, 23);
         add(propertiesButton);
         // Every listener receives this panel and this Message, so edits go straight into that
         // object; only Save touches name and category.
         propertiesButton.addActionListener(new FieldPropertiesListener(this, message));
         
         addFieldButton = new JButton("Add Field");
         addFieldButton.setBounds(270, 270, 110, 23);
         add(addFieldButton);
         addFieldButton.addActionListener(new AddFieldListener(this, message));
         
         moveUpButton = new JButton("Move Up");
         moveUpButton.setBounds(270, 173, 110, 23);
         add(moveUpButton);
         moveUpButton.addActionListener(new MoveUpListener(this, message));
         
         moveDownButton = new JButton("Move Down");
         moveDownButton.setBounds(270, 195, 110, 23);
         add(moveDownButton);
         moveDownButton.addActionListener(new MoveDownListener(this, message));
         
         deleteFieldButton = new JButton("Delete Field");
         deleteFieldButton.setBounds(270, 419, 110, 23);
         add(deleteFieldButton);
         deleteFieldButton.addActionListener(new DeleteFieldListener(this, message));
      
      cancelButton = new JButton("Cancel");
      cancelButton.setBounds(110, 10, 90, 25);
      add(cancelButton);
      cancelButton.addActionListener(new CancelMessageListener(this));
      
         JScrollPane scrollPane;
         scrollPane = new JScrollPane();
         scrollPane.setBounds(10, 139, 236, 303);
         add(scrollPane);

            fieldList = new JList();
            scrollPane.setViewportView(fieldList);

            fieldsLabel = new JLabel("Message Fields");
            fieldsLabel.setBounds(10, 114, 190, 14);
            add(fieldsLabel);
            
        messageNameField.setText(message.getName());
        // The name cannot be edited, so Save writes back the name that was loaded.
        messageNameField.setEditable(false);

        // Initial fill; listeners replace this array after each change to the items.
        fieldList.setListData(message.getItems().toArray());

            JLabel lblMessageType;
            lblMessageType = new JLabel("Message Type");
            lblMessageType.setBounds(270, 41, 110, 14);
            add(lblMessageType);

                String[] messageTypeStr = {"ISO", "XML"};
                messageTypeCombo = new JComboBox<>(messageTypeStr);
                messageTypeCombo.setBounds(270, 66, 110, 20);
                add(messageTypeCombo);

        // The combo must exist before its selection can be restored
        if (message.getCategory() != null) 
        {
            // A category other than ISO or XML leaves the default ISO selected, since a
            // non-editable combo ignores unknown items.
            messageTypeCombo.setSelectedItem(message.getCategory());
        }
                
        saveButton.addActionListener(new SaveMessageListener(this, message));
    }
}
