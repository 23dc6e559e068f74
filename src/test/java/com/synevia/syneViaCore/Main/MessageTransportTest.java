package com.synevia.syneViaCore.Main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synevia.syneViaCore.connection.ConnectionList;
import com.synevia.syneViaCore.connection.Message;
import com.synevia.syneViaCore.connection.MessageStore;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Message layouts packed and unpacked as a script does it (Functions.getMessage*). */
class MessageTransportTest {

	/** A file connection packs with no header, a TCP/IP one adds the length header. */
	static final String FILE = "{\"name\":\"FILE\",\"type\":\"file\"}", TCP = "{\"name\":\"TCP\",\"type\":\"TCP/IP\"}";

	@BeforeAll
	static void connections(@TempDir Path dir) throws Exception {
		Path list = dir.resolve("connections.js");
		Files.writeString(list, "var FILE={\"type\":\"file\",\"path\":\"" + dir.resolve("f.txt") + "\"};\n"
				+ "var TCP={\"type\":\"TCP/IP\",\"mode\":\"client\",\"host\":\"1\",\"description\":\"127.0.0.1\"};\n");
		ScriptStarter.connections = new ConnectionList(list.toString(), null);
	}

	@AfterEach
	void binaryHeader() {
		Functions.asciiTcpHeader = false;
	}

	/** One field as the messages file writes it; bit 0 and 1 always go, higher bits follow the bitmap. */
	static String field(String name, String format, String encoding, int bit, String content) {
		return "\"" + name + "\":{\"name\":\"" + name + "\",\"format\":\"" + format + "\",\"encoding\":\"" + encoding
				+ "\",\"length\":" + bit + ",\"type\":\"ISO\",\"content\":\"" + content + "\"}";
	}

	/** Unpacks bytes with the layout, its contents blanked so that every value comes from the bytes. */
	static JsonObject unpack(String layout, byte[] bytes) {
		return JsonParser.parseString(MessageTransport.unpackMessage(layout.replaceAll("\"content\":\"[^\"]*\"", "\"content\":\"\""), bytes)).getAsJsonObject();
	}

	static String content(JsonObject message, String name) {
		return message.getAsJsonObject(name).get("content").getAsString();
	}

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
			"fixed 5|ascii|HELLO|48454C4C4F", "fixed 5|ebcdic|HELLO|C8C5D3D3D6", "fixed 5|hex|HELLO|34383435344334433446",
			"fixed 5|binary|12345|012345", "fixed 5|bcd|12345|012345",
			"llvar ascii|ascii|HELLO|303548454C4C4F", "llvar ebcdic|ebcdic|HELLO|F0F5C8C5D3D3D6",
			"llvar ebcdic|binary|0A1B2C|F0F30A1B2C", "llvar bcd|bcd|12345|05012345", "llvar binary|binary|0A1B2C|030A1B2C",
			"llvar hex|hex|HELLO|0534383435344334433446",
			"lllvar ascii|bcd|12345|303035012345", "lllvar ebcdic|ebcdic|HELLO|F0F0F5C8C5D3D3D6",
			"lllvar bcd|ascii|HELLO|000548454C4C4F", "lllvar bcd|binary|0A1B2C|00030A1B2C",
			"lnvar:3 ascii|ascii|HELLO|30303548454C4C4F", "lnvar4 ascii|binary|0A1B2C|303030330A1B2C",
			"LKV|ascii|HELLO|313548454C4C4F", "delimited ,|ascii|HELLO|48454C4C4F2C",
			"tlv ascii|ascii|05HELLO|303548454C4C4F",
			"bitmap 8|ascii|7020000000000000|37303230303030303030303030303030", "bitmap 8|binary|7020000000000000|7020000000000000",
			"bitmap 8|hex|7020000000000000|3337333033323330333033303330333033303330333033303330333033303330" })
	void eachFormatAndEncodingRoundTrips(String format, String encoding, String value, String wire) {
		String layout = "{" + field("F", format, encoding, 0, value) + "}";
		byte[] bytes = Functions.getMessageBytes(layout, FILE);
		assertEquals(wire, HexCodec.toHexString(bytes));
		// tlv is only unpacked: packing sends the tag as it stands, here with its own length
		assertEquals(format.startsWith("tlv") ? "HELLO" : value, content(unpack(layout, bytes), "F"));
	}

	@Test
	void varAndXmlCarryTheirSubfields() {
		String var = "{\"V\":{\"name\":\"V\",\"format\":\"var\",\"encoding\":\"ascii\",\"length\":0,\"fields\":{"
				+ field("A", "fixed 2", "ascii", 0, "AB") + "," + field("B", "llvar ascii", "ascii", 0, "XYZ") + "}}}";
		byte[] bytes = Functions.getMessageBytes(var, FILE);
		assertEquals("AB03XYZ", new String(bytes));
		JsonObject sub = unpack(var, bytes).getAsJsonObject("V").getAsJsonObject("fields");
		assertEquals("AB", content(sub, "A"));
		assertEquals("XYZ", content(sub, "B"));

		String xml = var.replace("llvar ascii", "fixed 3").replace("\"ISO\"", "\"XML_TAG\"").replace("\"format\":\"var\"", "\"type\":\"XML_TAG\",\"format\":\"var\"");
		bytes = Functions.getMessageBytes(xml, FILE);
		assertEquals("<V><A>AB</A><B>XYZ</B></V>", new String(bytes));
		sub = unpack(xml, bytes).getAsJsonObject("V").getAsJsonObject("fields");
		assertEquals("AB", content(sub, "A"));
		assertEquals("XYZ", content(sub, "B"));

		// the var's length covers its subfields, so C is read after them
		String varThenC = "{" + var.substring(1, var.length() - 1) + "," + field("C", "fixed 2", "ascii", 0, "CD") + "}";
		bytes = Functions.getMessageBytes(varThenC, FILE);
		assertEquals("AB03XYZCD", new String(bytes));
		assertEquals("CD", content(unpack(varThenC, bytes), "C"));

		// an XML-format subfield is read where it stands, after A
		String xmlFormat = var.replace(field("B", "llvar ascii", "ascii", 0, "XYZ"), field("X", "XML", "ascii", 0, "EF").replace("\"ISO\"", "\"XML_TAG\""));
		bytes = Functions.getMessageBytes(xmlFormat, FILE);
		assertEquals("AB<X>EF</X>", new String(bytes));
		assertEquals("EF", content(unpack(xmlFormat, bytes).getAsJsonObject("V").getAsJsonObject("fields"), "X"));
	}

	@Test
	void xmlAfterAnIsoHeaderWithAttributesAndElements() {
		// V has an attribute and two elements, and its element C has only an attribute
		String c = field("C", "var", "ascii", 0, "").replace("\"ISO\"", "\"XML_TAG\"").replace("}", ",\"fields\":{"
				+ field("cur", "fixed 3", "ascii", 0, "EUR").replace("\"ISO\"", "\"XML_ATT\"") + "}}");
		String layout = "{" + field("MTI", "fixed 4", "ascii", 0, "0100") + "," + field("V", "var", "ascii", 0, "").replace("\"ISO\"", "\"XML_TAG\"")
				.replace("}", ",\"fields\":{" + field("id", "fixed 2", "ascii", 0, "42").replace("\"ISO\"", "\"XML_ATT\"") + ","
						+ field("A", "fixed 2", "ascii", 0, "AB").replace("\"ISO\"", "\"XML_TAG\"") + "," + c + "}}") + "}";
		byte[] bytes = Functions.getMessageBytes(layout, FILE);
		assertEquals("0100<V id=\"42\"><A>AB</A><C cur=\"EUR\"></C></V>", new String(bytes));
		JsonObject v = unpack(layout, bytes).getAsJsonObject("V").getAsJsonObject("fields");
		assertEquals("42", content(v, "id"));
		assertEquals("AB", content(v, "A"));
		assertEquals("EUR", content(v.getAsJsonObject("C").getAsJsonObject("fields"), "cur"));
	}

	@Test
	void subfieldsSurviveTheMessagesFileAndSaveToDisk(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("messages.js"), saved = dir.resolve("saved.js");
		Files.writeString(file, "var nested={\n\t" + field("MTI", "fixed 4", "ascii", 0, "0100").replaceFirst("\"MTI\"", "MTI") + ",\n\t"
				+ field("V", "var", "ascii", 0, "").replaceFirst("\"V\"", "V").replace("}", ",fields:{\n\t\t"
				+ field("A", "fixed 2", "ascii", 0, "AB") + ",\n\t\t" + field("B", "llvar ascii", "ascii", 0, "XYZ") + "\n\t}}") + "\n}\n"
				// a parent whose own value holds a closing brace
				+ "var braces={\n\t" + field("P", "var", "ascii", 0, "{x}").replaceFirst("\"P\"", "P").replace("x}\"}", "x}\",fields:{" + field("A", "fixed 2", "ascii", 0, "AB") + "}}") + "\n}\n");
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		new MessageStore(file.toString(), root);
		MessageStore.saveFile(saved.toString());
		new MessageStore(saved.toString(), root);
		// the store keeps every message it read: the two from the file and the two saved and read again
		Message braces = (Message) ((DefaultMutableTreeNode) root.getChildAt(1).getChildAt(3)).getUserObject();
		assertEquals("{x}", braces.getItems().get(0).getTag());
		assertEquals(List.of("A"), List.copyOf(braces.getItems().get(0).getSubFields().keySet()));
		Message message = (Message) ((DefaultMutableTreeNode) root.getChildAt(1).getChildAt(2)).getUserObject();
		assertEquals(List.of("A", "B"), List.copyOf(message.getItems().get(1).getSubFields().keySet()));
		String layout = message.toText();
		byte[] bytes = Functions.getMessageBytes(layout, FILE);
		assertEquals("0100AB03XYZ", new String(bytes));
		JsonObject sub = unpack(layout, bytes).getAsJsonObject("V").getAsJsonObject("fields");
		assertEquals("AB", content(sub, "A"));
		assertEquals("XYZ", content(sub, "B"));
	}

	@Test
	void secondaryBitmapGatesFields65To128() {
		for (String encoding : new String[] { "binary", "ascii", "hex" }) {
			// bit 1: secondary bitmap follows; bit 2 on, bit 3 off, bit 70 on
			String layout = "{" + field("MTI", "fixed 4", "ascii", 0, "0200") + ","
					+ field("BITMAP", "bitmap", encoding, 1, "C0000000000000000400000000000000") + ","
					+ field("F2", "llvar ascii", "ascii", 2, "4000001234567899") + "," + field("F3", "fixed 6", "ascii", 3, "000000")
					+ "," + field("F70", "fixed 3", "ascii", 70, "301") + "}";
			byte[] bytes = Functions.getMessageBytes(layout, FILE);
			int bitmapBytes = encoding.equals("binary") ? 16 : encoding.equals("ascii") ? 32 : 64;
			assertEquals(4 + bitmapBytes + 18 + 3, bytes.length, encoding);
			JsonObject m = unpack(layout, bytes);
			assertEquals("C0000000000000000400000000000000", content(m, "BITMAP"), encoding);
			assertEquals("4000001234567899", content(m, "F2"), encoding);
			assertEquals("", content(m, "F3"), encoding);
			assertEquals("301", content(m, "F70"), encoding);
		}
	}

	@Test
	void bitmapGatingHeadersAndLengthRules() throws Exception {
		// unset bit 3 skips F3; F70 lies past the 64-bit bitmap and ends packing (F4 is dropped too)
		String layout = "{" + field("MTI", "fixed 4", "ascii", 0, "0200") + "," + field("BITMAP", "bitmap", "ascii", 1, "5000000000000000")
				+ "," + field("F2", "llvar ascii", "ascii", 2, "41") + "," + field("F3", "fixed 6", "ascii", 3, "000000") + ","
				+ field("F4", "fixed 2", "ascii", 4, "42") + "," + field("F70", "fixed 3", "ascii", 70, "301") + ","
				+ field("F5", "fixed 1", "ascii", 5, "X") + "}";
		String body = "0200" + "5000000000000000" + "0241" + "42";
		assertEquals(body, Functions.getMessageAscii(layout, FILE));
		JsonObject m = unpack(layout, body.getBytes());
		assertEquals("", content(m, "F3"));
		assertEquals("42", content(m, "F4"));
		assertEquals("", content(m, "F70"));

		// a value past the llvar or lllvar maximum is cut, and the length gives what is sent
		assertEquals("99" + "X".repeat(99), Functions.getMessageAscii("{" + field("L", "llvar ascii", "ascii", 0, "X".repeat(120)) + "}", FILE));
		assertEquals("999" + "X".repeat(999), Functions.getMessageAscii("{" + field("L", "lllvar ascii", "ascii", 0, "X".repeat(1200)) + "}", FILE));

		// TCP/IP adds a 2-byte binary length header, or 4 ASCII digits
		String hello = "{" + field("F", "fixed 5", "ascii", 0, "HELLO") + "}";
		assertEquals("000548454C4C4F", Functions.getMessageHex(hello, TCP));
		assertEquals(14, Functions.getMessageHexLength(hello, TCP));
		assertEquals("7", Functions.getMessageBytesLength(hello, TCP));
		assertEquals(5, Functions.getMessageInteger(hello, TCP));
		Functions.setAsciiTcpHeader(true);
		assertEquals("0005HELLO", Functions.getMessageAscii(hello, TCP));
		assertEquals(9, Functions.getMessageAsciiLength(hello, TCP));

		// fixed pads by padding and align, and trims long values
		assertEquals("000042HELLAB    ", Functions.getMessageAscii("{" + field("A", "fixed 6", "ascii", 0, "42").replace("}", ",\"align\":\"right\",\"padding\":\"zeros\"}")
				+ "," + field("B", "fixed 4", "ascii", 0, "HELLO") + "," + field("C", "fixed 6", "ascii", 0, "AB") + "}", FILE));

		// a length that is not a number is logged, and the next field is read from the same place
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			String bad = "{" + field("L", "llvar ascii", "ascii", 0, "") + "," + field("N", "fixed 4", "ascii", 0, "") + "}";
			assertEquals("XY12", content(unpack(bad, "XY12".getBytes()), "N"));
			// an lnvar digit count that does not parse packs no length and an empty value
			assertEquals(0, Functions.getMessageBytes("{" + field("N", "lnvarX ascii", "ascii", 0, "HELLO") + "}", FILE).length);
		} finally {
			System.setOut(console);
		}
		assertTrue(out.toString().contains("Could not read length of field:L at position:0"), out.toString());
		assertTrue(out.toString().contains("Length of LNVAR field could not be read(not number):lnvarX ascii"), out.toString());
	}
}
