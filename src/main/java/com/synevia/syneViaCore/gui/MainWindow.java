/*
 * Builds and owns the main window: a menu bar, the script tree with a button toolbar on the left,
 * and tabs on the right showing the log console. Nearly all state is static, so listeners and
 * other classes reach the window through static helpers such as addTab, showMessage and the
 * tree-node methods. These helpers work only once the constructor has assigned frame, tree and
 * tabs. After construction, tree changes go through the JTree's DefaultTreeModel so the view is
 * notified. main queues AppLauncher on the event dispatch thread to construct and show the window,
 * and startSimulator and stopSimulator drive a separate BackgroundTask thread.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.license.LicenseManager;
import com.synevia.syneViaCore.Main.Functions;
import com.synevia.syneViaCore.Main.ScriptStarter;
import com.synevia.syneViaCore.connection.ConnectionConfig;
import com.synevia.syneViaCore.connection.ConnectionList;
import com.synevia.syneViaCore.connection.DataItem;
import com.synevia.syneViaCore.connection.FileGroup;
import com.synevia.syneViaCore.connection.Log;
import com.synevia.syneViaCore.connection.Message;
import com.synevia.syneViaCore.connection.MessageStore;
import com.synevia.syneViaCore.connection.TextFile;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class MainWindow {

    /**
     * Captured when the class loads, so it keeps pointing at the original standard output even if
     * System.out is reassigned afterwards.
     */
    public static PrintStream out = System.out;
    /**
     * Assigned once in buildUi; every node helper below reads its model, so none may be called
     * before a window is constructed.
     */
    private static JTree tree;

    private static DefaultTreeModel treeModel;
    public static JFrame frame;

    private static JTabbedPane tabs;
    private static JScrollPane treeScroll;
    /**
     * Built when the class loads, before any window exists, and later placed as the Console tab;
     * getConsole always returns this one instance.
     */
    private static LogConsolePanel console = new LogConsolePanel();

    /**
     * Set by startSimulator and read by stopSimulator, which needs a start to have assigned it
     * first.
     */
    private static Thread simulatorThread;
    /**
     * Package-visible and static so the start and stop listeners can flip their enabled state.
     */
    static JButton startButton;
    static JButton stopButton;
    private JButton saveButton;
    /**
     * Null until setConsoleStream is called; flushConsole and clearConsole do nothing while it is
     * null.
     */
    private static PrintStream consoleStream;

    private JPanel toolbar;
    private ImageIcon logoIcon;
    /**
     * Built with doubled slashes, e.g. user.dir "C:\p" gives "C:\p//test_data//";
     * OpenInExplorerListener later rewrites this field in place.
     */
    String dataDir;

    String reportsDir;

    static {
        // Creates one HelpPanel when the class loads and discards it, so only what its constructor
        // does matters.
        new HelpPanel();
    }

    /**
     * Assigned near the end of buildUi, after the help items are wired; their listeners read it
     * only when clicked, so the order holds.
     */
    BrowserPanel urlOpener;

    public static void main(String[] args) {
        // Swing components must be created on the event dispatch thread, so construction and
        // showing are queued there through AppLauncher.
        EventQueue.invokeLater(new AppLauncher());
    }

    public MainWindow() throws IOException, ClassNotFoundException,
            IllegalAccessException, InstantiationException,
            URISyntaxException, UnsupportedLookAndFeelException {
        this.buildUi();
    }

    /**
     * Writes connections and variables under the working directory. Property values are appended
     * with no separator, e.g. "/home/p" + "/conn.xml" gives "/home/p/conn.xml". An IOException is
     * printed and shown to the user.
     */
    public static void saveProjectFiles() {
        try {
            // Scripts receive only the directory, while the connection and variable stores get a
            // full file path from the properties.
            ScriptStarter.scripts.saveAll(System.getProperty("user.dir"));
            ScriptStarter.connections.saveToFile(System.getProperty("user.dir") + ScriptStarter.properties.getProperty("script.connections"));
            ScriptStarter.variables.saveFile(System.getProperty("user.dir") + ScriptStarter.properties.getProperty("script.variables"));
        } catch (IOException e) {
            e.printStackTrace();
            showMessage("The project could not be saved to disk: " + e);
        }
    }

    private void buildUi() throws IOException, ClassNotFoundException, IllegalAccessException,
            InstantiationException, URISyntaxException, UnsupportedLookAndFeelException {
        // Set before any component is created so every component built below uses the system look;
        // a failure propagates to AppLauncher, which exits.
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

        // Assigned first so that the title and every dialog shown during construction, including
        // the license notice, can refer to it.
        MainWindow.frame = new JFrame();
        File file;
        // The title depends only on whether the scripts file exists. Without it, loadScripts lists
        // no scripts.
        if ((file = new File(System.getProperty("user.dir") + ScriptStarter.properties.getProperty("scripts.file"))).exists())
            frame.setTitle("License DEMO non-commercial - " + ScriptStarter.properties.getProperty("gui.title"));
        else
            frame.setTitle("Empty Project");

        frame.setBounds(10, 10, 1280, 800);
        // EXIT_ON_CLOSE ends the whole JVM when the window closes, including a running simulator
        // thread.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        JMenuBar menuBar = new JMenuBar();
        frame.setJMenuBar(menuBar);

        // A 10x35 rigid area leaves a gap before the first menu and keeps the bar at least 35
        // pixels tall.
        menuBar.add(Box.createRigidArea(new Dimension(10, 35)));

        // File menu
        ImageIcon fileIcon = new ImageIcon(EmbeddedIcons.getImage("folder"));
        JMenu fileMenu = new JMenu("File");
        fileMenu.setIcon(fileIcon);

        menuBar.add(fileMenu);

        JMenuItem fileMenuSave = new JMenuItem("Save to Disk");
        fileMenu.add(fileMenuSave);
        fileMenuSave.addActionListener(new RefreshAction(this));

        JMenuItem fileMenuExit = new JMenuItem("Exit");
        fileMenu.add(fileMenuExit);
        fileMenuExit.addActionListener(new ExitAction(this));

        // Connections menu
        ImageIcon connectionsIcon = new ImageIcon(EmbeddedIcons.getImage("connections"));
        // The Connections and Messages menus start empty and are filled at the end of buildUi,
        // once loadScripts has created the stores.
        JMenu connectionsMenu = new JMenu("Connections");
        connectionsMenu.setIcon(connectionsIcon);
        menuBar.add(connectionsMenu);

        // Messages templates menu
        ImageIcon templatesIcon = new ImageIcon(EmbeddedIcons.getImage("messages"));
        JMenu templatesMenu = new JMenu("Messages");
        templatesMenu.setIcon(templatesIcon);
        menuBar.add(templatesMenu);

        /* Run menu */
        ImageIcon startIcon = new ImageIcon(EmbeddedIcons.getImage("start"));
        JMenu startMenu = new JMenu("Run");
        startMenu.setIcon(startIcon);
        menuBar.add(startMenu);

        /* Run menu items */
        JMenuItem startMenuStart = new JMenuItem("Start");
        startMenu.add(startMenuStart);
        startMenuStart.addActionListener(new ShowPanelAction(this));

        JMenuItem startMenuStop = new JMenuItem("Stop");
        startMenu.add(startMenuStop);
        startMenuStop.addActionListener(new HidePanelAction(this));

        JMenuItem startMenuSave = new JMenuItem("Save to Disk");
        startMenu.add(startMenuSave);

        startMenuSave.addActionListener(new ApplyAction(this));

        // Test data menu
        dataDir = System.getProperty("user.dir") + "//test_data//";
        ImageIcon dataIcon = new ImageIcon(EmbeddedIcons.getImage("data"));
        JMenu dataMenu = new JMenu("Test Data");
        dataMenu.setIcon(dataIcon);
        menuBar.add(dataMenu);

        JMenuItem openDir = new JMenuItem("Open Folder");
        dataMenu.add(openDir);
        openDir.addActionListener(new OpenFolderAction(this));

        // Test Reports menu
        reportsDir = System.getProperty("user.dir") + "//reports//";
        ImageIcon reportsIcon = new ImageIcon(EmbeddedIcons.getImage("reports"));
        JMenu reportsMenu = new JMenu("Test Reports");
        reportsMenu.setIcon(reportsIcon);
        menuBar.add(reportsMenu);

        JMenuItem menuItem = new JMenuItem("Refresh List");
        reportsMenu.add(menuItem);

        // The Refresh List action is handed the reports menu and its own item, which is added
        // before the file entries below it.
        menuItem.addActionListener(new RecentFilesMenuAction(this, reportsMenu,
                menuItem));

        File reports = new File(reportsDir);

        // A missing reports folder is created so the listing below has a directory to read; mkdir
        // creates only the last folder.
        if (!reports.exists())
            reports.mkdir();

        // Only .html, .csv and .txt files get entries, in whatever order listFiles returns, which
        // the platform does not fix.
        for (File f : reports.listFiles()) {
            if (f.getName().endsWith(".html") || f.getName().endsWith(".csv") || f.getName().endsWith(".txt")) {
                JMenuItem fileItem = new JMenuItem(f.getName());
                fileItem.addActionListener(new RevealFileAction(this, f));
                reportsMenu.add(fileItem);
            }
        }

        // Cards menu
        ImageIcon pciIcon = new ImageIcon(EmbeddedIcons.getImage("cards"));
        JMenu cardsMenu = new JMenu("Cards");
        cardsMenu.setIcon(pciIcon);
        menuBar.add(cardsMenu);

        // Show all cards
        JMenuItem browseCards = new JMenuItem("Browse Cards");
        cardsMenu.add(browseCards);
        browseCards.addActionListener(new CardsMenuListener(this));

        // List the test data files under the test data menu. Like the reports folder, the folder is
        // created if absent (mkdir leaves an existing one alone).
        new File(dataDir).mkdir();
        for (File f : new File(dataDir).listFiles()) {
            // Any name starting with "~" is listed too, whatever its extension; each entry opens
            // Explorer with that file selected.
            if (f.getName().endsWith(".xlsm") || f.getName().endsWith(".csv") || f.getName().startsWith("~")) {
                JMenuItem fileItem = new JMenuItem(f.getName());
                fileItem.addActionListener(new OpenInExplorerListener(this, f));
                dataMenu.add(fileItem);
            }
        }

        /* Help menu */
        ImageIcon helpIcon = new ImageIcon(EmbeddedIcons.getImage("help"));
        JMenu helpMenu = new JMenu("Help");
        helpMenu.setIcon(helpIcon);
        menuBar.add(helpMenu);

        // Help Licensing tab
        JMenuItem licenceMenuItem = new JMenuItem("License");
        helpMenu.add(licenceMenuItem);
        licenceMenuItem.addActionListener(new LicenseListener(this));

        // Help general
        JMenuItem helpMenuItem = new JMenuItem("Help");
        helpMenu.add(helpMenuItem);
        helpMenuItem.addActionListener(new HelpListener(this));

        // Help get started
        JMenuItem getStartedMenuItem = new JMenuItem("Get Started");
        helpMenu.add(getStartedMenuItem);
        getStartedMenuItem.addActionListener(new GetStartedListener(this));

        // Add split pane + panels for comp
        JSplitPane splitPane = new JSplitPane();
        frame.getContentPane().add(splitPane);
        frame.getContentPane().setBackground(Color.CYAN);

        // Tree
        treeScroll = new JScrollPane();
        // A 50-pixel minimum width lets the divider shrink the tree pane down to 50 pixels but no
        // further.
        treeScroll.setMinimumSize(new Dimension(50, 23));
        splitPane.setLeftComponent(treeScroll);
        // The root node holds the scripts group, and setTreeNode links the group back to it so
        // addScriptNode can reach the node through getTreeNode.
        DefaultMutableTreeNode treeRoot = new DefaultMutableTreeNode(ScriptStarter.scripts);
        ScriptStarter.scripts.setTreeNode(treeRoot);
        // loadScripts adds children with plain add, which fires no model events; running it before
        // the JTree is built means the tree sees them at creation.
        loadScripts(treeRoot, file);

        tree = new JTree(treeRoot);

        tree.addMouseListener(new TreePopupListener(tree));

        treeScroll.setViewportView(tree);

        // Toolbars
        toolbar = new JPanel();
        treeScroll.setColumnHeaderView(toolbar);
        toolbar.setLayout(new BoxLayout(toolbar, BoxLayout.Y_AXIS));

        // Set the button toolbar
        JPanel panel = new JPanel();
        toolbar.add(panel);

        // Start, stop and save buttons
        ImageIcon icon = new ImageIcon(EmbeddedIcons.getImage("start"));
        startButton = new JButton(icon);
        startButton.setToolTipText("Start the simulator");
        panel.add(startButton);
        startButton.setMargin(new Insets(2, 4, 2, 4));
        startButton.addActionListener(new StartSimulatorListener(this));

        icon = new ImageIcon(EmbeddedIcons.getImage("stop"));
        stopButton = new JButton(icon);
        stopButton.setToolTipText("Stop the simulator");
        panel.add(stopButton);
        stopButton.setMargin(new Insets(2, 4, 2, 4));
        stopButton.addActionListener(new StopSimulatorListener(this));

        icon = new ImageIcon(EmbeddedIcons.getImage("save"));
        this.saveButton = new JButton(icon);
        saveButton.setToolTipText("Save the project to Disk");
        panel.add(saveButton);
        saveButton.setMargin(new Insets(2, 4, 2, 4));
        saveButton.addActionListener(new ReloadAction(this));

        // Application icon
        icon = new ImageIcon(EmbeddedIcons.getImage("icon"));
        frame.setIconImage(icon.getImage());

        // Add our logo
        this.logoIcon = new ImageIcon(EmbeddedIcons.getImage("logo"));
        // The URI constructor can throw URISyntaxException, which is why buildUi and the
        // constructor declare it.
        URI uri = new URI("http://acme.example/");
        JButton logoButton = new JButton(this.logoIcon);
        logoButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        logoButton.setMargin(new Insets(0, 0, 0, 0));
        logoButton.setOpaque(false);

        logoButton.setBackground(Color.WHITE);
        logoButton.setToolTipText(uri.toString());
        logoButton.addActionListener(new OpenUriAction(this, uri));
        toolbar.add(logoButton);

        // Tabs with the console
        tabs = new JTabbedPane();
        splitPane.setRightComponent(tabs);

        // The rigid area occupies the first tab, so the console lands at index 1.
        tabs.add(Box.createRigidArea(new Dimension(20, 5)));
        // addTab selects the tab it adds, so the console is the one showing when the window opens.
        addTab("Console", console);

        urlOpener = new BrowserPanel();

        String data = "\nProduct: Converter ISO8583\n" +
                "License Type: DEMO non-commercial\n" +
                "Expiry: 2022-06-01\n" +
                "Maintenance: 2022-04-01\n" +
                "Company: Acme DEMO \n" +
                "RegistrationNumber: NOT REGISTERED\n" +
                "Address: --\n" +
                "City: Amsterdam\n" +
                "Country: Netherlands\n" +
                "email: --\n \n" +
                "Product Support\n" +
                "Contact: contact@acme.example\n" +
                "Software Version: 4.4.22.1 \n" +
                "All Copyrights reserved \n" +
                "acme.example ";
        // The modal notice blocks buildUi until dismissed; as AppLauncher calls setVisible only
        // after construction, it appears before the main window, and the two menus below are
        // filled only afterwards.
        JOptionPane.showMessageDialog(frame, data, "License DEMO non-commercial", JOptionPane.INFORMATION_MESSAGE, logoIcon);

        // Parse all configurations
        ScriptStarter.connections.populateMenu(connectionsMenu);
        // These are the stores loadScripts just created, so the menus reflect the files read
        // during this construction.
        ScriptStarter.variables.addMenus(templatesMenu);
    }

    public static void startSimulator() {
        try {
            // If creating the LicenseManager or starting the thread throws, the exception is
            // printed and the method returns normally.
            new LicenseManager();

            simulatorThread = new BackgroundTask();
            simulatorThread.start();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void stopSimulator() {
        // Connections are stopped through ScriptStarter before the simulator thread itself is
        // halted.
        ScriptStarter.stopConnections();
        simulatorThread.stop();
    }

    /**
     * Creates the connection and message stores under groupNode. Each script listed in scriptFile
     * is then added as a child, in file order. A missing scriptFile adds no scripts.
     */
    private static void loadScripts(DefaultMutableTreeNode groupNode, File scriptFile) throws IOException {

        // Both stores are created and handed groupNode before the existence check, so an empty
        // project still gets connection and message stores.
        ScriptStarter.connections = new ConnectionList(System.getProperty("user.dir") + ScriptStarter.properties.getProperty("script.connections"), groupNode);
        ScriptStarter.variables = new MessageStore(System.getProperty("user.dir") + ScriptStarter.properties.getProperty("script.variables"), groupNode);

        String preprocessorCall = "";

        if (!scriptFile.exists())
            return;

        // Get scripts in the order they appear in
        BufferedReader br = new BufferedReader(new FileReader(scriptFile.getAbsolutePath()));
        String scriptFileName;

        while ((scriptFileName = br.readLine()) != null) {
            // Only spaces are stripped in the blank test, so "   " is skipped while a line holding
            // just a tab is read as a script name.
            if (scriptFileName.startsWith("//") || scriptFileName.replaceAll(" ", "").equals("")) {
                continue;
            }

            // A block from a "\*" line to a "*//" line lists no scripts.
            if (scriptFileName.startsWith("\\*")) {
                while ((scriptFileName = br.readLine()) != null && !scriptFileName.equals("*//")) {
                    preprocessorCall += scriptFileName;
                }
                continue;
            }

            // Each other line is taken as a script name relative to user.dir and registered with
            // the scripts group in file order.
            TextFile script = new TextFile(scriptFileName, System.getProperty("user.dir"));
            DefaultMutableTreeNode scriptNode = new DefaultMutableTreeNode(script);
            ScriptStarter.scripts.addFile(script);
            groupNode.add(scriptNode);
        }

        br.close();
    }

    public static void addTab(String name, Component content) {
        if (name == null) // a new script whose name prompt was cancelled opens no tab
            return;
        // Icons are chosen by name: "Console" in any case gets the console icon, "my script" gets
        // the file icon, but "Script A" keeps the settings icon because contains is
        // case-sensitive.
        ImageIcon icon = new ImageIcon(EmbeddedIcons.getImage("settings"));

        if (name.equalsIgnoreCase("console")) {
            icon = new ImageIcon(EmbeddedIcons.getImage("console"));
        } else if (name.contains("script")) {
            icon = new ImageIcon(EmbeddedIcons.getImage("file"));
        }

        tabs.addTab(name, icon, content);

        // The new tab is always last, and selecting it brings it to the front; a name already in
        // use adds a second tab rather than reusing the first.
        tabs.setSelectedIndex(tabs.getTabCount() - 1);
    }

    public static void showMessage(String message) {
        JOptionPane.showMessageDialog(MainWindow.frame, message);
    }

    public static void removeSelectedTab() {
        tabs.remove(tabs.getSelectedIndex());
    }

    public static Component getSelectedTabComponent() {
        return tabs.getSelectedComponent();
    }

    /**
     * selRow must lie between 0 and the parent's child count, and the parent's tree node must
     * already be set; setTreeNode links the item so later reorders and removals find its node.
     */
    public static void insertItemNode(Message parent, DataItem item, int selRow) {
        treeModel = (DefaultTreeModel) MainWindow.tree.getModel();
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(item);
        item.setTreeNode(node);
        treeModel.insertNodeInto(node, parent.getTreeNode(), selRow);
    }

    public static void removeNode(DefaultMutableTreeNode subject) {
        treeModel = (DefaultTreeModel) MainWindow.tree.getModel();
        // The root has no parent, and removeNodeFromParent rejects it with an
        // IllegalArgumentException.
        treeModel.removeNodeFromParent(subject);
    }

    public static void addScriptNode(TextFile scriptFile, FileGroup parent) {
        treeModel = (DefaultTreeModel) MainWindow.tree.getModel();
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(scriptFile);
        parent.addFile(scriptFile);
        treeModel.insertNodeInto(node, parent.getTreeNode(), parent.getTreeNode().getChildCount());
    }

    public static void addGroupNode(MessageStore parent, Message group) {
        treeModel = (DefaultTreeModel) MainWindow.tree.getModel();
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(group);
        group.setTreeNode(node);
        // Appended as the store's last child; setTreeNode records the node so insertItemNode and
        // refreshGroupNode can find it for this group.
        treeModel.insertNodeInto(node, parent.getTreeNode(), parent.getTreeNode().getChildCount());
    }

    public static void refreshGroupNode(Message group) {
        DefaultMutableTreeNode node = group.getTreeNode();
        treeModel = (DefaultTreeModel) MainWindow.tree.getModel();

        // Each item's node is pulled out and reinserted at its list index so the tree order
        // matches getItems; for tree [A, B] and items [B, A], i=0 gives [B, A] and i=1 leaves it.
        // Every item's node must already have a parent.
        for (int i = 0; i < group.getItems().size(); i++) {
            treeModel.removeNodeFromParent(group.getItem(i).getTreeNode());
            treeModel.insertNodeInto(group.getItem(i).getTreeNode(), node, i);
        }

        // nodeStructureChanged makes the JTree rebuild this subtree's display after the moves.
        treeModel.nodeStructureChanged(node);
    }

    /**
     * Redraws the whole tree from its model, so edited names show.
     */
    public static void refreshTree() {
        treeModel = (DefaultTreeModel) MainWindow.tree.getModel();
        treeModel.reload();
    }

    public static void addFolderNode(ConnectionList parent, ConnectionConfig connection) {
        treeModel = (DefaultTreeModel) MainWindow.tree.getModel();
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(connection);
        connection.setTreeNode(node);
        // Appended as the list's last child, with the node linked back to the connection through
        // setTreeNode.
        treeModel.insertNodeInto(node, parent.getTreeNode(), parent.getTreeNode().getChildCount());
    }

    public static void showScriptDialog(String[] scriptNames, String connection) {
        RequestWindow dialog = new RequestWindow(scriptNames);
        dialog.setVisible(true);
        dialog.addSendListener(new SubmitAction(dialog, connection));
        dialog.addCloseListener(new CloseDialogAction(dialog));
    }

    /**
     * showInputDialog returns null on cancel. That null is logged and also passed to the script
     * function, which runs only when functionName is non-empty.
     */
    public static String askInput(String prompt, String functionName, String input) {
        String answer = JOptionPane.showInputDialog(MainWindow.frame, prompt);

        // Logging happens only while transmission tracing is on.
        if (Functions.isTransmissionTrace()) {
            Log.logSystem("User input:" + answer);
        }

        if (functionName != null && !functionName.equals("")) {
            ScriptStarter.invokeScriptFunction(functionName, answer, input);
        }

        return answer;
    }

    public static LogConsolePanel getConsole() {
        return console;
    }

    public static void setConsoleStream(PrintStream consoleRef) {
        MainWindow.consoleStream = consoleRef;
    }

    public static void flushConsole() {
        if (MainWindow.consoleStream != null) {
            Log.logSystem("Console flushed ...");
            MainWindow.consoleStream.flush();
        }
    }

    public static void clearConsole() {
        if (MainWindow.consoleStream != null) // headless: output was never redirected
        console.restoreOutput();
    }
}
