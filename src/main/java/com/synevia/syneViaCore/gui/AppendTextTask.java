package com.synevia.syneViaCore.gui;

/**
 * Separate task to append text in JTextArea
 */
final class AppendTextTask implements Runnable {

	/**
	 * I/O stream in GUI
	 */
	private TextAreaOutputStream stream;
	/**
	 * message to write on text area
	 */
	private final String text;

	AppendTextTask(TextAreaOutputStream stream, String text) {
		this.stream = stream;
		this.text = text;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// Runs on the event dispatch thread, where Swing components are changed.
		stream.textArea.append(text);
	}

}
