/*
 * Opens the main window once on the project prepared in dir and checks two things. First, what the
 * window shows after the licence step: its title, the script tree, the menus and the tabs. Second,
 * how the simulator starts and stops. Three start attempts without a licence are refused on
 * System.err, yet the Start and Stop buttons still toggle. The simulator is then started behind
 * the licence manager, stopped with the toolbar button, and stopped twice more through Run > Stop
 * and the Console's Stop.
 */
package com.synevia.syneViaCore.gui;

import static com.synevia.syneViaCore.gui.WindowFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.tree.DefaultMutableTreeNode;

import com.synevia.syneViaCore.Main.ScriptStarter;
import com.synevia.syneViaCore.connection.ConnectionConfig;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainWindowTest {

    @TempDir
    static Path dir;

    @BeforeAll
    static void openWindow() throws Exception {
        open(dir);
    }

    @Test
    void windowShowsTreeMenusAndTabsAfterLicence() {
        assertEquals("License DEMO non-commercial - ISO 8583 sample project", MainWindow.frame.getTitle());
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree().getModel().getRoot();
        List<String> nodes = new ArrayList<>();
        for (Object n : Collections.list(root.children())) nodes.add(n.toString());
        assertEquals("Scripts", root.toString());
        assertEquals(List.of("Connections", "Messages", "connections.js", "messages.js", "iso8583_demo.js"), nodes);
        List<String> menus = new ArrayList<>();
        JMenuBar bar = MainWindow.frame.getJMenuBar();
        // getMenu answers null for a menu bar component that is not a JMenu, so such entries are
        // skipped.
        for (int i = 0; i < bar.getMenuCount(); i++) if (bar.getMenu(i) != null) menus.add(bar.getMenu(i).getText());
        assertEquals(List.of("File", "Connections", "Messages", "Run", "Test Data", "Test Reports", "Cards", "Help"), menus);
        assertEquals(3, ((JMenu) find(bar, JMenu.class, "Connections")).getItemCount());
        JTabbedPane tabs = tabs();
        assertEquals("Console", tabs.getTitleAt(1));
        assertEquals("Converter ISO8583 DEMO non-commercial", tabs.getTitleAt(2));
    }

    @Test
    void simulatorStartIsRefusedAndRunsBehindTheLicenceManager() throws Exception {
        JMenu run = find(MainWindow.frame.getJMenuBar(), JMenu.class, "Run");
        PrintStream err = System.err;
        ByteArrayOutputStream refused = new ByteArrayOutputStream();
        // Stderr is captured only around the three start attempts and restored in finally.
        System.setErr(new PrintStream(refused, true));
        try {
            click("Start the simulator");
            click(find(run, JMenuItem.class, "Start"));
            click(find(MainWindow.getConsole(), JButton.class, "Run"));
        } finally {
            System.setErr(err);
        }
        // Splitting with limit -1 keeps trailing empty pieces, so the count is pieces minus one;
        // for example three refusals give four pieces.
        assertEquals(3, refused.toString().split("No licence", -1).length - 1, refused.toString());
        // The buttons toggle even though the start was refused.
        assertTrue(!MainWindow.startButton.isEnabled() && MainWindow.stopButton.isEnabled());
        // No BackgroundTask thread exists after the refusals, so no engine was started.
        assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof BackgroundTask));

        Thread simulator = startSimulator();
        waitFor(() -> MainWindow.getConsole().textArea.getText().contains("Terminal received 0210"), "the engine's output");
        String console = MainWindow.getConsole().textArea.getText();
        assertTrue(console.contains("Engine started reading 'scripts.file'") && console.contains("Host received 0200"), console);
        ConnectionConfig server = ScriptStarter.connections.findByName("ISO_SERVER");
        ConnectionConfig client = ScriptStarter.connections.findByName("ISO_CLIENT");
        assertTrue(server.isRunning() && client.isRunning());
        click("Stop the simulator");
        assertFalse(server.isRunning() || client.isRunning());
        assertTrue(MainWindow.startButton.isEnabled() && !MainWindow.stopButton.isEnabled());
        // Stopping also closed both sockets, not only the running flags.
        assertTrue(server.getSocket().isClosed() && client.getSocket().isClosed());
        simulator.join(5000);
        assertFalse(simulator.isAlive());
        // Run > Stop and the Console's Stop take the same way; with the thread gone they only stop
        // the connections again.
        click(find(run, JMenuItem.class, "Stop"));
        click(find(MainWindow.getConsole(), JButton.class, "Stop"));
        // The toolbar stop and the two that follow each print the line once, so three stops split
        // the text into four pieces.
        waitFor(() -> MainWindow.getConsole().textArea.getText().split("Stopping all connections", -1).length == 4, "three stops");
    }
}
