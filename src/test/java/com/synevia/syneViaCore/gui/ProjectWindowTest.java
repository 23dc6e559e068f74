/*
 * Opens the window on a sample-project copy whose scripts.txt gets a block comment before
 * iso8583_demo.js, then exercises the rest of the window. That covers script editor tabs, the
 * three Save to Disk controls, the card browser and the Test Data and Test Reports menus. Several
 * tests overwrite project files to check what saving writes or loading tolerates, then restore
 * them in finally blocks because the folder and window are shared. stderrOf captures System.err to
 * assert on logged exceptions. numbered paints the line-number header into an image to see where
 * numbers are drawn.
 */
package com.synevia.syneViaCore.gui;

import static com.synevia.syneViaCore.gui.WindowFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.text.Element;
import javax.swing.tree.DefaultMutableTreeNode;

import com.synevia.syneViaCore.Main.ScriptStarter;
import com.synevia.syneViaCore.connection.ConnectionList;
import com.synevia.syneViaCore.connection.Message;
import com.synevia.syneViaCore.connection.MessageStore;
import com.synevia.syneViaCore.connection.TextFile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Scripts, Save to Disk, Cards, Test Data and Test Reports on a copy of the sample
 * whose scripts.txt holds a block comment. */
class ProjectWindowTest {

    /**
     * One folder for the class, since the window is opened once.
     */
    @TempDir
    static Path dir;

    @BeforeAll
    static void openWindow() throws Exception {
        open(dir, () -> Files.writeString(dir.resolve("scripts.txt"), Files.readString(dir.resolve("scripts.txt"))
                .replace("iso8583_demo.js", "\\*\nretired.js\n*//\niso8583_demo.js")));
    }

    @Test
    void aBlockCommentInTheScriptsFileListsNoScript() {
        // The first five root children are the two group nodes and then the scripts in file order;
        // retired.js must not be among them.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree().getModel().getRoot();
        List<String> nodes = new ArrayList<>();
        for (int i = 0; i < 5; i++) nodes.add(root.getChildAt(i).toString());
        assertEquals(List.of("Connections", "Messages", "connections.js", "messages.js", "iso8583_demo.js"), nodes);
    }

    @Test
    void scriptsAreEditedAndAddedWithLineNumbersAndCaretPosition() throws Exception {
        popup("iso8583_demo.js", "Edit");
        ScriptPanel edit = (ScriptPanel) tabs().getSelectedComponent();
        assertEquals("iso8583_demo.js", tabs().getTitleAt(tabs().getSelectedIndex()));
        assertEquals(edit.script.getContent(), edit.textPane.getText());
        // validate lays the frame out again so the row header matches the new text before it is
        // painted.
        edt(() -> { edit.textPane.setText("var a = 1;\nvar bc;\n"); MainWindow.frame.validate(); });
        edt(() -> edit.textPane.setCaretPosition(0));
        assertEquals("Pos:1:1", edit.positionLabel.getText());
        edt(() -> edit.textPane.setCaretPosition(15));
        assertEquals("Pos:2:5", edit.positionLabel.getText());
        // One number beside each line (the empty one after the last newline too), none below.
        assertEquals(List.of(true, true, true, false), numbered(edit));
        // Appending "sum();\n" at the end leaves the caret on the new empty fourth line, column 1,
        // and adds a fourth numbered row.
        edt(() -> edit.textPane.setCaretPosition(edit.textPane.getDocument().getLength()));
        edt(() -> edit.textPane.replaceSelection("sum();\n"));
        assertEquals("Pos:4:1", edit.positionLabel.getText());
        assertEquals(List.of(true, true, true, true, false), numbered(edit));
        // Save stores the text in the script object and closes the tab; the file only changes with
        // Save to Disk below.
        click(find(edit, JButton.class, "Save"));
        assertEquals("var a = 1;\nvar bc;\nsum();\n", edit.script.getContent());
        assertEquals(-1, tabs().indexOfComponent(edit));

        // The Add Script input dialog is modal, so the answering thread is started first; it types
        // the name, presses OK and yields the prompt "Script Name:".
        CompletableFuture<String> name = answer("Script", "added.js");
        popup(ScriptStarter.scripts, "Add Script");
        assertEquals("Script Name:", name.get());
        ScriptPanel add = (ScriptPanel) tabs().getSelectedComponent();
        assertEquals("added.js", tabs().getTitleAt(tabs().getSelectedIndex()));
        assertNotNull(node("added.js"));
        edt(() -> add.textPane.setText("printLine('added');\n"));
        click(find(add, JButton.class, "Save"));
        click("Save to Disk");
        assertEquals("printLine('added');\n", Files.readString(dir.resolve("added.js")));
        assertEquals("var a = 1;\nvar bc;\nsum();\n", Files.readString(dir.resolve("iso8583_demo.js")));
    }

    @Test
    void aCancelledOrEmptyScriptNameAddsNoScriptAndOpensNoTab() throws Exception {
        // Counts are taken first so the cancelled and empty names can be shown to add neither a
        // tab nor a script node.
        int tabCount = tabs().getTabCount(), scripts = node(ScriptStarter.scripts).getChildCount();
        CompletableFuture<String> cancelled = answer("Script", null, "Cancel");
        popup(ScriptStarter.scripts, "Add Script");
        cancelled.get();
        CompletableFuture<String> empty = answer("Script", "");
        popup(ScriptStarter.scripts, "Add Script");
        empty.get();
        assertEquals(tabCount, tabs().getTabCount());
        assertEquals(scripts, node(ScriptStarter.scripts).getChildCount());
        // With messages.js emptied, Save to Disk must write it again without logging anything.
        Files.writeString(dir.resolve("messages.js"), "");
        assertEquals("", stderrOf(() -> click("Save to Disk")));
        assertNotEquals("", Files.readString(dir.resolve("messages.js")));
    }

    @Test
    void cancelClosesTheScriptEditorWithoutSaving() throws Exception {
        popup("messages.js", "Edit");
        ScriptPanel edit = (ScriptPanel) tabs().getSelectedComponent();
        // Cancel must leave the script object's content as it was before the edit.
        String content = edit.script.getContent();
        edt(() -> edit.textPane.setText("changed\n"));
        click(find(edit, JButton.class, "Cancel"));
        assertEquals(content, edit.script.getContent());
        assertEquals(-1, tabs().indexOfComponent(edit));
    }

    @Test
    void saveToDiskWritesTheProjectThatTheLoadersReadAgain() throws Exception {
        // The File menu item, the Run menu item and the toolbar button (matched by its tooltip).
        // Each pass empties the files, saves, and reloads them with the program's own loaders.
        List<AbstractButton> saves = List.of(find(menu("File"), JMenuItem.class, "Save to Disk"),
                find(menu("Run"), JMenuItem.class, "Save to Disk"), find(MainWindow.frame, JButton.class, "Save the project to Disk"));
        TextFile demo = (TextFile) node("iso8583_demo.js").getUserObject();
        for (AbstractButton save : saves) {
            for (String f : List.of("connections.js", "messages.js", "iso8583_demo.js"))
                Files.writeString(dir.resolve(f), "");
            click(save);
            ConnectionList connections = new ConnectionList(dir + "/connections.js", null);
            assertEquals(3, connections.size());
            for (int i = 0; i < 3; i++)
                assertEquals(ScriptStarter.connections.get(i).toJson(), connections.get(i).toJson());
            assertEquals(demo.getContent(), new TextFile("iso8583_demo.js", dir.toString()).getContent());
        }
        // The store keeps every message it ever read: the window's ISO_0200 and the one read again.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        // The store adds its messages under the first child of the given root.
        new MessageStore(dir + "/messages.js", root);
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < root.getChildAt(0).getChildCount(); i++)
            messages.add(((Message) ((DefaultMutableTreeNode) root.getChildAt(0).getChildAt(i)).getUserObject()).toText());
        // Two entries with identical text; the saved ISO_0200 still carries F39_ResponseCode.
        assertEquals(2, messages.size());
        assertEquals(messages.get(0), messages.get(1));
        assertTrue(messages.get(1).contains("F39_ResponseCode"), messages.get(1));
    }

    @Test
    void saveStopsAtTheFirstScriptItCannotWrite() throws Exception {
        // connections.js is the first script of scripts.txt: with a folder in its place nothing is saved.
        Path connections = dir.resolve("connections.js");
        // The original text is kept so finally can restore it. Swapping the file for a folder
        // makes its write fail.
        String text = Files.readString(connections);
        Files.delete(connections);
        Files.createDirectory(connections);
        Files.writeString(dir.resolve("messages.js"), "");
        try {
            // Any dialog title; the failure is shown in a dialog as well as logged.
            CompletableFuture<String> shown = answer(null);
            String err = stderrOf(() -> click("Save to Disk"));
            assertTrue(err.contains("FileNotFoundException"), err);
            assertTrue(shown.get().startsWith("The project could not be saved to disk: java.io.FileNotFoundException"), shown.get());
            // messages.js staying empty shows the save stopped before it.
            assertEquals("", Files.readString(dir.resolve("messages.js")));
        } finally {
            Files.delete(connections);
            Files.writeString(connections, text);
            // Restores the file and saves once more so later tests see a complete project.
            click("Save to Disk");
        }
    }

    @Test
    void browseCardsListsTheCardsOfTheTestDataFile() throws Exception {
        // Cards tab lists the sample CSV's IDs in a combo box.
        click("Browse Cards");
        CardDataPanel cards = (CardDataPanel) tabs().getSelectedComponent();
        assertEquals("Cards", tabs().getTitleAt(tabs().getSelectedIndex()));
        assertEquals(List.of("CARD001", "CARD002"), cardIds(cards));
        click(find(cards, JButton.class, "Cancel"));
        assertEquals(-1, tabs().indexOfComponent(cards));
    }

    @Test
    void cardIdsAreTheFirstColumnAndAnEmptyOrMissingFileListsNone() throws Exception {
        Path csv = dir.resolve("test_data/ISO8583_Card.csv");
        String sample = Files.readString(csv);
        try {
            // Each line yields the text before its first comma, or the whole line if it has none.
            // "NOCOMMA", "" and "CARD9,4000" give "NOCOMMA", "" and "CARD9".
            Files.writeString(csv, "NOCOMMA\n\nCARD9,4000\n");
            click("Browse Cards");
            assertEquals(List.of("NOCOMMA", "", "CARD9"), cardIds((CardDataPanel) tabs().getSelectedComponent()));
            Files.writeString(csv, "");
            click("Browse Cards");
            assertEquals(List.of(), cardIds((CardDataPanel) tabs().getSelectedComponent()));
            // A missing file is logged as FileNotFoundException, but a Cards tab still opens with
            // no IDs.
            Files.delete(csv);
            assertTrue(stderrOf(() -> click("Browse Cards")).contains("FileNotFoundException"));
            assertEquals("Cards", tabs().getTitleAt(tabs().getSelectedIndex()));
            assertEquals(List.of(), cardIds((CardDataPanel) tabs().getSelectedComponent()));
        } finally {
            Files.writeString(csv, sample);
        }
    }

    @Test
    void testDataAndReportsMenusHandTheirFilesToExplorer() throws Exception {
        JMenu data = menu("Test Data"), reports = menu("Test Reports");
        // Test Data lists Open Folder then its files; Test Reports starts with Refresh List.
        assertEquals(List.of("Open Folder", "ISO8583_Card.csv"), texts(data));
        assertEquals("Refresh List", texts(reports).get(0));
        assertTrue(texts(reports).contains("sample_report.txt"));
        // The folders are read from the RecentFilesMenuAction behind Refresh List.
        MainWindow owner = ((RecentFilesMenuAction) find(reports, JMenuItem.class, "Refresh List").getActionListeners()[0]).owner;
        // Each runs "explorer.exe /select,<folder><name>" (Open Folder "explorer.exe <folder>") with
        // the folder's "//" turned into "\"; stubs/explorer.exe is on the tests' PATH.
        String err = stderrOf(() -> {
            click(find(data, JMenuItem.class, "ISO8583_Card.csv"));
            click(find(data, JMenuItem.class, "Open Folder"));
            click(find(reports, JMenuItem.class, "sample_report.txt"));
        });
        // Nothing on stderr means each of the three launches went through.
        assertEquals("", err);
        assertEquals(dir + "\\test_data\\", owner.dataDir);
        assertEquals(dir + "\\reports\\", owner.reportsDir);
    }

    @Test
    void refreshListRelistsTheReportsFolder() throws Exception {
        // After the refresh, .html and .csv files are listed and .log is not. The set ignores
        // order, so Refresh List's first place is checked apart.
        for (String f : List.of("run1.html", "run1.csv", "run1.log"))
            Files.writeString(dir.resolve("reports").resolve(f), "x");
        JMenu reports = menu("Test Reports");
        click(find(reports, JMenuItem.class, "Refresh List"));
        assertEquals(Set.of("Refresh List", "sample_report.txt", "run1.html", "run1.csv"), Set.copyOf(texts(reports)));
        assertEquals("Refresh List", texts(reports).get(0));
        assertEquals("", stderrOf(() -> click(find(reports, JMenuItem.class, "run1.html"))));
    }

    private static JMenu menu(String name) {
        return find(MainWindow.frame.getJMenuBar(), JMenu.class, name);
    }

    /**
     * Texts of the menu's items in order; every menu component is cast to JMenuItem.
     */
    private static List<String> texts(JMenu menu) {
        List<String> texts = new ArrayList<>();
        for (Component c : menu.getMenuComponents()) texts.add(((JMenuItem) c).getText());
        return texts;
    }

    /**
     * Takes the last JComboBox among the panel's direct children.
     */
    private static List<Object> cardIds(CardDataPanel cards) {
        JComboBox<?> ids = null;
        for (Component c : cards.getComponents()) if (c instanceof JComboBox) ids = (JComboBox<?>) c;
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < ids.getItemCount(); i++) items.add(ids.getItemAt(i));
        return items;
    }

    /**
     * System.err is swapped for an in-memory stream and restored in finally, even when the action
     * throws; the captured text is returned.
     */
    private static String stderrOf(Action a) throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            a.run();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    /** For each text line and the line-high band below the last: does the row header draw there? */
    private static List<Boolean> numbered(ScriptPanel panel) throws Exception {
        // An empty event-thread task lets events already queued by earlier changes run before
        // painting.
        edt(() -> { });
        List<Boolean> drawn = new ArrayList<>();
        edt(() -> {
            Component header = ((JScrollPane) panel.getComponent(1)).getRowHeader().getView();
            assertTrue(header instanceof LineNumberRowHeader);
            // Forty extra pixels of height give room for the band below the last line.
            header.setSize(header.getPreferredSize().width, header.getPreferredSize().height + 40);
            BufferedImage image = new BufferedImage(header.getWidth(), header.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setClip(0, 0, header.getWidth(), header.getHeight());
            header.paint(g);
            // The top-left pixel is taken as the background colour.
            int background = image.getRGB(0, 0);
            Element root = panel.textPane.getDocument().getDefaultRootElement();
            Rectangle2D line = null;
            // One pass more than the line count. The extra band starts at the last line's bottom
            // and is one line high, so a number drawn below the text is caught too.
            for (int i = 0; i <= root.getElementCount(); i++) {
                line = i < root.getElementCount() ? panel.textPane.modelToView2D(root.getElement(i).getStartOffset())
                        : new Rectangle2D.Double(0, line.getMaxY(), 1, line.getHeight());
                boolean ink = false;
                // A band counts as numbered if any pixel in it differs from the background.
                for (int y = (int) line.getY(); y < line.getMaxY(); y++)
                    for (int x = 0; x < image.getWidth(); x++) ink |= image.getRGB(x, y) != background;
                drawn.add(ink);
            }
        });
        return drawn;
    }
}
