package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;
import com.synevia.syneViaCore.connection.FileGroup;
import com.synevia.syneViaCore.connection.TextFile;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

/**
 * Panel to create or update a script file node
 *
 */
public final class ScriptPanel extends JPanel {
	/**
	 * TextFile to hold script
	 */
	TextFile script;
	/**
	 * save button
	 */
	private JButton saveButton;
	/**
	 * caret position label
	 */
	JLabel positionLabel;
	/**
	 * text pane to edit script
	 */
	JTextPane textPane;
	/**
	 * cancel button
	 */
	private JButton cancelButton;

	/**
	 * Creates a panel to edit an existing script
	 * @param script the existing {@link com.synevia.syneViaCore.connection.TextFile} to edit
	 */
	public ScriptPanel(TextFile script) {
		this.script = script;
		buildLayout();
		textPane.setText(script.getContent());
		// The caret is moved to the start so the text opens at the top.
		textPane.setCaretPosition(0);
		saveButton.addActionListener(new ScriptSaveListener(this, script));
		cancelButton.addActionListener(new CloseSettingsListener(this));
	}
	
	/**
	 * Creates a panel for a new script in the given group
	 * @param group the parent {@link com.synevia.syneViaCore.connection.FileGroup}
	 */
	public ScriptPanel(FileGroup group) {
		buildLayout();
		// showInputDialog returns null on cancel. An empty name is taken as a cancel too.
		String scriptName = (String) JOptionPane.showInputDialog(SyneViaRun.frame, 
				"Script Name:", "Script", JOptionPane.PLAIN_MESSAGE, null, null, "");
		if ("".equals(scriptName))
			scriptName = null;
		script = new TextFile(scriptName);
		// The script node joins the group as soon as the panel is built, before anything is saved.
		// A cancelled prompt adds none, and its null name opens no tab.
		if (scriptName != null)
			SyneViaRun.addScriptNode(script, group);
		saveButton.addActionListener(new SendRequestListener(this));
		cancelButton.addActionListener(new CloseAboutListener(this));
	}

	/**
	 * Builds script panel layout
	 */
	private void buildLayout() {
		setLayout(new BorderLayout(0, 0));

		JPanel buttonPanel = new JPanel();
		add(buttonPanel, BorderLayout.NORTH);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

		saveButton = new JButton("Save");
		buttonPanel.add(saveButton);

		cancelButton = new JButton("Cancel");
		buttonPanel.add(cancelButton);

		JPanel panel = new JPanel();
		buttonPanel.add(panel);

		JScrollPane scrollPane = new JScrollPane();
		add(scrollPane, BorderLayout.CENTER);

		textPane = new JTextPane();
		scrollPane.setViewportView(textPane);
		// The row header shows line numbers beside the text pane.
		scrollPane.setRowHeaderView(new LineNumberRowHeader(textPane));
		textPane.setFont(new Font("monospaced", Font.PLAIN, 12));

		// Keeps positionLabel in step with the caret.
		textPane.addCaretListener(new CaretPositionListener(this));

		JPanel statusPanel = new JPanel();
		add(statusPanel, BorderLayout.SOUTH);
		statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.X_AXIS));

		positionLabel = new JLabel("Pos:0:0");
		statusPanel.add(positionLabel);
	}

	/**
	 * get script name
	 * @return script name
	 */
	@Override
	public final String getName() {
		// Used as the tab title by the listeners that open this panel.
		return script.getName();
	}

	/**
	 * get line of position in document
	 * @param position current caret position
	 * @param editor text component document to search position
	 * @return line number of position
	 */
	public static int lineOf(int position, JTextComponent editor) {
		// Row count of the caret, starting at 1. Each pass jumps to the character before the row
		// start, so a caret in the third row needs three passes. Position 0 is preset to 1 because
		// the loop never runs for it.
		int line = (position == 0) ? 1 : 0;
		try {
			int offset = position;
			// Rows here are the view rows from Utilities, so wrapped text counts as extra rows. On
			// a BadLocationException, the count reached so far is returned.
			while (offset > 0) {
				offset = Utilities.getRowStart(editor, offset) - 1;
				line++;
			}
		} catch (BadLocationException ex) {
			ex.printStackTrace();
		}
		return line;
	}

	/**
	 * get column of position in row
	 * @param position current caret position
	 * @param editor text component document to search position
	 * @return column number of position
	 */
	public static int columnOf(int position, JTextComponent editor) {
		// Stays -1 if the row start cannot be found.
		int column = -1;
		try {
			int offset = Utilities.getRowStart(editor, position);
			// Column is 1-based. For example, a row starting at offset 10 and a caret at 13 gives
			// column 4.
			column = position - offset + 1;
		} catch (BadLocationException ex) {
			ex.printStackTrace();
		}
		return column;
	}
}
