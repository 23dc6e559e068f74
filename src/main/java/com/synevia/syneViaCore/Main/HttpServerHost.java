package com.synevia.syneViaCore.Main;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public final class HttpServerHost {
	private HttpServer server;
	private static HttpRequestHandler commandHandler = null;

	public static com.synevia.syneViaCore.Main.HttpRequestHandler getHandler() {
		return commandHandler;
	}
	
	public static void invokeFunction(String function) {
		commandHandler.setResponseData2(function);
	}

	public static void invokeTransaction(String transaction) {
		commandHandler.setResponseCode(transaction);
	}

	public static void invokeScript(String script) {
		commandHandler.setResponseHeaders(script);
	}
	
	public HttpServerHost(String port, String resource, String myScriptMainClass) {
		
		try {
			server = HttpServer.create(new InetSocketAddress(Integer.parseInt(port)), 0);
			commandHandler = new HttpRequestHandler(myScriptMainClass);
			server.createContext(resource, commandHandler);

			server.setExecutor(null); // creates a default executor
			server.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
