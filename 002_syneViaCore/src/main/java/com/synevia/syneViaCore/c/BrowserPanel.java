package com.synevia.syneViaCore.c;

import com.synevia.syneViaCore.Main.SyneViaRun;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.net.MalformedURLException;
import java.net.URL;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebHistory;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Swing scroll pane hosting a JavaFX web view. WebEngine work is posted through Platform.runLater
 * so it runs on the JavaFX thread.
 */
public final class BrowserPanel extends JScrollPane {
	
	
	final JFXPanel fxPanel = new JFXPanel();
	WebEngine engine;

	final JPanel container = new JPanel(new BorderLayout());
	final JLabel statusLabel = new JLabel();
	private final JButton goButton = new JButton("Go");
	private final JButton backButton = new JButton("<");
	private final JButton fwdButton = new JButton(">");
	private final JButton closeButton = new JButton("Close");
	final JTextField urlField = new JTextField();

	final JProgressBar progressBar = new JProgressBar();
	

	public BrowserPanel() {

		final BrowserPanel self = this;

		// engine is not assigned in this constructor. It stays null until this posted task has
		// run.
		Platform.runLater(new EngineInit(self));

		// create an event listener for all operations on the buttons and the url field
		final ButtonListener buttonListener = new ButtonListener(self);

		goButton.addActionListener(buttonListener);
		urlField.addActionListener(buttonListener);

		// the progress bar
		progressBar.setPreferredSize(new Dimension(150, 18));
		progressBar.setStringPainted(true);

		// this panel includes the buttons and the url field
		JPanel topBar = new JPanel(new BorderLayout(5, 0));
		topBar.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));

		topBar.add(urlField, BorderLayout.CENTER);
		topBar.add(goButton, BorderLayout.EAST);

		JPanel lpButtonBar = new JPanel();
		topBar.add(lpButtonBar, BorderLayout.WEST);

		lpButtonBar.add(closeButton);
		closeButton.addActionListener(new CloseAction(self));

		// the back button goes to the previous site
		lpButtonBar.add(backButton);
		backButton.setToolTipText("Go Back");
		backButton.addActionListener(new BackAction(self));

		// the status bar at the bottom of the browser panel shows the loading status
		// and a progress bar
		JPanel statusBar = new JPanel(new BorderLayout(5, 0));
		statusBar.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));

		statusBar.add(statusLabel, BorderLayout.CENTER);
		statusBar.add(progressBar, BorderLayout.EAST);

		// finally add the topBar, the browser-panel as well as the status bar to the
		// container
		container.add(topBar, BorderLayout.NORTH);
		container.add(fxPanel, BorderLayout.CENTER);
		container.add(statusBar, BorderLayout.SOUTH);

		// and add the container to this panel
		this.setViewportView(container);
		final BrowserPanel browser = this;
		// runLater tasks run in the order posted, so this load runs after the engine-setup task.
		loadUrl( "https://vendor.example/start/index.php?product="+"Simulator ISO8583"+"&license="+"DEMO non-commercial");
		SyneViaRun.showBrowser("Simulator ISO8583" +" "+ "DEMO non-commercial", browser);
		// These controls are hidden after layout, leaving a fixed page with only the back button
		// usable.
		this.closeButton.setVisible(false);
		this.goButton.setVisible(false);
		this.urlField.setEditable(false);
	}
	
	/**
	* 
	* @return The url of the site which will be called by pressing the back button.
	*/
	public final String getPreviousUrl() {
		WebHistory history = engine.getHistory();
		ObservableList<WebHistory.Entry> entryList = history.getEntries();
		int currentIndex = history.getCurrentIndex();
				
		// The button update is queued for the FX thread, while the URL below is read at once on
		// the calling thread.
		Platform.runLater(new BackButtonUpdater(this, history));

		// On the first history entry (index 0), this returns the current URL itself.
		return entryList.get(currentIndex > 0 ? currentIndex-1 : currentIndex).getUrl();
	}
	
	/**
	* Loads a site.
	* @param url the site you want to view
	*/
	public final void loadUrl(final String url) {
		Platform.runLater(new UrlLoader(this, url));
	}
	
	/**
	 * Returns null for malformed input, such as a string with no scheme, so callers must handle
	 * null.
	 */
	static String normalizeUrl(String url) {
		try {
			URL held = new URL(url);
			return held.toExternalForm();
		} catch (MalformedURLException e) {
			return null;
		}
	}
	}
