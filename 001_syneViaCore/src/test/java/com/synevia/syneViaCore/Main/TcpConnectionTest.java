package com.synevia.syneViaCore.Main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.synevia.syneViaCore.connection.ConnectionList;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 5: TCP/IP server and client connections started and used by a script, on 127.0.0.1. */
public class TcpConnectionTest {

	/** What the script callbacks saw. */
	public static final BlockingQueue<String> RECEIVED = new LinkedBlockingQueue<>();

	static final String SCRIPT = "var F = Java.type('com.synevia.syneViaCore.Main.Functions');\n"
			+ "var Q = Java.type('com.synevia.syneViaCore.Main.TcpConnectionTest').RECEIVED;\n"
			+ "var LAYOUT = {MTI:{format:'fixed 4',length:0,content:'0200'}, BITMAP:{format:'bitmap',length:1,content:'4000000000000000'},"
			+ " F2:{format:'llvar ascii',length:2,content:'4000001234567899'}};\n"
			+ "function onServer(m) { var o = JSON.parse(m); Q.add('server ' + o.MTI.content + ' ' + o.F2.content);"
			+ " o.MTI.content = '0210'; F.send(JSON.stringify(o), JSON.stringify(SERVER)); }\n"
			+ "function onClient(m) { Q.add('client ' + JSON.parse(m).MTI.content); }\n";

	ScriptEngine engine;

	@BeforeEach
	void engine(@TempDir Path dir) throws Exception {
		Path empty = Files.createFile(dir.resolve("connections.js"));
		ScriptStarter.connections = new ConnectionList(empty.toString(), null);
		engine = new ScriptEngineManager().getEngineByName("JavaScript");
		Functions.scriptingEngine = (Invocable) engine;
		Functions.setConnectionKeepAlive(false);
		engine.eval(SCRIPT);
		RECEIVED.clear();
	}

	@AfterEach
	void stop() {
		ScriptStarter.stopConnections();
		Functions.asciiTcpHeader = false;
	}

	/** Registers and starts SERVER and CLIENT on a free port, named by it, and waits for the client to connect. */
	void start(String enabled, String limit) throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		engine.eval("var SERVER = {name:'S" + port + "', type:'TCP/IP', mode:'server', host:'" + port + "', limit:'" + limit + "'};"
				+ "var CLIENT = {name:'C" + port + "', type:'TCP/IP', mode:'client', host:'" + port + "', description:'127.0.0.1',"
				+ " limit:'" + limit + "', enabled:'" + enabled + "'};"
				+ "F.updateConnection(JSON.stringify(SERVER)); F.updateConnection(JSON.stringify(CLIENT));"
				+ "F.startConnection(JSON.stringify(SERVER), JSON.stringify(LAYOUT), 'onServer');"
				+ "F.startConnection(JSON.stringify(CLIENT), JSON.stringify(LAYOUT), 'onClient');");
		long end = System.currentTimeMillis() + 5000;
		while (Functions.getConnection("C" + port).getSocket() == null && System.currentTimeMillis() < end)
			Thread.sleep(20);
	}

	void roundTrip() throws Exception {
		engine.eval("F.send(JSON.stringify(LAYOUT), JSON.stringify(CLIENT))");
		assertEquals("server 0200 4000001234567899", RECEIVED.poll(5, TimeUnit.SECONDS));
		assertEquals("client 0210", RECEIVED.poll(5, TimeUnit.SECONDS));
	}

	@Test
	void clientMessageReachesServerCallbackAndTheReplyComesBack() throws Exception {
		start("false", "2");
		roundTrip();
	}

	@Test
	void asciiLengthHeaderFraming() throws Exception {
		Functions.setAsciiTcpHeader(true);
		start("false", "4");
		roundTrip();
	}

	@Test
	void enabledClientSendWaitsAndReturnsTheReplyUnpacked() throws Exception {
		start("true", "2");
		String reply = (String) engine.eval("F.send(JSON.stringify(LAYOUT), JSON.stringify(CLIENT))");
		assertEquals("0210", JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("MTI").get("content").getAsString());
		assertEquals("4000001234567899", JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("F2").get("content").getAsString());
		assertEquals("server 0200 4000001234567899", RECEIVED.poll(5, TimeUnit.SECONDS));
		assertEquals(null, RECEIVED.poll(200, TimeUnit.MILLISECONDS)); // no client listener when enabled
	}

	@Test
	void sendWithoutAnEstablishedConnection() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			engine.eval("var IDLE = {name:'IDLE', type:'TCP/IP', mode:'client', host:'1', description:'127.0.0.1'};"
					+ "F.updateConnection(JSON.stringify(IDLE));");
			assertEquals("", engine.eval("F.send(JSON.stringify(LAYOUT), JSON.stringify(IDLE))"));
			engine.eval("IDLE.enabled = 'true'; F.updateConnection(JSON.stringify(IDLE));");
			assertEquals("{}", engine.eval("F.send(JSON.stringify(LAYOUT), JSON.stringify(IDLE))"));
		} finally {
			System.setOut(console);
		}
		assertTrue(out.toString().contains("ERROR: Connection is not established. Connection type:client|1"), out.toString());
	}
}
