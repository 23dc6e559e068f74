package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.net.MalformedURLException;
import java.net.URL;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebHistory;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**The class extends browser initializer
 * class building form and required listeners
 */
public final class BrowserPanel extends JScrollPane {

    /**
     * Creating the JFXPanel starts the JavaFX runtime; field initializers run before the
     * constructor body, so the runtime exists when Platform.runLater is called.
     */
    final JFXPanel fxPanel = new JFXPanel();
    /**
     * Assigned by BrowserInitTask on the JavaFX thread; it stays null until that task has run.
     */
    WebEngine engine;

    final JPanel contentPanel = new JPanel(new BorderLayout());
    final JLabel statusLabel = new JLabel();

    private final JButton goButton;
    private final JButton backButton;
    private final JButton closeButton;
    
    final JTextField addressField;
    final JProgressBar progressBar;

    /**The constructor initializes browser form initialization */
    public BrowserPanel() throws ClassNotFoundException
    {
        
        goButton = new JButton("Go");
        backButton = new JButton("<");
        new JButton(">");
        closeButton = new JButton("Close");
        addressField = new JTextField();
        progressBar = new JProgressBar();
        
        // Node and NodeHelper initialize each other: the WebView starts Node on the JavaFX thread, the
        // JFXPanel starts NodeHelper on this thread once the frame is displayable. Node is initialized
        // here first, before the WebView task is queued, so the two threads cannot wait on each other.
        Class.forName(Node.class.getName());
        // The WebView must be built on the JavaFX thread; runLater tasks run in order, so any load
        // queued later in the constructor finds the engine already set.
        Platform.runLater(new BrowserInitTask(this));
       
        final NavigateListener action = new NavigateListener(this);
        goButton.addActionListener(action);
        addressField.addActionListener(action);

        progressBar.setPreferredSize(new Dimension(150, 18));
        progressBar.setStringPainted(true);

        final JPanel topBar = new JPanel(new BorderLayout(5, 0));
        topBar.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
        topBar.add(addressField, BorderLayout.CENTER);
        topBar.add(goButton, BorderLayout.EAST);

        //leftBar holds the close and back buttons
	final JPanel leftBar = new JPanel();
        topBar.add(leftBar, BorderLayout.WEST);
        leftBar.add(closeButton);
        closeButton.addActionListener(new CloseBrowserListener(this));
        leftBar.add(backButton);
        backButton.setToolTipText("Go Back");
        backButton.addActionListener(new BackListener(this));

        final JPanel statusBar = new JPanel(new BorderLayout(5, 0));
        statusBar.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
        statusBar.add(statusLabel, BorderLayout.CENTER);
        statusBar.add(progressBar, BorderLayout.EAST);

        contentPanel.add(topBar, BorderLayout.NORTH);
        contentPanel.add(fxPanel, BorderLayout.CENTER);
        contentPanel.add(statusBar, BorderLayout.SOUTH);
        setViewportView(contentPanel);
        
        navigate("https://vendor.example/start/index.php?product=Converter ISO8583&license=DEMO non-commercial");
        
        SyneViaRun.addTab("Converter ISO8583 DEMO non-commercial", this);
        
        //Hide close and go buttons, address field is read-only
        closeButton.setVisible(false);
        goButton.setVisible(false);
        addressField.setEditable(false);           
    }
    
    /**The method returns the URL address of the previous entry
     * in the browser history (or the current one at the first entry)
     * and schedules going back one page
     * @return The previous URL address, or null while no page has loaded
     */
    public final String goBack() {
	// The history is read on the calling thread while the step back is queued to the JavaFX
	// thread, so the address returned is the one before going back.
	final WebHistory history = engine.getHistory();
	final ObservableList<WebHistory.Entry> entryList = history.getEntries();
	final int currentIndex = history.getCurrentIndex();	
	Platform.runLater(new GoBackTask(this, history));
	// At the first entry the current address is returned, e.g. index 2 gives entry 1, index 0
	// gives entry 0.
	return entryList.isEmpty() ? null : entryList.get(currentIndex > 0 ? currentIndex - 1 : currentIndex).getUrl();
    }
    
    /**The method navigates to URL address
     * @param url The address to navigate
     */
    public final void navigate(final String url) { Platform.runLater(new LoadUrlTask(this, url));}

    /**The method normalizes URL address 
     * @param text The initial URL address string
     * @return The returns address string matching URL format, or null if malformed
     */
    static String normalizeUrl(final String text) {
        try 
        	{ return new URL(text).toExternalForm(); } 
        catch (final MalformedURLException exc) { return null; }
    }
}
