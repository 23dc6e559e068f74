/*
 * Checks the headless startup by rebuilding the state SyneViaRun sets up after its checks:
 * properties loaded from config.properties, the GUI turned off, and stdout and stderr captured
 * into one buffer. Each test starts a StartupThread through run, which waits with time limits
 * until an awaited line shows up, and then asserts on the captured log. The first test runs the
 * sample project from the working directory and stops its connections afterwards. The second
 * points user.dir at a temporary directory with its own scripts.txt and checks how a script error
 * is reported. restore puts the streams and user.dir back after each test.
 */
package com.synevia.syneViaCore.Main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The headless run, started as SyneViaRun starts it after its checks. */
class HeadlessRunTest {

	/**
	 * The original streams and user.dir are kept here so restore can put them back, since tests
	 * redirect both streams and may change user.dir.
	 */
	PrintStream console = System.out, errors = System.err;
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	String userDir = System.getProperty("user.dir");

	@BeforeEach
	void behindTheChecks() throws Exception {
		// A fresh Properties object each time keeps values set by one test from reaching the next.
		ScriptStarter.properties = new Properties();
		try (FileInputStream config = new FileInputStream("config.properties")) {
			ScriptStarter.properties.load(config);
		}
		SyneViaRun.guiDisabled = true;
		// Both streams share one autoflushing PrintStream, so error and normal lines appear in out
		// in the order they were written, and each println reaches out before run polls it.
		PrintStream both = new PrintStream(out, true);
		System.setOut(both);
		System.setErr(both);
	}

	@AfterEach
	void restore() {
		System.setOut(console);
		System.setErr(errors);
		System.setProperty("user.dir", userDir);
	}

	/** Runs the headless thread and waits, bounded, until the output holds the text. */
	String run(String awaited) throws Exception {
		Thread thread = new StartupThread();
		thread.start();
		// join waits up to 10 s for the thread to finish. The loop below then polls every 50 ms
		// for up to another 10 s, because the awaited line can be printed after the thread has
		// ended.
		thread.join(10000);
		for (long end = System.currentTimeMillis() + 10000; !out.toString().contains(awaited) && System.currentTimeMillis() < end;)
			Thread.sleep(50);
		// The buffer is returned even if the awaited text never showed up, so the assertions print
		// the whole log as their failure message.
		return out.toString();
	}

	@Test
	void sampleProjectSendsARequestAndGetsTheResponse() throws Exception {
		String log;
		try {
			log = run("Terminal received 0210 STAN 000002 response code 00");
		} finally {
			// This runs in finally, so the connections the sample project opened are stopped even
			// when run throws.
			ScriptStarter.stopConnections();
		}
		assertEquals(3, ScriptStarter.connections.size());
		// Checks that connections.js, messages.js and iso8583_demo.js are loaded in that order.
		assertTrue(log.indexOf("Loading file:connections.js") < log.indexOf("Loading file:messages.js")
				&& log.indexOf("Loading file:messages.js") < log.indexOf("Loading file:iso8583_demo.js"), log);
		assertTrue(log.contains("Host received 0200 STAN 000001 PAN 4000001234567899 amount 000000001000"), log);
		assertTrue(log.contains("Terminal received 0210 STAN 000001 response code 00"), log);
		assertTrue(log.contains("Terminal received 0210 STAN 000002 response code 00"), log);
	}

	@Test
	void aFailingScriptIsReportedByNameAndStopsTheList(@TempDir Path dir) throws Exception {
		Files.copy(Path.of("connections.js"), dir.resolve("connections.js"));
		Files.copy(Path.of("messages.js"), dir.resolve("messages.js"));
		Path first = Files.writeString(dir.resolve("first.js"), "print('first ran');");
		Path bad = Files.writeString(dir.resolve("bad.js"), "print('bad ran');\nvar x = ;");
		Path last = Files.writeString(dir.resolve("last.js"), "print('last ran');");
		// The list has a comment line and a blank line before the three absolute script paths, so
		// the reader has to skip both.
		Files.writeString(dir.resolve("scripts.txt"), "// comment\n\n" + first + "\n" + bad + "\n" + last + "\n");
		// StartupThread then takes scripts.txt and the copied connection and message files from
		// the temporary directory. restore resets user.dir afterwards.
		System.setProperty("user.dir", dir.toString());

		String log = run(" ERROR: An error has occured while interpreting script:" + bad);
		assertTrue(log.contains("first ran"), log);
		// The ":2" suffix is the line of bad.js that holds the syntax error.
		assertTrue(log.contains(" ERROR: An error has occured while interpreting script:" + bad + ":2"), log);
		// Because "bad ran" is missing, bad.js was rejected before any of it ran, and last.js was
		// never started.
		assertFalse(log.contains("bad ran") || log.contains("last ran"), log);
	}
}
