/*
 * Runs the program's entry point with no arguments and checks that it stops at the code check:
 * "Code check failed" is printed, and ScriptStarter.properties still holds the same object as
 * before. The property check relies on reference identity.
 */
package com.synevia.syneViaCore.Main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class SyneViaRunTest {

	@Test
	void startStopsAtTheIntegrityCheck() {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Properties before = ScriptStarter.properties;
		System.setOut(new PrintStream(out, true));
		try {
			SyneViaRun.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		assertTrue(out.toString().contains("Code check failed"), out.toString());
		// Nothing behind the check ran: config.properties was not loaded.
		assertTrue(ScriptStarter.properties == before);
	}
}
