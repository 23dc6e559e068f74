/*
 * Drives a file connection the way a script does: each test writes a data file and a connections
 * list into a temp directory, puts a new ConnectionList in the static ScriptStarter.connections,
 * then calls Functions and checks both the returned values and the file contents. The static list
 * is shared, so each test replaces it before calling Functions.
 */
package com.synevia.syneViaCore.Main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.synevia.syneViaCore.connection.ConnectionList;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A file connection used through Functions as a script uses it. */
class FileConnectionTest {

	static final String FILE = "{\"name\":\"FILE\",\"type\":\"file\"}";
	/**
	 * Two fields, a fixed 4-character MTI and an llvar F2; packing gives "0200", then the length
	 * "16", then the 16 digits, which is the line send is expected to write.
	 */
	static final String LAYOUT = "{\"MTI\":{\"format\":\"fixed 4\",\"length\":0,\"content\":\"0200\"},"
			+ "\"F2\":{\"format\":\"llvar ascii\",\"length\":0,\"content\":\"4000001234567899\"}}";

	/**
	 * Needs unpacked JSON from receive; a null result would fail here instead of in an assertion.
	 */
	static String mti(String unpacked) {
		return JsonParser.parseString(unpacked).getAsJsonObject().getAsJsonObject("MTI").get("content").getAsString();
	}

	@Test
	void sendAppendsReceiveReadsResetRewindsClearEmpties(@TempDir Path dir) throws Exception {
		Path data = Files.writeString(dir.resolve("data.txt"), "0100164000001234567899\n");
		Path list = Files.writeString(dir.resolve("connections.js"), "var FILE={\"type\":\"file\",\"path\":\"" + data + "\"};\n"
				+ "var NEW={\"type\":\"file\",\"path\":\"" + dir.resolve("new.txt") + "\"};\n");
		ScriptStarter.connections = new ConnectionList(list.toString(), null);
		assertTrue(Files.exists(dir.resolve("new.txt"))); // a missing file is created empty

		assertEquals("0100", mti(Functions.receive(LAYOUT, FILE, false)));
		assertEquals(HexCodec.stringToHex("0200164000001234567899"), Functions.send(LAYOUT, FILE));
		assertEquals("0100164000001234567899\n0200164000001234567899\n", Files.readString(data));
		assertNull(Functions.receive(LAYOUT, FILE, false)); // only the lines loaded at start are read

		// Rewinds to the first loaded line, so the 0100 message is read again.
		Functions.resetChannel(FILE);
		assertEquals("0100", mti(Functions.receive(LAYOUT, FILE, false)));

		Functions.clearFile(FILE);
		assertEquals("", Files.readString(data));
		assertNull(Functions.receive(LAYOUT, FILE, false));

		// An unknown connection name gives an error string rather than an exception.
		assertEquals("ERROR: connection not loaded properly:NONE", Functions.receive(LAYOUT, "{\"name\":\"NONE\"}", false));
	}

	@Test
	void savedConnectionReloadsWithItsPathAndValues(@TempDir Path dir) throws Exception {
		Path data = Files.writeString(dir.resolve("in-01.txt"), "0100164000001234567899\n");
		Path list = Files.writeString(dir.resolve("connections.js"), "var FILE={\"type\":\"file\",\"path\":\"" + data
				+ "\",\"comment\":\"requests; one a line\"};\n");
		// Saving and then building a new list stands in for a restart; the semicolon in the
		// comment checks that such a value is saved and loaded back whole.
		new ConnectionList(list.toString(), null).saveToFile(list.toString()); // Save to Disk, then the next start
		ScriptStarter.connections = new ConnectionList(list.toString(), null);

		assertEquals(data.toString(), ScriptStarter.connections.findByName("FILE").getPath());
		assertEquals("requests; one a line", ScriptStarter.connections.findByName("FILE").getComment());
		assertEquals("0100", mti(Functions.receive(LAYOUT, FILE, false)));
	}
}
