package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.ScriptStarter;
import com.synevia.syneViaCore.Main.SyneViaRun;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.concurrent.Worker;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Window-test plumbing: opens the sample project's window as SyneViaRun does behind its checks,
 * finds components by class and text, clicks on the event thread and answers modal dialogs.
 * One window per JVM (the program keeps its state in statics).
 */
public final class WindowFixture {

    /** Message of the browser tab's load error dialog, dismissed by open (null if none came). */
    public static String loadError;

    public interface Action { void run() throws Exception; }

    /**
     * Copies the sample project (the working folder) into dir and sets user.dir there, loads its
     * config.properties into ScriptStarter.properties, sets guiDisabled=false, calls
     * MainWindow.main, presses OK on the licence dialog, waits for the frame and dismisses the
     * browser tab's load error dialog.
     */
    public static JFrame open(Path dir) throws Exception {
        return open(dir, () -> { });
    }

    /** As open(dir), running change on the copied project before the window opens. */
    public static JFrame open(Path dir, Action change) throws Exception {
        try (Stream<Path> files = Files.walk(Path.of("").toAbsolutePath())) {
            Path src = Path.of("").toAbsolutePath();
            for (Path p : (Iterable<Path>) files::iterator)
                if (!Files.isDirectory(p)) {
                    Files.createDirectories(dir.resolve(src.relativize(p)).getParent());
                    Files.copy(p, dir.resolve(src.relativize(p)));
                }
        }
        change.run();
        System.setProperty("user.dir", dir.toString());
        ScriptStarter.properties = new Properties();
        try (InputStream in = Files.newInputStream(dir.resolve("config.properties"))) {
            ScriptStarter.properties.load(in);
        }
        SyneViaRun.guiDisabled = false;
        CompletableFuture<String> licence = answer("License DEMO non-commercial", null);
        MainWindow.main(new String[0]);
        licence.get();
        waitFor(() -> MainWindow.frame != null && MainWindow.frame.isShowing(), "the main window");
        // The browser tab's page cannot load here; a "Loading error..." dialog it raises is dismissed.
        BrowserPanel browser = find(MainWindow.frame, BrowserPanel.class, null);
        waitFor(() -> {
            FutureTask<Boolean> done = new FutureTask<>(() -> browser.engine != null
                    && browser.engine.getLoadWorker().getState().ordinal() >= Worker.State.SUCCEEDED.ordinal());
            Platform.runLater(done);
            try { return done.get(5, TimeUnit.SECONDS); } catch (Exception e) { return false; }
        }, "the browser page");
        sleep(300);
        edt(() -> { });
        for (Window w : Window.getWindows())
            if (w.isShowing() && w instanceof JDialog && "Loading error...".equals(((JDialog) w).getTitle()))
                loadError = answer("Loading error...", null).get();
        return MainWindow.frame;
    }

    /** Runs a on the event dispatch thread and waits for it; its exception is rethrown. */
    public static void edt(Action a) throws Exception {
        Exception[] failed = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try { a.run(); } catch (Exception e) { failed[0] = e; }
        });
        if (failed[0] != null) throw failed[0];
    }

    public static void click(AbstractButton b) throws Exception {
        edt(b::doClick);
    }

    /** Clicks b and answers the modal dialog it raises (see answer); gives the dialog's message. */
    public static String clickAnswering(AbstractButton b, String text) throws Exception {
        CompletableFuture<String> dialog = answer(text);
        click(b);
        return dialog.get(20, TimeUnit.SECONDS);
    }

    /** Clicks the button or menu item of the main window with this text or tooltip. */
    public static void click(String text) throws Exception {
        click(find(MainWindow.frame, AbstractButton.class, text));
    }

    /** First component of the class under root (menus included) whose text or tooltip is text
     * (any when text is null); throws when there is none. */
    public static <T extends Component> T find(Container root, Class<T> type, String text) {
        List<T> found = all(root, type, text);
        if (found.isEmpty()) throw new AssertionError("no " + type.getSimpleName() + " '" + text + "'");
        return found.get(0);
    }

    /** Every such component, in tree order. */
    public static <T extends Component> List<T> all(Component root, Class<T> type, String text) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root) && (text == null || text.equals(textOf(root))
                || root instanceof JComponent && text.equals(((JComponent) root).getToolTipText())))
            found.add(type.cast(root));
        Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents()
                : root instanceof JFrame ? new Component[] {((JFrame) root).getJMenuBar(), ((JFrame) root).getContentPane()}
                : root instanceof Container ? ((Container) root).getComponents() : new Component[0];
        for (Component child : children)
            if (child != null) found.addAll(all(child, type, text));
        return found;
    }

    private static String textOf(Component c) {
        return c instanceof AbstractButton ? ((AbstractButton) c).getText()
                : c instanceof JLabel ? ((JLabel) c).getText() : null;
    }

    public static JTree tree() { return find(MainWindow.frame, JTree.class, null); }

    public static JTabbedPane tabs() { return find(MainWindow.frame, JTabbedPane.class, null); }

    /** The tree node holding the object (or, for a String, whose object prints as it). */
    public static DefaultMutableTreeNode node(Object userObject) {
        Enumeration<?> e = ((DefaultMutableTreeNode) tree().getModel().getRoot()).breadthFirstEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
            if (n.getUserObject() == userObject || userObject instanceof String && userObject.equals(String.valueOf(n.getUserObject())))
                return n;
        }
        return null;
    }

    /** Right-clicks the tree row of the node holding userObject and clicks the popup's item. */
    public static void popup(Object userObject, String item) throws Exception {
        edt(() -> {
            JTree t = tree();
            TreePath path = new TreePath(node(userObject).getPath());
            t.makeVisible(path);
            t.scrollPathToVisible(path);
            Rectangle r = t.getPathBounds(path);
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
                    r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
            JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            MenuSelectionManager.defaultManager().clearSelectedPath();
            find(menu, AbstractButton.class, item).doClick();
        });
    }

    /**
     * From another thread, waits up to 20 s for a modal option-pane dialog, types text into its
     * input field (when text is not null) and presses OK; completes with the dialog's message.
     * Start it before the click that raises the dialog.
     */
    public static CompletableFuture<String> answer(String text) {
        return answer(null, text);
    }

    /** As answer(text), for a dialog with this title only (any title when title is null). */
    public static CompletableFuture<String> answer(String title, String text) {
        return answer(title, text, "OK");
    }

    /** As answer(title, text), pressing the button with this label instead of OK. */
    public static CompletableFuture<String> answer(String title, String text, String button) {
        return CompletableFuture.supplyAsync(() -> {
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                for (Window w : Window.getWindows()) {
                    if (!(w instanceof JDialog) || !w.isShowing()
                            || title != null && !title.equals(((JDialog) w).getTitle())) continue;
                    List<JOptionPane> panes = all(w, JOptionPane.class, null);
                    if (panes.isEmpty()) continue;
                    JOptionPane pane = panes.get(0);
                    try {
                        edt(() -> {
                            if (text != null) find(pane, JTextField.class, null).setText(text);
                            List<AbstractButton> ok = all(pane, AbstractButton.class, button);
                            (ok.isEmpty() ? find(pane, AbstractButton.class, null) : ok.get(0)).doClick();
                        });
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    return String.valueOf(pane.getMessage());
                }
                sleep(50);
            }
            throw new IllegalStateException("no dialog came");
        }, r -> { Thread t = new Thread(r); t.setDaemon(true); t.start(); });
    }

    /** Polls the condition up to 20 s. */
    public static void waitFor(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            sleep(50);
        }
    }

    /** Starts the engine in the simulator thread as MainWindow.startSimulator does behind its
     * licence manager (which always refuses here). */
    public static Thread startSimulator() throws Exception {
        Field f = MainWindow.class.getDeclaredField("simulatorThread");
        f.setAccessible(true);
        Thread t = new BackgroundTask();
        f.set(null, t);
        t.start();
        return t;
    }

    private static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new IllegalStateException(e); }
    }
}
