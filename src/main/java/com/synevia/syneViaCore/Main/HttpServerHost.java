/*
 * Starts an embedded JDK HTTP server that sends requests under one context path to an
 * HttpRequestHandler, and exposes that handler through static methods so other code can set the
 * reply's data, code and headers.
 */
package com.synevia.syneViaCore.Main;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public final class HttpServerHost {
	private HttpServer server;
	/**
	 * Holds the handler of the most recently built host, so the static setters need a host to have
	 * been built first.
	 */
	private static HttpRequestHandler commandHandler = null;

	public static HttpRequestHandler getHandler() {
		return commandHandler;
	}
	
	public static void setResponseData(String data) {
		commandHandler.setResponseData(data);
	}

	public static void setResponseCode(String code) {
		commandHandler.setResponseCode(code);
	}

	public static void setResponseHeaders(String headers) {
		commandHandler.setResponseHeaders(headers);
	}
	
	public HttpServerHost(String port, String resource, String callback) {
		
		try {
			server = HttpServer.create(new InetSocketAddress(Integer.parseInt(port)), 0);
			commandHandler = new HttpRequestHandler(callback);
			server.createContext(resource, commandHandler);

			server.setExecutor(null); // creates a default executor
			server.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
