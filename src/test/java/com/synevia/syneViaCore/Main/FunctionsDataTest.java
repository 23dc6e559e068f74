package com.synevia.syneViaCore.Main;

import static com.synevia.syneViaCore.Main.Functions.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

import javax.script.ScriptEngineManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.synevia.syneViaCore.connection.ConnectionList;

/** The data helpers, as a script reaches them through Functions. */
class FunctionsDataTest {

	/** Runs r with System.out captured; gives what Log printed. */
	static String logOf(Runnable r) {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			r.run();
		} finally {
			System.setOut(console);
		}
		return out.toString();
	}

	@Test
	void scriptUsesDataHelpers() throws Exception {
		String log = logOf(() -> {
			try {
				Object out = new ScriptEngineManager().getEngineByName("JavaScript").eval(
						"var F = Java.type('com.synevia.syneViaCore.Main.Functions');"
								+ "F.printLine('hello');"
								+ "[F.setBitOn('8000', 2), F.isBitOn(F.getBits('C000'), 2), F.setBitOff('C000', 1),"
								+ " F.getChar('00101010'), F.asciiToHex('123'), F.hexStringToAscii('313233'),"
								+ " F.hexToInteger('07'), F.integerToHex('300'), F.getBase16('255'), F.getBase10('+007'),"
								+ " F.sum('2', '3'), F.match('02%0', '0210'),"
								+ " F.setVal('{\"format\":\"fixed 6\",\"align\":\"right\",\"padding\":\"zeros\"}', '42')].join(' ')");
				assertEquals("C000 true 4000 2A 313233 123 7 012C ff 7 5 true 000042", out);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertTrue(log.matches("(?s)\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d:\\d{3}:hello\\R.*"), log);
	}

	@Test
	void bitmapRules() {
		assertEquals("80001000", setBitOn("8000", 20)); // past the end: 16 bits added
		assertThrows(StringIndexOutOfBoundsException.class, () -> setBitOn("8000", 40));
		assertFalse(isBitOn("0100", 1));
		assertThrows(StringIndexOutOfBoundsException.class, () -> isBitOn("0100", 0));
		assertEquals("1000", getBits("8a")); // lowercase is skipped
		assertEquals("8", getChar("100010")); // a partial group is dropped
		assertEquals("?", getChar("2000"));
	}

	@Test
	void conversionRules() throws Exception {
		assertEquals("disabled", toBCD("12"));
		assertNull(fromBCD("12"));
		assertThrows(NumberFormatException.class, () -> getBase10("1A"));
		assertEquals("-1", hexToInteger("FFFF")); // signed 16 bits
		assertEquals("\u0001A", hexStringToAscii("141")); // odd length: a leading 0
		assertEquals("09310a", asciiToHex("\t1\n")); // two digits for every character
	}

	@Test
	void setValFormatsFixedFields() {
		String f4 = "{\"format\":\"fixed 4\",\"encoding\":";
		assertEquals("AB", setVal(f4 + "\"ascii\"}", "AB")); // left aligned: left short
		assertEquals("AB  ", setVal(f4 + "\"ascii\",\"align\":null}", "AB"));
		assertEquals("  AB", setVal(f4 + "\"ascii\",\"align\":\"right\"}", "AB"));
		assertEquals("ABCD", setVal(f4 + "\"ascii\"}", "ABCDEF"));
		assertEquals("000A", setVal(f4 + "\"hex\",\"padding\":null}", "A"));
		assertEquals("5678", setVal(f4 + "\"bcd\"}", "12345678"));
		assertEquals("0042", setVal(f4 + "\"bcd\"}", "42"));
		assertEquals("ABCDEF", setVal("{\"format\":\"llvar\"}", "ABCDEF"));
	}

	@Test
	void matchSumAndDates() {
		assertTrue(match("*", "anything"));
		assertTrue(match("0*", "0"));
		assertFalse(match("02%0", "0211"));
		assertThrows(NumberFormatException.class, () -> sum("x", "1"));
		assertEquals(LocalDate.parse(getDate("yyyy-MM-dd")), LocalDate.parse(getDate("yyyy-MM-dd", "-1")).plusDays(1));
		assertEquals("", getDate("{"));
		assertEquals("", getDate("yyyy", "x"));
	}

	@Test
	void sleepWaitsOrRefuses() {
		long start = System.nanoTime();
		sleep("1");
		assertTrue(System.nanoTime() - start >= 1_000_000_000L);
		assertTrue(logOf(() -> sleep("x")).contains("sleep function cannot use parameter:x"));
	}

	@Test
	void saveLogWritesUnderUserDir(@TempDir Path dir) throws Exception {
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", dir.toString());
		try {
			saveLog("/logs/run.txt", "first");
			saveLog("/logs/run.txt", "second"); // overwritten
			assertEquals("second", Files.readString(dir.resolve("logs/run.txt")));
			assertThrows(StringIndexOutOfBoundsException.class, () -> saveLog("run.txt", "x"));
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}

	@Test
	void traceSwitchesReachTheTransport() {
		assertTrue(logOf(() -> setAsciiTcpHeader(true)).isEmpty()); // logged only while tracing
		setTransmissionTrace(true);
		setTransmissionTraceCsv(true);
		assertTrue(MessageTransport.transmissionTrace && MessageTransport.transmissionTraceCsv);
		assertTrue(logOf(() -> setAsciiTcpHeader(true)).contains("ASCII headers enabled"));
		setTransmissionTrace(false);
		setTransmissionTraceCsv(false);
		assertFalse(MessageTransport.transmissionTrace || MessageTransport.transmissionTraceCsv);
	}

	@Test
	void updateConnectionReplacesByName(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("connections.txt"),
				"//// comment\nvar in1={\"type\":\"TCP/IP\",\"host\":\"9001\",\"description\":\"127.0.0.1\"};\n");
		ScriptStarter.connections = new ConnectionList(file.toString(), null);
		updateConnection("var in1={\"name\":\"in1\",\"type\":\"TCP/IP\",\"host\":\"9002\"}");
		updateConnection("{\"name\":\"out1\",\"type\":\"file\",\"path\":\"out.txt\"}");
		assertEquals("9002", getConnection("in1").getHost());
		assertTrue(getConnection("out1").isFile());
		assertEquals(2, ScriptStarter.connections.size());
	}
}
