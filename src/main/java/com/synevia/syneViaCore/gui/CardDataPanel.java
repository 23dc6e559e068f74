/*
 * Builds a fixed-coordinate form of card fields and fills a card chooser from a comma-separated
 * file read from the working directory. The constructor lays out every label and field with
 * absolute bounds, then calls loadCards. loadCards keeps each raw line in cardRecords and shows
 * its first column in cardComboBox. Cancel closes the selected tab through CloseCardPanelAction,
 * while Save starts disabled and gets no listener here. The combo box must exist before loading,
 * since loading writes into it.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.connection.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public final class CardDataPanel extends JPanel {
	/**
	 * Raw lines of the card file in read order, one entry per line including empty ones, so index
	 * i here matches item i of cardComboBox.
	 */
	private ArrayList<String> cardRecords =  new ArrayList();
	private JTextField cardIdField;
	private JButton saveButton;
	private JButton cancelButton;
	private JTextField panField;
	private JTextField sequenceNumberField;
	private JTextField pinField;
	private JTextField pinBlockFormatField;
	private JTextField expiryDateField;
	private JTextField serviceCodeField;
	private JTextField pvkiField;
	private JTextField pvvField;
	private JTextField pvv2Field;
	private JTextField offsetField;
	private JTextField cvvField;
	private JTextField cvv2Field;
	private JTextField icvvField;
	private JTextField locationField;
	private JTextField dcvvField;
	private JTextField effectiveDateField;
	private JTextField track2Field;
	private JTextField track3Field;
	private int currentIndex = 0;
	private JComboBox cardComboBox;

	public CardDataPanel() {
		// With a null layout every child needs setBounds, and a component without bounds has zero
		// size and does not show. The left column runs from x 10 to 200 and the right column from
		// about 298 to 440.
		this.setLayout(null);
		this.saveButton = new JButton("Save");
		this.saveButton.setBounds(10, 10, 90, 25);
		this.add(this.saveButton);
		// Starts disabled, and this class attaches no listener to it.
		this.saveButton.setEnabled(false);
		this.cancelButton = new JButton("Cancel");
		this.cancelButton.setBounds(110, 10, 90, 25);
		this.add(this.cancelButton);
		// Cancel closes whichever tab SyneViaRun has selected.
		this.cancelButton.addActionListener(new CloseCardPanelAction(this));
		this.cardIdField = new JTextField();
		this.cardIdField.setBounds(61, 130, 139, 20);
		this.add(this.cardIdField);
		this.cardIdField.setColumns(10);
		JLabel lblNewLabel_1 = new JLabel("Card ID:");
		lblNewLabel_1.setBounds(10, 133, 46, 14);
		this.add(lblNewLabel_1);
        // The description area is kept only as a local, so no other method of this class reads its
        // text.
        JTextArea txtrCardDesc = new JTextArea();
        txtrCardDesc.setText("Card Description");
        txtrCardDesc.setBounds(228, 97, 212, 68);
        this.add(txtrCardDesc);
		JLabel lblNewLabel_11 = new JLabel("PAN:");
		lblNewLabel_11.setBounds(10, 164, 46, 14);
		this.add(lblNewLabel_11);
		this.panField = new JTextField();
		this.panField.setBounds(61, 161, 139, 20);
		this.add(this.panField);
		this.panField.setColumns(10);
		JLabel lblNewLabel_21 = new JLabel("Sequence Number:");
		lblNewLabel_21.setBounds(298, 195, 100, 14);
		this.add(lblNewLabel_21);
		this.sequenceNumberField = new JTextField();
		this.sequenceNumberField.setBounds(394, 192, 46, 20);
		this.add(this.sequenceNumberField);
		this.sequenceNumberField.setColumns(10);
		JLabel lblNewLabel_3 = new JLabel("PIN:");
		lblNewLabel_3.setBounds(10, 195, 46, 14);
		this.add(lblNewLabel_3);
		this.pinField = new JTextField();
		this.pinField.setBounds(61, 192, 39, 20);
		this.add(this.pinField);
		this.pinField.setColumns(10);
		JLabel lblNewLabel_4 = new JLabel("Pin Block Format:");
		lblNewLabel_4.setBounds(10, 229, 90, 14);
		this.add(lblNewLabel_4);
		this.pinBlockFormatField = new JTextField();
		this.pinBlockFormatField.setBounds(114, 226, 86, 20);
		this.add(this.pinBlockFormatField);
		this.pinBlockFormatField.setColumns(10);
		JLabel lblNewLabel_5 = new JLabel("Expiry Date");
		lblNewLabel_5.setBounds(10, 260, 90, 14);
		this.add(lblNewLabel_5);
		this.expiryDateField = new JTextField();
		this.expiryDateField.setBounds(114, 257, 86, 20);
		this.add(this.expiryDateField);
		this.expiryDateField.setColumns(10);
        JLabel lblNewLabel_6 = new JLabel("Service Code:");
        lblNewLabel_6.setBounds(10, 291, 67, 14);
        this.add(lblNewLabel_6);
		this.serviceCodeField = new JTextField();
		this.serviceCodeField.setBounds(114, 288, 86, 20);
		this.add(this.serviceCodeField);
		this.serviceCodeField.setColumns(10);
		JLabel lblNewLabel_7 = new JLabel("PVKI:");
		lblNewLabel_7.setBounds(298, 246, 46, 14);
		this.add(lblNewLabel_7);
		this.pvkiField = new JTextField();
		this.pvkiField.setBounds(354, 243, 86, 20);
		this.add(this.pvkiField);
		this.pvkiField.setColumns(10);
		JLabel lblNewLabel_8 = new JLabel("PVV:");
		lblNewLabel_8.setBounds(298, 277, 46, 14);
		this.add(lblNewLabel_8);
		this.pvvField = new JTextField();
		this.pvvField.setBounds(354, 274, 86, 20);
		this.add(this.pvvField);
		this.pvvField.setColumns(10);
		JLabel lblNewLabel_9 = new JLabel("PVV2:");
		lblNewLabel_9.setBounds(298, 308, 46, 14);
		this.add(lblNewLabel_9);
		this.pvv2Field = new JTextField();
		this.pvv2Field.setBounds(354, 305, 86, 20);
		this.add(this.pvv2Field);
		this.pvv2Field.setColumns(10);
		JLabel lblNewLabel_10 = new JLabel("Offset:");
		lblNewLabel_10.setBounds(110, 192, 55, 14);
		this.add(lblNewLabel_10);
		this.offsetField = new JTextField();
		this.offsetField.setBounds(161, 192, 39, 20);
		this.add(this.offsetField);
		this.offsetField.setColumns(10);
		JLabel lblNewLabel_22 = new JLabel("CVV:");
		lblNewLabel_22.setBounds(298, 346, 46, 14);
		this.add(lblNewLabel_22);
		this.cvvField = new JTextField();
		this.cvvField.setBounds(354, 343, 86, 20);
		this.add(this.cvvField);
		this.cvvField.setColumns(10);
		JLabel lblNewLabel_31 = new JLabel("CVV2:");
		lblNewLabel_31.setBounds(298, 383, 46, 14);
		this.add(lblNewLabel_31);
		this.cvv2Field = new JTextField();
		this.cvv2Field.setBounds(353, 380, 86, 20);
		this.add(this.cvv2Field);
		this.cvv2Field.setColumns(10);
		JLabel lblNewLabel_41 = new JLabel("iCVV:");
		lblNewLabel_41.setBounds(298, 420, 46, 14);
		this.add(lblNewLabel_41);
		this.icvvField = new JTextField();
		this.icvvField.setBounds(354, 417, 86, 20);
		this.add(this.icvvField);
		this.icvvField.setColumns(10);
		JLabel lblNewLabel_51 = new JLabel("Name/Location:");
		// Name/location and the two track fields span the full width, x 10 to 440, below the two
		// columns.
		lblNewLabel_51.setBounds(10, 455, 190, 14);
		this.add(lblNewLabel_51);
		this.locationField = new JTextField();
		this.locationField.setBounds(10, 475, 430, 20);
		this.add(this.locationField);
		this.locationField.setColumns(10);
		JLabel lblNewLabel_61 = new JLabel("dCVV:");
		lblNewLabel_61.setBounds(298, 445, 46, 14);
		this.add(lblNewLabel_61);
		this.dcvvField = new JTextField();
		this.dcvvField.setBounds(354, 447, 86, 20);
		this.add(this.dcvvField);
		this.dcvvField.setColumns(10);
		JLabel lblNewLabel_71 = new JLabel("Effective Date:");
		lblNewLabel_71.setBounds(10, 322, 90, 14);
		this.add(lblNewLabel_71);
		this.effectiveDateField = new JTextField();
		this.effectiveDateField.setBounds(114, 319, 86, 20);
		this.add(this.effectiveDateField);
		this.effectiveDateField.setColumns(10);
		JLabel lblNewLabel_81 = new JLabel("Track2:");
		lblNewLabel_81.setBounds(10, 506, 46, 14);
		this.add(lblNewLabel_81);
		this.track2Field = new JTextField();
		this.track2Field.setBounds(10, 520, 430, 20);
		this.add(this.track2Field);
		this.track2Field.setColumns(10);
		JLabel lblNewLabel_91 = new JLabel("Track3:");
		lblNewLabel_91.setBounds(10, 562, 46, 14);
		this.add(lblNewLabel_91);
		this.track3Field = new JTextField();
		this.track3Field.setBounds(10, 576, 430, 20);
		this.add(this.track3Field);
		this.track3Field.setColumns(10);
        JLabel lblNewLabel_10_1 = new JLabel("EMV Standard:");
        lblNewLabel_10_1.setBounds(212, 610, 71, 14);
        this.add(lblNewLabel_10_1);
        // The EMV standard choice is a local combo box, and no field keeps it for later reads.
        String[] emvStandards = {"**EMV2000**", "**MC96**"};
        JComboBox emvStandardComboBox = new JComboBox<>(emvStandards);
        emvStandardComboBox.setBounds(284, 607, 156, 20);
        this.add(emvStandardComboBox);
		// Must be created before loadCards runs at the end of the constructor, because loadCards
		// adds one item per line; calling loadCards earlier would throw a NullPointerException.
		this.cardComboBox = new JComboBox();
		this.cardComboBox.setBounds(10, 99, 190, 20);
		this.add(this.cardComboBox);
		JButton previousButton = new JButton("<");
		previousButton.setBounds(10, 65, 89, 23);
		this.add(previousButton);
		JButton nextButton = new JButton(">");
		nextButton.setBounds(111, 65, 89, 23);
		this.add(nextButton);
		// A missing or empty file leaves no record, and then no card to read.
		this.loadCards();

		// The guard keeps get(0) from throwing IndexOutOfBoundsException when no line was read.
		if (!this.cardRecords.isEmpty())
			this.cardRecords.get(0).split(",");
	}

	/**
	 * Reads the card file line by line, logging each line, storing it whole and adding its first
	 * column to the combo box. For example, the line "card1,x,y" adds "card1" to the combo box and
	 * the whole line to cardRecords.
	 */
	private void loadCards() {
		try {
			// java.io.File normalizes the doubled slashes, so this resolves to
			// test_data/ISO8583_Card.csv under the user.dir directory.
			File f = new File(System.getProperty("user.dir") + "//test_data//ISO8583_Card.csv");
			BufferedReader br = new BufferedReader(new FileReader(f));
			ArrayList<String> cards = new ArrayList();

			String line;
			while((line = br.readLine()) != null) {
				Log.logSystem(line);
				this.cardRecords.add(line);
				// split always returns at least one element, so data[0] exists; an empty line
				// yields an empty combo item.
				String[] data = line.split(",");
				cards.add(data[0]);
				this.cardComboBox.addItem(data[0]);
			}

			br.close();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

	}
}
