/*
 * Tests TCP/IP server and client connections as a script drives them through Functions. Each test
 * gets a fresh JavaScript engine, an empty connection list and keep-alive switched off.
 * Connections are defined as script objects, registered with updateConnection and started with
 * startConnection. The script callbacks record what they see on RECEIVED, and the test polls that
 * queue with a timeout. Some tests take one side of the link themselves with plain sockets,
 * writing frames in pieces to check that the reader reassembles them. stop() ends all connections
 * and resets the static ASCII-header flag after each test so neither leaks into the next test.
 */
package com.synevia.syneViaCore.Main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synevia.syneViaCore.connection.ConnectionList;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** TCP/IP server and client connections started and used by a script, on 127.0.0.1. */
public class TcpConnectionTest {

	/** What the script callbacks saw. */
	public static final BlockingQueue<String> RECEIVED = new LinkedBlockingQueue<>();

	/**
	 * LAYOUT is the message sent in every test: MTI 0200, a bitmap and F2. onServer records MTI
	 * and F2, changes the MTI to 0210 and sends the message back through the SERVER connection.
	 * onClient records only the MTI.
	 */
	static final String SCRIPT = "var F = Java.type('com.synevia.syneViaCore.Main.Functions');\n"
			+ "var Q = Java.type('com.synevia.syneViaCore.Main.TcpConnectionTest').RECEIVED;\n"
			+ "var LAYOUT = {MTI:{format:'fixed 4',length:0,content:'0200'}, BITMAP:{format:'bitmap',length:1,content:'4000000000000000'},"
			+ " F2:{format:'llvar ascii',length:2,content:'4000001234567899'}};\n"
			+ "function onServer(m) { var o = JSON.parse(m); Q.add('server ' + o.MTI.content + ' ' + o.F2.content);"
			+ " o.MTI.content = '0210'; F.send(JSON.stringify(o), JSON.stringify(SERVER)); }\n"
			+ "function onClient(m) { Q.add('client ' + JSON.parse(m).MTI.content); }\n";

	/**
	 * Built anew for each test, so script variables such as SERVER and CLIENT never carry over
	 * between tests.
	 */
	ScriptEngine engine;

	@BeforeEach
	void engine(@TempDir Path dir) throws Exception {
		Path empty = Files.createFile(dir.resolve("connections.js"));
		ScriptStarter.connections = new ConnectionList(empty.toString(), null);
		engine = new ScriptEngineManager().getEngineByName("JavaScript");
		Functions.scriptingEngine = (Invocable) engine;
		// Set before the script runs and before any connection starts, so it applies to every
		// connection started in the test.
		Functions.setConnectionKeepAlive(false);
		engine.eval(SCRIPT);
		RECEIVED.clear();
	}

	@AfterEach
	void stop() {
		ScriptStarter.stopConnections();
		// asciiTcpHeader is static, so a test that sets it would otherwise change the framing of
		// every later test.
		Functions.asciiTcpHeader = false;
	}

	/** Registers and starts SERVER and CLIENT on a free port, named by it, and waits for the client to connect. */
	void start(String enabled, String limit) throws Exception {
		int port = freePort();
		// The server is never "enabled", so its messages always go to onServer; only the client's
		// enabled flag varies.
		connect("SERVER", "server", port, limit, "false", "onServer");
		connect("CLIENT", "client", port, limit, enabled, "onClient");
		long end = System.currentTimeMillis() + 5000;
		// Polls every 20 ms for at most 5 s until the client has a socket. The connection name is
		// CLIENT plus the port, as connect() builds it.
		while (Functions.getConnection("CLIENT" + port).getSocket() == null && System.currentTimeMillis() < end)
			Thread.sleep(20);
	}

	void roundTrip() throws Exception {
		engine.eval("F.send(JSON.stringify(LAYOUT), JSON.stringify(CLIENT))");
		// The first entry comes from onServer, the second from onClient after the server's 0210
		// reply has come back.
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
		// An enabled client's send waits for the reply and returns it as layout JSON; F2 comes
		// back because the server echoes the whole message.
		assertEquals("0210", JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("MTI").get("content").getAsString());
		assertEquals("4000001234567899", JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("F2").get("content").getAsString());
		assertEquals("server 0200 4000001234567899", RECEIVED.poll(5, TimeUnit.SECONDS));
		// An enabled client does not hand replies to onClient, so nothing more reaches the queue
		// within 200 ms.
		assertEquals(null, RECEIVED.poll(200, TimeUnit.MILLISECONDS)); // no client listener when enabled
	}

	@Test
	void sendWithoutAnEstablishedConnection() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			// IDLE is registered but never started; with no enabled flag send returns "", and with
			// enabled 'true' it returns "{}".
			engine.eval("var IDLE = {name:'IDLE', type:'TCP/IP', mode:'client', host:'1', description:'127.0.0.1'};"
					+ "F.updateConnection(JSON.stringify(IDLE));");
			assertEquals("", engine.eval("F.send(JSON.stringify(LAYOUT), JSON.stringify(IDLE))"));
			engine.eval("IDLE.enabled = 'true'; F.updateConnection(JSON.stringify(IDLE));");
			assertEquals("{}", engine.eval("F.send(JSON.stringify(LAYOUT), JSON.stringify(IDLE))"));
		} finally {
			System.setOut(console);
		}
		// The error text names the connection's mode and host joined by '|', here client and host
		// '1'.
		assertTrue(out.toString().contains("ERROR: Connection is not established. Connection type:client|1"), out.toString());
	}

	static int freePort() throws Exception {
		// Binding to port 0 lets the system pick a free port; the socket is closed again, so only
		// the number is returned for a connection to use.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Registers and starts the script variable var as a connection on port (a client goes to 127.0.0.1). */
	void connect(String var, String mode, int port, String limit, String enabled, String callback) throws Exception {
		engine.eval("var " + var + " = {name:'" + var + port + "', type:'TCP/IP', mode:'" + mode + "', host:'" + port + "',"
				+ " description:'127.0.0.1', limit:'" + limit + "', enabled:'" + enabled + "'};"
				+ "F.updateConnection(JSON.stringify(" + var + "));"
				+ "F.startConnection(JSON.stringify(" + var + "), JSON.stringify(LAYOUT), '" + callback + "');");
	}

	/** Writes frame in pieces cut at the given offsets, with a pause between the pieces. */
	static void writeInPieces(Socket s, byte[] frame, int... cuts) throws Exception {
		// Cuts must be ascending offsets within the frame. For a 20-byte frame with cuts 1 and 15,
		// the pieces are bytes 0..1, 1..15 and 15..20, with 100 ms pauses between them.
		int from = 0;
		for (int cut : cuts) {
			s.getOutputStream().write(frame, from, cut - from);
			Thread.sleep(100);
			from = cut;
		}
		s.getOutputStream().write(frame, from, frame.length - from);
	}

	/** The live threads of the given classes that were not in before. */
	static List<Thread> threadsSince(Set<Thread> before, Class<?>... classes) {
		// Uses the thread's exact class, so threads of subclasses are not counted.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> !before.contains(t) && List.of(classes).contains(t.getClass())).collect(Collectors.toList());
	}

	/** A frame cut inside its length header and inside its body reaches the server and the client listener whole. */
	@ParameterizedTest
	@ValueSource(strings = {"2", "4"})
	void framesArrivingInPiecesAreReadWhole(String limit) throws Exception {
		// Limit "4" goes with the ASCII length header and "2" with the default one, as in the
		// other tests.
		Functions.setAsciiTcpHeader(limit.equals("4"));
		int port = freePort();
		try (ServerSocket peer = new ServerSocket(0)) {
			connect("SERVER", "server", port, limit, "false", "onServer");
			// The client connects to the test's own peer socket, so the test can play the server
			// side by hand.
			connect("CLIENT", "client", peer.getLocalPort(), limit, "false", "onClient");
			// Packs LAYOUT with the client's framing, giving the exact bytes either listener
			// expects.
			byte[] frame = (byte[]) engine.eval("F.getMessageBytes(JSON.stringify(LAYOUT), JSON.stringify(CLIENT))");
			try (Socket toClient = peer.accept(); Socket toServer = new Socket("127.0.0.1", port)) {
				// A cut at 1 falls inside the 2- or 4-byte length header and the one 5 bytes from
				// the end falls inside the body, so both the header read and the body read must
				// wait for the rest.
				writeInPieces(toServer, frame, 1, frame.length - 5);
				assertEquals("server 0200 4000001234567899", RECEIVED.poll(5, TimeUnit.SECONDS));
				writeInPieces(toClient, frame, 1, frame.length - 5);
				// onClient sees 0200 because it gets the test's frame itself, not a reply from the
				// server.
				assertEquals("client 0200", RECEIVED.poll(5, TimeUnit.SECONDS));
			}
		}
	}

	/** With "enabled":"true", send and receive read a reply arriving in pieces whole; a peer closing instead gives "{}". */
	@ParameterizedTest
	@ValueSource(strings = {"2", "4"})
	void enabledClientReadsRepliesArrivingInPieces(String limit) throws Exception {
		Functions.setAsciiTcpHeader(limit.equals("4"));
		try (ServerSocket peer = new ServerSocket(0)) {
			connect("CLIENT", "client", peer.getLocalPort(), limit, "true", "onClient");
			byte[] frame = (byte[]) engine.eval("F.getMessageBytes(JSON.stringify(LAYOUT), JSON.stringify(CLIENT))");
			try (Socket s = peer.accept()) {
				// send blocks until the reply arrives, so it runs on another thread while this one
				// plays the peer.
				CompletableFuture<Object> reply = CompletableFuture.supplyAsync(() -> eval("F.send(JSON.stringify(LAYOUT), JSON.stringify(CLIENT))"));
				// The request is read in full before the reply is written, and the same bytes, MTI
				// 0200 and F2 included, are echoed back as the reply.
				byte[] request = s.getInputStream().readNBytes(frame.length);
				writeInPieces(s, request, 1, request.length - 5);
				assertEquals("0200 4000001234567899", mtiAndF2(reply.get(5, TimeUnit.SECONDS)));

				reply = CompletableFuture.supplyAsync(() -> eval("F.receive(JSON.stringify(LAYOUT), JSON.stringify(CLIENT), false)"));
				writeInPieces(s, request, 1, request.length - 5);
				assertEquals("0200 4000001234567899", mtiAndF2(reply.get(5, TimeUnit.SECONDS)));

				reply = CompletableFuture.supplyAsync(() -> eval("F.send(JSON.stringify({MTI: LAYOUT.MTI}), JSON.stringify(CLIENT))"));
				// A message with only the 4-character MTI is a frame of the length header plus 4
				// bytes, for example 2 + 4 = 6 bytes; the peer reads it and then closes without
				// replying.
				s.getInputStream().readNBytes(Integer.parseInt(limit) + 4);
				s.close();
				// A peer closing instead of replying makes send return "{}".
				assertEquals("{}", reply.get(5, TimeUnit.SECONDS));
			}
		}
	}

	static String mtiAndF2(Object reply) {
		JsonObject o = JsonParser.parseString((String) reply).getAsJsonObject();
		return o.getAsJsonObject("MTI").get("content").getAsString() + " " + o.getAsJsonObject("F2").get("content").getAsString();
	}

	/**
	 * Wraps the checked script exception so eval can run inside the lambdas of supplyAsync.
	 */
	Object eval(String script) {
		try {
			return engine.eval(script);
		} catch (Exception e) {
			// The unchecked wrapper fails the future, and the reply.get that waits on it then
			// rethrows the failure in the test.
			throw new IllegalStateException(e);
		}
	}

	/** In ASCII header mode a peer closing the connection ends the server and the client listener. */
	@Test
	void peerClosingInAsciiModeEndsTheListeners() throws Exception {
		Functions.setAsciiTcpHeader(true);
		// Snapshot of the live threads, so the listener threads started by this test can be told
		// apart from the rest.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		List<Thread> listeners;
		int port = freePort();
		try (ServerSocket peer = new ServerSocket(0)) {
			connect("SERVER", "server", port, "4", "false", "onClient"); // no reply, the peer closes cleanly
			connect("CLIENT", "client", peer.getLocalPort(), "4", "false", "onClient");
			byte[] frame = (byte[]) engine.eval("F.getMessageBytes(JSON.stringify(LAYOUT), JSON.stringify(CLIENT))");
			try (Socket toClient = peer.accept(); Socket toServer = new Socket("127.0.0.1", port)) {
				toServer.getOutputStream().write(frame);
				toClient.getOutputStream().write(frame);
				// Waits for both callbacks; the values are not checked, the waits only make sure
				// both listeners have read a frame.
				RECEIVED.poll(5, TimeUnit.SECONDS);
				RECEIVED.poll(5, TimeUnit.SECONDS);
				// Collected while the sockets are still open, so both listeners are still alive to
				// be found.
				listeners = threadsSince(before, ClientListener.class, ServerListener.class);
			}
		}
		// One listener each, for the server side and for the client side; leaving the try block
		// closed both peer sockets.
		assertEquals(2, listeners.size());
		for (Thread t : listeners) {
			t.join(2000);
			assertFalse(t.isAlive(), t.getClass().getSimpleName());
		}
	}

	/** A server stopped before any client came and a client whose host does not resolve end without an exception. */
	@Test
	void failedAcceptAndUnresolvedHostEndTheirThreadsCleanly() throws Exception {
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Any exception escaping a connection thread lands in crashes instead of only being
		// printed; the previous handler is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
			connect("SERVER", "server", freePort(), "2", "false", "onServer");
			// The host name nohost.invalid does not resolve, so the client's connect fails.
			engine.eval("var NOHOST = {name:'NOHOST', type:'TCP/IP', mode:'client', host:'1', description:'nohost.invalid', limit:'2'};"
					+ "F.updateConnection(JSON.stringify(NOHOST)); F.startConnection(JSON.stringify(NOHOST), JSON.stringify(LAYOUT), 'onClient');");
			// Stops the server before any client has connected, so its accept fails.
			ScriptStarter.stopConnections();
			for (Thread t : threadsSince(before, ServerAcceptor.class, ClientConnector.class))
				t.join(2000);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertEquals(List.of(), crashes);
	}
}
