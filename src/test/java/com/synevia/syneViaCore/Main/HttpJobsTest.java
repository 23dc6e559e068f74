/*
 * Tests the HTTP server connection and the HTTP client that Functions offers to scripts, calling
 * them as a JavaScript engine does. startEngine runs once for the class. It captures stdout into
 * log, finds a free port, writes a connections.js with one HTTP server connection, installs an
 * engine as Functions.scriptingEngine and starts the server with onHttp as its handler. Every test
 * shares that engine, server and log. The client tests start their own echo HttpServer. stopServer
 * reaches the running server through private fields and stops it.
 */
package com.synevia.syneViaCore.Main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.synevia.syneViaCore.connection.ConnectionList;

/** The HTTP server connection and the HTTP client, through Functions as a script calls it. */
class HttpJobsTest {

	static ScriptEngine engine;
	static String web;
	static int port;
	/**
	 * log collects everything the class prints. A contains check can therefore match a line that
	 * an earlier test produced.
	 */
	static final ByteArrayOutputStream log = new ByteArrayOutputStream();
	static final PrintStream stdout = System.out;
	static final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

	@BeforeAll
	static void startEngine(@TempDir Path dir) throws Exception {
		System.setOut(new PrintStream(log, true));
		// Binding port 0 lets the OS choose a free port. The socket is closed right away so the
		// server connection can bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// For an HTTP server connection, host holds the port number and path holds the context
		// path.
		web = "{\"type\":\"HTTP\",\"mode\":\"server\",\"host\":\"" + port + "\",\"path\":\"/api\"}";
		Path connections = dir.resolve("connections.js");
		Files.writeString(connections, "var web=" + web + ";\n");
		ScriptStarter.connections = new ConnectionList(connections.toString(), null);
		engine = new ScriptEngineManager().getEngineByName("JavaScript");
		Functions.scriptingEngine = (Invocable) engine;
		// onHttp picks its reply by path. "/api/later" stores "path|body" in pending and returns
		// without an answer, which leaves the request open. "/api/parts" uses the single setters.
		// "/api/bad" passes a header line without ": " and the code "abc". Any other path gets a
		// full reply with code 201 that echoes the path and body.
		engine.eval("var F = Java.type('com.synevia.syneViaCore.Main.Functions'); var pending = null;"
				+ "function onHttp(path, body) {"
				+ " if (path == '/api/later') { pending = path + '|' + body; return; }"
				+ " if (path == '/api/parts') { F.setHttpResponseCode('202'); F.setHttpResponseData('parts');"
				+ "   F.setHttpResponseHeader('X-Part: 1'); return; }"
				+ " if (path == '/api/bad') { F.setHttpResponse('bogus\\nX-Ok: 1', 'bad', 'abc'); return; }"
				+ " F.setHttpResponse('X-Reply: yes', 'got ' + path + ' ' + body, '201'); }");
		engine.put("web", web);
		// startConnection is given the connection as JSON text, the handler kind 'script' and the
		// name of the function to call.
		engine.eval("F.startConnection(web, 'script', 'onHttp')");
	}

	@AfterAll
	static void stopServer() throws Exception {
		System.setOut(stdout);
		// serverHttp is read with get(null), so it is a static field of Functions. Its server
		// field holds the HttpServer, which stop(0) stops without a delay.
		Field host = Functions.class.getDeclaredField("serverHttp");
		host.setAccessible(true);
		Field server = HttpServerHost.class.getDeclaredField("server");
		server.setAccessible(true);
		((HttpServer) server.get(host.get(null))).stop(0);
	}

	static HttpRequest post(String path, String body) {
		return HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
				.timeout(Duration.ofSeconds(5)).POST(HttpRequest.BodyPublishers.ofString(body)).build();
	}

	@Test
	void httpServerAnswersWithWhatTheScriptSetSyncAndAsync() throws Exception {
		// In sync mode the reply that onHttp sets is sent once onHttp returns, so send gets code
		// 201, the X-Reply header and the echo.
		Functions.setSyncHttpServer(true);
		HttpResponse<String> rs = client.send(post("/api/pay", "amount=1"), HttpResponse.BodyHandlers.ofString());
		assertEquals(201, rs.statusCode());
		assertEquals("yes", rs.headers().firstValue("X-Reply").orElse(null));
		assertEquals("got /api/pay amount=1", rs.body());

		// In async mode the request stays open after onHttp returns. The test polls pending for up
		// to 5 s, checks that the future is still not done, and then sendHttpResponse completes it
		// with code 200.
		engine.eval("F.setSyncHttpServer(false)");
		CompletableFuture<HttpResponse<String>> later = client.sendAsync(post("/api/later", "b=2"),
				HttpResponse.BodyHandlers.ofString());
		long end = System.currentTimeMillis() + 5000;
		while (engine.get("pending") == null && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertEquals("/api/later|b=2", engine.get("pending"));
		assertTrue(!later.isDone());
		engine.eval("F.sendHttpResponse('X-Late: 1', 'done', '200')");
		HttpResponse<String> rs2 = later.get(5, TimeUnit.SECONDS);
		assertEquals(200, rs2.statusCode());
		assertEquals("1", rs2.headers().firstValue("X-Late").orElse(null));
		assertEquals("done", rs2.body());
	}

	@Test
	void httpServerSingleSettersBadHeaderBadCodeAndNothingPending() throws Exception {
		Functions.setSyncHttpServer(true);
		// setHttpResponseCode / Data / Header, through HttpServerHost's single setters
		HttpResponse<String> rs = client.send(post("/api/parts", ""), HttpResponse.BodyHandlers.ofString());
		assertEquals(202, rs.statusCode());
		assertEquals("1", rs.headers().firstValue("X-Part").orElse(null));
		assertEquals("parts", rs.body());
		// a header line without ": " is logged and skipped; a code that is not a number gives 500
		rs = client.send(post("/api/bad", ""), HttpResponse.BodyHandlers.ofString());
		// The code "abc" is not a number, so the reply becomes 500, yet the valid X-Ok header on
		// the next line is still sent.
		assertEquals(500, rs.statusCode());
		assertEquals("1", rs.headers().firstValue("X-Ok").orElse(null));
		assertTrue(log.toString().contains("Header pair expected but not found:bogus"));
		// answering when no request waits only logs
		Functions.sendHttpResponse("", "x", "200");
		// The earlier requests have all been answered, so sendHttpResponse has nothing to complete
		// and only logs.
		assertTrue(log.toString().contains("no pending request to answer"));
	}

	@Test
	void executeHttpRequestReturnsCodeHeadersAndBodyAsJson() throws Exception {
		HttpServer target = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The echo handler replies with "line1\n", the method, the X-Req header and the request
		// body, and answers 404 only for /t/gone.
		target.createContext("/t", ex -> {
			byte[] in = ex.getRequestBody().readAllBytes();
			byte[] out = ("line1\n" + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-Req") + " "
					+ new String(in, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("X-Echo", "yes");
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/t/gone") ? 404 : 200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		target.start();
		try {
			engine.put("url", "http://127.0.0.1:" + target.getAddress().getPort() + "/t");
			// executeHttpRequest returns JSON text with ResponseCode, ResponseHeader and
			// ResponseBody.
			String json = (String) engine.eval("F.executeHttpRequest(url, 'PUT', 'X-Req: 7', 'hello')");
			JsonObject rs = JsonParser.parseString(json).getAsJsonObject();
			assertEquals(200, rs.get("ResponseCode").getAsInt());
			// The header text is lower-cased because the header name's case can differ. Each
			// header line ends in "\n".
			assertTrue(rs.get("ResponseHeader").getAsString().toLowerCase().contains("x-echo: yes\n"), json);
			// The body comes back with each line ending in "\r". For example, "line1\nPUT 7 hello"
			// is returned as "line1\rPUT 7 hello\r".
			assertEquals("line1\rPUT 7 hello\r", rs.get("ResponseBody").getAsString());
			// a non-ASCII body arrives as its UTF-8 bytes; a 4xx reply gives its code, headers and body too
			json = (String) engine.eval("F.executeHttpRequest(url + '/gone', 'POST', 'X-Req: 8', 'caf\u00e9 \u20ac5')");
			rs = JsonParser.parseString(json).getAsJsonObject();
			assertEquals(404, rs.get("ResponseCode").getAsInt(), json);
			assertTrue(rs.get("ResponseHeader").getAsString().toLowerCase().contains("x-echo: yes\n"), json);
			assertEquals("line1\rPOST 8 caf\u00e9 \u20ac5\r", rs.get("ResponseBody").getAsString());
			// a GET without a body stays a GET
			json = (String) engine.eval("F.executeHttpRequest(url, 'GET', 'X-Req: 9', '')");
			assertEquals("line1\rGET 9 \r", JsonParser.parseString(json).getAsJsonObject().get("ResponseBody").getAsString());
		} finally {
			target.stop(0);
		}
	}

	@Test
	void executeHttpRequestErrors() throws Exception {
		int closed;
		// A port that was free and then closed has no listener, so the connection attempt fails.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		String noResponse = "ERROR: HTTP RQ (client) No Response received";
		// Both kinds of failure return the same error string, and only the log tells them apart.
		assertEquals(noResponse, Functions.executeHttpRequest("http://127.0.0.1:" + closed + "/", "POST", "", "x"));
		assertTrue(log.toString().contains("Unable to connect to target:http://127.0.0.1:" + closed));
		assertEquals(noResponse, Functions.executeHttpRequest("nope://127.0.0.1/", "POST", "", "x"));
		assertTrue(log.toString().contains("URL is not in a correct Format:nope://127.0.0.1/"));
	}
}
