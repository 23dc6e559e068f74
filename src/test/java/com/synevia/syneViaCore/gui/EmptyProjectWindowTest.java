/*
 * Opens the main window on a project from which scripts.txt and the whole test_data folder, with
 * its one card file, are removed first. It checks that the window still opens with its title, a
 * tree showing only the Connections and Messages nodes, and a Test Data menu with one item. It
 * also checks that test_data exists again once the window is up.
 */
package com.synevia.syneViaCore.gui;

import static com.synevia.syneViaCore.gui.WindowFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The main window on a fresh project: no scripts file and no test_data folder. */
class EmptyProjectWindowTest {

    @TempDir
    static Path dir;

    @BeforeAll
    static void openWindow() throws Exception {
        // The lambda removes the file before the folder, because Files.delete does not remove a
        // folder that is not empty.
        open(dir, () -> {
            Files.delete(dir.resolve("scripts.txt"));
            Files.delete(dir.resolve("test_data/ISO8583_Card.csv"));
            Files.delete(dir.resolve("test_data"));
        });
    }

    @Test
    void windowOpensWithNoScriptsAndAnEmptyTestDataMenu() {
        assertEquals("Empty Project", MainWindow.frame.getTitle());
        List<String> nodes = new ArrayList<>();
        for (Object n : Collections.list(((DefaultMutableTreeNode) tree().getModel().getRoot()).children())) nodes.add(n.toString());
        assertEquals(List.of("Connections", "Messages"), nodes);
        assertEquals(1, find(MainWindow.frame.getJMenuBar(), JMenu.class, "Test Data").getItemCount());
        // The folder deleted above exists again, so opening the window recreated it.
        assertTrue(Files.isDirectory(dir.resolve("test_data")));
    }
}
