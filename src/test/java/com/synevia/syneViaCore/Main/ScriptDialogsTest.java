/*
 * Drives the script dialogs through Functions, as a JavaScript engine calls them, against the real
 * main window opened once in dir. The engine is built once per class and defines callbacks that
 * push "name mode" or "value data" strings onto a script array `calls`. calls() drains that array
 * after each action, so an assertion sees only what the dialogs passed on since the last drain.
 * Every test points Functions.scriptingEngine at this engine first, because other test classes put
 * their own engines in that static field.
 */
package com.synevia.syneViaCore.Main;

import static com.synevia.syneViaCore.gui.WindowFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.swing.JComboBox;
import javax.swing.JList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.synevia.syneViaCore.gui.MainWindow;
import com.synevia.syneViaCore.gui.RequestWindow;

class ScriptDialogsTest {

    @TempDir
    static Path dir;
    /**
     * Shared by all tests of the class, so the `calls` array and the callback functions outlive
     * each test; calls() is what keeps one test's records out of the next.
     */
    static ScriptEngine js;

    @BeforeAll
    static void openWindow() throws Exception {
        open(dir);
        js = new ScriptEngineManager().getEngineByName("JavaScript");
        js.eval("var Functions = Java.type('com.synevia.syneViaCore.Main.Functions'); var calls = [];"
                + "function onTransaction(name, mode) { calls.push(name + ' ' + mode); }"
                + "function onInput(value, data) { calls.push(value + ' ' + data); }");
    }

    static String calls() throws Exception {
        // Joins the recorded calls with '|' and empties the array in one eval, so the next call
        // starts fresh; with nothing recorded it gives "".
        return String.valueOf(js.eval("var c = calls.join('|'); calls = []; c"));
    }

    @Test
    void transactionWindowSendsTheChoiceAndCloseStopsTheSimulator() throws Exception {
        Thread simulator = startSimulator();
        simulator.join(20000);
        Functions.scriptingEngine = (Invocable) js;
        js.eval("Functions.showTransactionsMenu(['Purchase', 'Refund'], 'onTransaction')");
        RequestWindow window = null;
        for (Window w : Window.getWindows())
            if (w instanceof RequestWindow && w.isShowing()) window = (RequestWindow) w;
        RequestWindow request = window;
        assertEquals("ISO 8583 sample transactions", request.getTitle());
        // The first Send goes out with the window's initial selection, which records "Purchase
        // RunOne"; the list selection and the combo boxes are then changed on the Swing thread
        // before the second Send.
        click(find(request, javax.swing.JButton.class, "Send"));
        edt(() -> {
            find(request, JList.class, null).setSelectedIndex(1);
            for (JComboBox<?> box : all(request, JComboBox.class, null)) box.setSelectedItem("RunAll");
        });
        click(find(request, javax.swing.JButton.class, "Send"));
        // Two sends give two records joined by '|': first "Purchase RunOne", then "Refund RunAll"
        // from index 1 with every combo box set to RunAll.
        assertEquals("Purchase RunOne|Refund RunAll", calls());

        // Closing the window is checked against a running simulator, so the server has to be up
        // before Close is clicked.
        assertTrue(ScriptStarter.connections.findByName("ISO_SERVER").isRunning());
        click(find(request, javax.swing.JButton.class, "Close"));
        assertFalse(request.isDisplayable());
        assertFalse(ScriptStarter.connections.findByName("ISO_SERVER").isRunning());
        assertFalse(ScriptStarter.connections.findByName("ISO_CLIENT").isRunning());
    }

    @Test
    void popMenuHandsTheInputToTheScriptFunction() throws Exception {
        Functions.scriptingEngine = (Invocable) js;
        // The future completes with the prompt text of the dialog that answer() replies to, here
        // "Card number?"; that prompt is compared only after showPopMenu has returned the typed
        // value.
        CompletableFuture<String> dialog = answer("4000001234567899");
        assertEquals("4000001234567899", js.eval("Functions.showPopMenu('Card number?', 'onInput', 'cards')"));
        assertEquals("Card number?", dialog.get(20, TimeUnit.SECONDS));
        // The typed value and the third argument of showPopMenu reach onInput as (value, data).
        assertEquals("4000001234567899 cards", calls());
    }

    @Test
    void dialogsWithoutOrWithAMissingFunctionCallNothing() throws Exception {
        Functions.scriptingEngine = (Invocable) js;
        CompletableFuture<String> dialog = answer("no function");
        // With an empty function name the dialog still returns the typed input, and no callback
        // runs.
        assertEquals("no function", js.eval("Functions.showPopMenu('Input?', '', 'data')"));
        dialog.get(20, TimeUnit.SECONDS);
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        java.io.PrintStream out = System.out;
        // The missing-function error goes to System.out, so the output is captured here and
        // restored in finally even if a click fails.
        System.setOut(new java.io.PrintStream(log, true));
        try {
            js.eval("Functions.showTransactionsMenu(['Purchase'], 'onMissing')");
            for (Window w : Window.getWindows())
                if (w instanceof RequestWindow && w.isShowing()) {
                    click(find((RequestWindow) w, javax.swing.JButton.class, "Send"));
                    // Each shown RequestWindow is disposed after its Send, so it cannot be found
                    // by the other tests' window search.
                    edt(w::dispose);
                }
        } finally {
            System.setOut(out);
        }
        assertTrue(log.toString().contains("ERROR: Cannot find function to be called:onMissing"), log.toString());
        // Neither dialog recorded anything: an empty function name calls nothing, and a missing
        // one only prints the error.
        assertEquals("", calls());
    }
}
