package com.synevia.syneViaCore.gui;

import java.io.OutputStream;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Class to direct output stream messages to JTextArea through separate thread
 *
 */
public final class TextAreaOutputStream extends OutputStream {

	/**
	 * TextArea to write
	 */
	final JTextArea textArea;

	/**
	 * Constructor to initialize JTextArea
	 *
	 * @param destination
	 *            the JTextArea to write
	 * @throws IllegalArgumentException
	 *             if destination is null
	 */
	public TextAreaOutputStream(JTextArea destination) {
		if (destination == null) {
			throw new IllegalArgumentException("Destination is null");
		}
		textArea = destination;
	}

	@Override
	public final void write(byte[] buffer, int offset, int length) {
		// Each call is decoded on its own with the platform default charset.
		final String text = new String(buffer, offset, length);
		// The append is queued to the event dispatch thread, so this stream can be written from
		// any thread. Queued appends keep their order.
		SwingUtilities.invokeLater(new AppendTextTask(this, text));
	}

	@Override
	public final void write(int b) {
		// Only the low 8 bits of the value are written.
		write(new byte[] { (byte) b }, 0, 1);
	}
}
