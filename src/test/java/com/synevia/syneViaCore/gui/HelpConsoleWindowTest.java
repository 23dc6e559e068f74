/*
 * Exercises the Help menu, the embedded browser tab, the Console tab, Exit and the logo button of
 * one main window opened in dir. The Help pages point at hosts that cannot load, so each click is
 * expected to raise a loading-error dialog, which answer() captures. The browser is read through
 * the JavaFX thread, and the console test needs the simulator's output. Exit and the logo run
 * under a security manager that refuses ending the JVM and starting a program, so the test can see
 * each attempt without it taking effect.
 */
package com.synevia.syneViaCore.gui;

import static com.synevia.syneViaCore.gui.WindowFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Desktop;
import java.awt.print.PrinterJob;
import java.nio.file.Path;
import java.security.Permission;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.concurrent.Worker;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import com.synevia.syneViaCore.Main.ScriptStarter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Help menu and browser tab (its back button too), Console tab, Exit and the logo button. */
class HelpConsoleWindowTest {

    @TempDir
    static Path dir;

    @BeforeAll
    static void openWindow() throws Exception {
        open(dir);
    }

    @Test
    void helpMenuSendsTheBrowserTabToTheVendorPagesWhichFailToLoad() throws Exception {
        BrowserPanel browser = find(MainWindow.frame, BrowserPanel.class, null);
        assertEquals(browser, tabs().getComponentAt(tabs().indexOfTab("Converter ISO8583 DEMO non-commercial")));
        // The same product and licence query is appended to every help URL, whatever the host.
        String query = "/index.php?product=Converter%20ISO8583&license=DEMO%20non-commercial";
        // The page the tab opens with could not load either: open() answered its error dialog.
        assertNotNull(loadError, "no load error dialog for the first page");
        assertTrue(loadError.startsWith("https://vendor.example/start" + query + "\n"), loadError);
        JMenu help = find(MainWindow.frame.getJMenuBar(), JMenu.class, "Help");
        for (String[] item : new String[][] {{"License", "license"}, {"Help", "help"}, {"Get Started", "start"}}) {
            String url = "https://acme.example/" + item[1] + query;
            CompletableFuture<String> error = answer("Loading error...", null);
            click(find(help.getPopupMenu(), JMenuItem.class, item[0]));
            String message = error.get(30, TimeUnit.SECONDS);
            // The error message is the URL, a newline and at least one more character of
            // explanation.
            assertTrue(message.startsWith(url + "\n") && message.length() > url.length() + 1, message);
            // The address field is updated even though loading failed.
            waitFor(() -> url.equals(browser.addressField.getText()), url + " in the address field");
        }
    }

    /** The browser's address once its page has loaded (null while loading or failed). */
    static String loaded(BrowserPanel browser) throws Exception {
        // WebEngine state may only be read on the JavaFX thread, so the read runs there through
        // runLater and this thread waits up to 5 s for it.
        FutureTask<String> location = new FutureTask<>(() -> browser.engine.getLoadWorker().getState()
                == Worker.State.SUCCEEDED ? browser.engine.getLocation() : null);
        Platform.runLater(location);
        return location.get(5, TimeUnit.SECONDS);
    }

    @Test
    void backStepsThroughTheBrowserHistory() throws Exception {
        BrowserPanel browser = find(MainWindow.frame, BrowserPanel.class, null);
        // Local files in the project folder as file URIs, so each of them can load.
        String[] pages = Stream.of("help.txt", "scripts.txt", "reports/sample_report.txt")
                .map(f -> dir.resolve(f).toUri().toString()).toArray(String[]::new);
        for (String page : pages) {
            browser.navigate(page);
            // assertDoesNotThrow turns loaded's checked exceptions into a plain value for the
            // waitFor condition.
            waitFor(() -> page.equals(assertDoesNotThrow(() -> loaded(browser))), page);
        }
        // Two presses of "<" go back from the third page to the second, then to the first.
        for (String page : new String[] {pages[1], pages[0]}) {
            click(find(browser, JButton.class, "<"));
            waitFor(() -> page.equals(assertDoesNotThrow(() -> loaded(browser))), page + " after back");
        }
    }

    @Test
    void consoleShowsTheEngineOutputAndItsButtonsWork() throws Exception {
        LogConsolePanel console = MainWindow.getConsole();
        startSimulator();
        // Waits for STAN 000002's reply, so the simulator has printed up to that reply before
        // Clear.
        waitFor(() -> console.textArea.getText().contains("Terminal received 0210 STAN 000002"), "the engine's output, to its last reply");
        click(find(console, JButton.class, "Clear"));
        assertEquals("", console.textArea.getText());
        // Cleared, the area still takes the output: here Stop's.
        click(find(console, JButton.class, "Stop"));
        waitFor(() -> console.textArea.getText().contains("Stopping all connections"), "output after Clear");
        assertFalse(ScriptStarter.connections.findByName("ISO_SERVER").isRunning());
        int size = console.textArea.getFont().getSize();
        click(find(console, JButton.class, "+"));
        // Each "+" adds 2 points and each "-" takes 2 away, so one "+" and two "-" leave the font
        // 2 below its start size.
        assertEquals(size + 2, console.textArea.getFont().getSize());
        click(find(console, JButton.class, "-"));
        click(find(console, JButton.class, "-"));
        assertEquals(size - 2, console.textArea.getFont().getSize());
        // With no printer, Print says so in a dialog and prints nothing (a printer would bring the
        // print dialog, which this test leaves out).
        if (PrinterJob.lookupPrintServices().length == 0) {
            CompletableFuture<String> noPrinter = answer(null);
            click(find(console, JButton.class, "Print"));
            assertEquals("No print service found.", noPrinter.get());
        }
        edt(() -> tabs().setSelectedComponent(console));
        click(find(console, JButton.class, "Close"));
        assertEquals(-1, tabs().indexOfComponent(console));
    }

    @Test
    @SuppressWarnings("removal")
    void exitEndsTheJvmAndTheLogoOpensTheDesktopBrowser() throws Exception {
        // A security manager refuses, and so shows, what the two would do: end the JVM, start a program.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
                // Refuses only ending the JVM and "execute" permissions; every other check passes,
                // including the setSecurityManager(null) in finally.
                if (p.getName().startsWith("exitVM") || "execute".equals(p.getActions()))
                    throw new SecurityException(p.getName());
            }
        });
        try {
            // The refused permission is exitVM.0, so Exit asked for exit status 0.
            assertEquals("exitVM.0", assertThrows(SecurityException.class, () -> click("Exit")).getMessage());
            AbstractButton logo = find(MainWindow.frame, AbstractButton.class, "http://acme.example/");
            if (Desktop.isDesktopSupported()) {
                SecurityException browse = assertThrows(SecurityException.class, () -> click(logo));
                // The refusal came from within Desktop.browse, so the logo click went as far as
                // opening the desktop browser.
                assertTrue(Arrays.stream(browse.getStackTrace()).anyMatch(e -> e.toString().contains("Desktop.browse")));
            } else {
                click(logo);
            }
        } finally {
            System.setSecurityManager(null);
        }
        // Both actions were refused, so the window is still up afterwards.
        assertTrue(MainWindow.frame.isShowing());
    }
}
