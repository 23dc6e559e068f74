/*
 * Tests runRawLoad and runAdvancedLoad against a loopback ServerSocket that plays the peer.
 * connect opens the server and writes a connection list with one binary TCP/IP client connection.
 * It then starts that connection from a script with keep-alive off, accepts the socket and waits
 * until Functions reports the connection's socket. frame reads each message as a 2-byte unsigned
 * length followed by that many bytes. The tests run in a fixed order because they share the
 * socket, the log and the messages already sent. The first test sends four messages, so the raw
 * load refuses. The second sends four more and checks the cycle of resends.
 */
package com.synevia.syneViaCore.Main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.synevia.syneViaCore.connection.ConnectionList;

/** runRawLoad over a loopback client connection; runAdvancedLoad only warns. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LoadJobTest {

	static ServerSocket server;
	static Socket peer;
	static DataInputStream in;
	static ScriptEngine engine;
	static final ByteArrayOutputStream log = new ByteArrayOutputStream();
	static final PrintStream stdout = System.out;

	@BeforeAll
	static void connect(@TempDir Path dir) throws Exception {
		System.setOut(new PrintStream(log, true));
		// The 5 s accept timeout makes setup fail instead of hanging if the client never connects.
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		server.setSoTimeout(5000);
		// a TCP connection keeps its port in host and its address in description
		String load = "{\"name\":\"load\",\"type\":\"TCP/IP\",\"mode\":\"client\",\"host\":\"" + server.getLocalPort()
				+ "\",\"description\":\"127.0.0.1\",\"format\":\"binary\",\"enabled\":\"false\"}";
		Path connections = dir.resolve("connections.js");
		Files.writeString(connections, "var load=" + load + ";\n");
		ScriptStarter.connections = new ConnectionList(connections.toString(), null);
		engine = new ScriptEngineManager().getEngineByName("JavaScript");
		Functions.scriptingEngine = (Invocable) engine;
		// msg builds a layout with one fixed 4-character ASCII field. onReply ignores replies.
		// Keep-alive is turned off before the connection starts.
		engine.eval("var F = Java.type('com.synevia.syneViaCore.Main.Functions'); var load = " + load + ";"
				+ "function msg(t) { return JSON.stringify({f: {name: 'f', format: 'fixed 4', encoding: 'ascii', content: t}}); }"
				+ "function onReply(m) {} F.setConnectionKeepAlive(false);"
				+ "F.startConnection(JSON.stringify(load), 'script', 'onReply');");
		peer = server.accept();
		peer.setSoTimeout(5000);
		in = new DataInputStream(peer.getInputStream());
		long end = System.currentTimeMillis() + 5000;
		// The socket can be set a little after accept returns, so this polls for up to 5 s.
		while (Functions.getConnection("load").getSocket() == null && System.currentTimeMillis() < end)
			Thread.sleep(20);
	}

	@AfterAll
	static void close() throws Exception {
		System.setOut(stdout);
		server.close();
		peer.close();
	}

	static String frame() throws Exception {
		// The 2-byte big-endian header gives the body length. "M001", for example, arrives as 00
		// 04 followed by its four bytes.
		byte[] b = new byte[in.readUnsignedShort()];
		in.readFully(b);
		return new String(b, StandardCharsets.US_ASCII);
	}

	@Test
	@Order(1)
	void rawLoadNeedsFiveSentMessagesAdvancedLoadOnlyWarns() throws Exception {
		engine.eval("for (var i = 1; i <= 4; i++) F.send(msg('M00' + i), JSON.stringify(load));");
		for (int i = 1; i <= 4; i++)
			assertEquals("M00" + i, frame());
		// Only four messages have been sent so far, so runRawLoad refuses with a log line and
		// sends nothing. The available() check at the end confirms this.
		engine.eval("F.runRawLoad(3, 'load')");
		assertTrue(log.toString().contains("execute 5 test cases before Load Mode"));
		engine.eval("F.runAdvancedLoad('a', 'b', 'c', 1, 'd')");
		assertTrue(log.toString().contains("Advanced Load testing requires proper custom configuration"));
		assertEquals(0, in.available());
	}

	@Test
	@Order(2)
	void rawLoadResendsTheLastMessagesUntilTheServerCloses() throws Exception {
		engine.eval("for (var i = 5; i <= 8; i++) F.send(msg('M00' + i), JSON.stringify(load));");
		for (int i = 5; i <= 8; i++)
			assertEquals("M00" + i, frame());
		// six messages are kept: the last six sent
		CompletableFuture<Object> run = CompletableFuture.supplyAsync(() -> {
			try {
				return engine.eval("F.runRawLoad(4, 'load')");
			} catch (Exception e) {
				return e;
			}
		});
		StringBuilder got = new StringBuilder();
		for (int i = 0; i < 8; i++)
			got.append(frame()).append(' ');
		// Eight messages have been sent, and the kept ones are M003 to M008, which are resent in
		// order and then start again from M003.
		assertEquals("M003 M004 M005 M006 M007 M008 M003 M004 ", got.toString());
		assertTrue(log.toString().contains("Messages sent:4"));
		// Closing the peer and the server makes later sends fail. That ends the load with an
		// exception, which the future hands back within 10 s.
		peer.close();
		server.close();
		Object end = run.get(10, TimeUnit.SECONDS);
		assertTrue(end instanceof Exception, String.valueOf(end));
	}
}
