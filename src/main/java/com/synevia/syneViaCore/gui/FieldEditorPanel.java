/*
 * Swing form for one message data item, covering its name, length format, encoding, justification,
 * filler, numeric base and value, laid out with fixed bounds. The (Message, index) constructor
 * gives a blank form whose Save inserts a new item at index. The (DataItem) constructor fills the
 * form from an existing item, wires Save to update that item, and enables the arrow buttons only
 * when the neighbouring tree node also holds a DataItem. Listeners in this package read and write
 * the package-private widgets directly, and LengthTypeListener swaps the length widgets whenever
 * the length type changes.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.connection.DataItem;
import com.synevia.syneViaCore.connection.Log;
import com.synevia.syneViaCore.connection.Message;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public final class FieldEditorPanel extends JPanel {
    /**
     * Package-private, so listeners in this package read and set these widgets directly; there are
     * no accessors.
     */
    JComboBox<String> dataTypeCombo;
    JComboBox<String> numericBaseCombo;
    JComboBox<String> justificationCombo;
    JComboBox<String> fillerCombo;
    /**
     * Shown only for lnvar; its text becomes the part after ':' in a format such as 'lnvar:2
     * ascii'.
     */
    JTextField digitsInLengthField;
    JComboBox<String> lengthTypeCombo;
    JTextField nameField;
    JTextField lengthField;
    JComboBox<String> typeCombo; private JButton saveButton; private JButton previousButton; private JButton nextButton; JLabel lengthLabel; JLabel digitsInLengthLabel; private JLabel valueLabel;

    JTextField valueField;

    /**
     * Blank form for a new item: every widget keeps its initComponents default, the arrow buttons
     * stay disabled, and Save inserts into message at index.
     */
    public FieldEditorPanel(Message message, int index)
    {
        super();
        initComponents();

        saveButton.addActionListener(new SaveNewFieldListener(this, message, index));
    }

    /**
     * Fills the form from an existing item; each typeCombo selection below also fires
     * LengthTypeListener, attached in initComponents, which decides which length widgets are
     * visible.
     */
    public FieldEditorPanel(DataItem item)
    {
        super();
        initComponents();

        nameField.setText(item.getName());

        // Length type
        String lengthType = item.getFormat().substring(0, item.getFormat().indexOf(" "));
        // Together with the line above, this splits the format at its first space: 'fixed 12'
        // gives type 'fixed' and value '12', and 'lnvar:3 ascii' gives 'lnvar:3' and 'ascii'; the
        // format must contain a space, or substring(0, -1) throws.
        String lengthValue = item.getFormat().substring(item.getFormat().indexOf(" ") + 1);
        if (lengthType.equals("fixed") || lengthType.equals("delimited"))
        {
            // fixed and delimited both keep their value in lengthField, as a byte count or as a
            // delimiter.
            lengthField.setText(lengthValue);
            typeCombo.setSelectedItem(lengthType);
        }
        if (lengthType.equals("llvar") || lengthType.equals("lllvar"))
        {
            // For llvar and lllvar the value is the length encoding, so it goes to
            // lengthTypeCombo, which the listener makes visible in place of lengthField.
            typeCombo.setSelectedItem(lengthType);
            lengthTypeCombo.setSelectedItem(lengthValue);
        }
        if (lengthType.equals("bitmap"))
        {
            typeCombo.setSelectedItem(lengthType);
            // LengthTypeListener has no case for bitmap, so the label is renamed here, and the
            // length field stays visible from its default.
            lengthLabel.setText("field");
            lengthField.setText(lengthValue);
        }
        if (lengthType.equals("var"))
        {
            lengthField.setText(lengthValue);
            typeCombo.setSelectedItem(lengthType);
        }
        if (lengthType.startsWith("lnvar"))
        {
            // 'lnvar:3' yields digits '3' and type 'lnvar'; the type part must contain ':', or
            // substring(0, -1) throws.
            String digitsInLength = lengthType.substring(lengthType.indexOf(":") + 1);
            String type = lengthType.substring(0, lengthType.indexOf(":"));

            Log.logSystem("typeparsed:" + type);

            typeCombo.setSelectedItem(type);
            Log.logSystem("ln len:" + digitsInLength);
            digitsInLengthField.setText(digitsInLength);
            // As with llvar, the part after the space is the length encoding.
            lengthTypeCombo.setSelectedItem(lengthValue);
        }

        // Encoding
        dataTypeCombo.setSelectedItem(item.getEncoding());

        // Align
        if (item.getAlign() == null)
        {
            // Align, padding and base each map a null to the 'none' entry their combo contains.
            justificationCombo.setSelectedItem("none");
        }
        else
        {
            justificationCombo.setSelectedItem(item.getAlign());
        }

        // Padding
        if (item.getPadding() == null)
        {
            fillerCombo.setSelectedItem("none");
        }
        else
        {
            fillerCombo.setSelectedItem(item.getPadding());
        }

        // Base
        if (item.getValue() == null)
        {
            numericBaseCombo.setSelectedItem("none");
        }
        else
        {
            // The numeric base is kept in the item's value property, while the Value field below
            // shows the item's tag.
            numericBaseCombo.setSelectedItem(item.getValue());
        }
        // value
        valueField.setText(item.getTag());

        // Save is wired to update this existing item rather than insert a new one.
        saveButton.addActionListener(new SaveExistingFieldListener(this, item));

        // The button is enabled and wired only when the neighbouring node exists and holds a
        // DataItem, which PreviousFieldListener relies on when it casts.
        if (item.getTreeNode().getPreviousNode() != null && item.getTreeNode().getPreviousNode().getUserObject() instanceof DataItem)
        {
            previousButton.setEnabled(true);
            previousButton.addActionListener(new PreviousFieldListener(this, item));
        }

        // Same check for the following node, guarding the cast in NextFieldListener.
        if (item.getTreeNode().getNextNode() != null && item.getTreeNode().getNextNode().getUserObject() instanceof DataItem)
        {
            nextButton.setEnabled(true);
            nextButton.addActionListener(new NextFieldListener(this, item));
        }
    }

    /**
     * Sprawdzenie, czy podana wartosc jest numeryczna.
     */
    static boolean isNumeric(String val)
    {
        // Accepts any text Double.parseDouble accepts, such as '12', '1.5' or '1e3', so it is not
        // limited to whole numbers.
        try {
            Double.parseDouble(val);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Tworze omponenty do edytowania danych
     */
    private void initComponents()
    {
        // Null layout: every child is placed by setBounds, so nothing moves when the panel is
        // resized.
        setLayout(null);

        JLabel label;
        label = new JLabel("Item Name");
        label.setHorizontalAlignment(SwingConstants.LEFT);
        label.setBounds(10, 45, 89, 14);
        add(label);

        saveButton = new JButton("Save");
        saveButton.setBounds(10, 10, 90, 25);
        add(saveButton);

        JButton cancelButton;
        cancelButton = new JButton("Cancel");
        cancelButton.setBounds(110, 10, 90, 25);
        add(cancelButton);
        cancelButton.addActionListener(new CancelFieldListener(this));

            nameField = new JTextField();
            nameField.setBounds(10, 64, 188, 20);
            add(nameField);
            nameField.setColumns(10);

            previousButton = new JButton("<");
            previousButton.setBounds(208, 63, 52, 23);
            add(previousButton);
            // Both arrows start disabled; only the DataItem constructor can enable them.
            previousButton.setEnabled(false);

            nextButton = new JButton(">");
            nextButton.setBounds(270, 63, 52, 23);
            add(nextButton);
            nextButton.setEnabled(false);
        
            JPanel lenPanel;
            lenPanel = new JPanel();
            lenPanel.setBorder(new TitledBorder(null, "Length Propeties", TitledBorder.LEADING, TitledBorder.TOP, null, null));
            lenPanel.setBounds(10, 95, 430, 87);
            add(lenPanel);
               lenPanel.setLayout(null);
               
               JLabel lblType;
               lblType = new JLabel("Type:");
               lblType.setBounds(10, 23, 28, 14);
               lenPanel.add(lblType);
               
                // The order matters, because LengthTypeListener switches on the index: 0 fixed, 1
                // delimited, 2 llvar, 3 lllvar, 4 lnvar; bitmap (5) and var (6) have no case
                // there.
                String[] lenTypesStr = {"fixed", "delimited", "llvar", "lllvar", "lnvar", "bitmap", "var"};
                typeCombo = new JComboBox<String>(lenTypesStr);
                typeCombo.setBounds(48, 20, 140, 20);
                typeCombo.setSelectedIndex(0);
                lenPanel.add(typeCombo);

                lengthLabel = new JLabel("Length (bytes):");
                lengthLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                lengthLabel.setBounds(198, 23, 79, 14);
                lengthLabel.setVisible(true);
                lenPanel.add(lengthLabel);

                lengthField = new JTextField();
                lengthField.setBounds(281, 20, 139, 20);
                lengthField.setVisible(true);
                lenPanel.add(lengthField);
                lengthField.setColumns(10);

                String[] types = {"ascii", "ebcdic", "hex", "bcd"};
                lengthTypeCombo = new JComboBox<String>(types);
                // Same bounds as lengthField; the two overlap, and the listener shows one or the
                // other.
                lengthTypeCombo.setBounds(281, 20, 139, 20);
                lengthTypeCombo.setVisible(false);
                lengthTypeCombo.setSelectedIndex(0);
                lenPanel.add(lengthTypeCombo);

                digitsInLengthLabel = new JLabel("Digits in Length:");
                digitsInLengthLabel.setBounds(198, 56, 79, 14);
                digitsInLengthLabel.setVisible(false);
                lenPanel.add(digitsInLengthLabel);

                digitsInLengthField = new JTextField();
                digitsInLengthField.setBounds(281, 53, 139, 20);
                digitsInLengthField.setVisible(false);
                lenPanel.add(digitsInLengthField);
                digitsInLengthField.setColumns(10);

                // Attached only after every length widget exists, since the listener toggles them;
                // the constructors' later setSelectedItem calls then fire it.
                typeCombo.addActionListener(new LengthTypeListener(this));
                
            JPanel dataPanel;
            dataPanel = new JPanel();
            dataPanel.setBorder(new TitledBorder(null, "Data Propeties", TitledBorder.LEADING, TitledBorder.TOP, null, null));
            dataPanel.setBounds(10, 193, 430, 143);
            add(dataPanel);
               dataPanel.setLayout(null);
          
               JLabel label1;
               label1 = new JLabel("Type:");
               label1.setBounds(10, 23, 28, 14);
               dataPanel.add(label1);

                String[] typesStr = {"ascii", "ebcdic", "hex", "binary", "bcd"};
                dataTypeCombo = new JComboBox<String>(typesStr);
                dataTypeCombo.setBounds(48, 20, 140, 20);
                dataTypeCombo.setSelectedIndex(0);
                dataPanel.add(dataTypeCombo);

                JLabel lblJustification;
                lblJustification = new JLabel("Justification:");
                lblJustification.setHorizontalAlignment(SwingConstants.RIGHT);
                lblJustification.setBounds(198, 23, 79, 14);
                dataPanel.add(lblJustification);

                      String[] justificationTypes = {"left", "right", "none"};
                      justificationCombo = new JComboBox<String>(justificationTypes);
                      justificationCombo.setBounds(281, 20, 139, 20);
                      // Each combo selects index 0, so a new item defaults to left justification,
                      // spaces filler and base 'none'.
                      justificationCombo.setSelectedIndex(0);
                      dataPanel.add(justificationCombo);
               
                      JLabel lblFillerCharacter;
                      lblFillerCharacter = new JLabel("Filler Character:");
                      lblFillerCharacter.setHorizontalAlignment(SwingConstants.RIGHT);
                      lblFillerCharacter.setBounds(198, 54, 79, 14);
                      dataPanel.add(lblFillerCharacter);

                      String[] fillerTypes = {"spaces", "zeros", "none"};
                      fillerCombo = new JComboBox<String>(fillerTypes);
                      fillerCombo.setBounds(281, 51, 139, 20);
                      fillerCombo.setSelectedIndex(0);
                      dataPanel.add(fillerCombo);
                   
                   JLabel lblNumbericBase;
                   lblNumbericBase = new JLabel("Numeric Base:");
                   lblNumbericBase.setHorizontalAlignment(SwingConstants.RIGHT);
                   lblNumbericBase.setBounds(198, 84, 79, 14);
                   dataPanel.add(lblNumbericBase);

                         String[] numericTypes = {"none", "decimal", "hex", "binary"};
                         numericBaseCombo = new JComboBox<String>(numericTypes);
                         numericBaseCombo.setBounds(281, 81, 139, 20);
                         numericBaseCombo.setSelectedIndex(0);
                         dataPanel.add(numericBaseCombo);
                      
                      valueLabel = new JLabel("Value:");
                      valueLabel.setBounds(6, 84, 97, 23);
                      dataPanel.add(valueLabel);
                      
                      valueField = new JTextField();
                      valueField.setBounds(10, 112, 410, 20);
                      dataPanel.add(valueField);
                      valueField.setColumns(10);
    }
}
