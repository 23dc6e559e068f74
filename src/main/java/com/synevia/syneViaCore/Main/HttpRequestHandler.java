package com.synevia.syneViaCore.Main;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.synevia.syneViaCore.connection.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Passes each HTTP request (path and body) to the script function given at
 * construction. In sync mode the response the script set through the
 * setHttpResponse functions is written when the function returns; otherwise
 * the request stays pending until the script calls sendHttpResponse.
 * Headers are "Name: value" lines joined by "\n", the code is a number as text.
 */
public class HttpRequestHandler implements HttpHandler {

	private final String callback;
	private HttpExchange pendingExchange = null;
	private String responseHeaders = "";
	private String responseData = "";
	private String responseCode = "200";

	public HttpRequestHandler(String callback) {
		this.callback = callback;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		if (Functions.isTransmissionTrace())
			Log.logSystem("HTTP RQ (server):" + exchange.getRequestMethod() + ", path:" + path + ", Body:" + body);

		synchronized (this) {
			pendingExchange = exchange;
			responseHeaders = "";
			responseData = "";
			responseCode = "200";
		}

		Functions.handleHttpsRequestData(path, body, callback);

		if (Functions.isSyncHttpServer()) {
			// null when the script already answered through sendHttpResponse
			HttpExchange pending = takePendingExchange();
			if (pending != null)
				writeResponse(pending, responseHeaders, responseData, responseCode);
		}
	}

	public synchronized void setResponseHeaders(String headers) {
		this.responseHeaders = headers;
	}

	public synchronized void setResponseData(String data) {
		this.responseData = data;
	}

	public synchronized void setResponseCode(String code) {
		this.responseCode = code;
	}

	/**
	 * Answers the pending request (async mode).
	 */
	public void sendResponse(String headers, String data, String code) {
		HttpExchange pending = takePendingExchange();
		if (pending == null) {
			Log.logSystem("ERROR: HTTP RS (server) no pending request to answer");
			return;
		}
		try {
			writeResponse(pending, headers, data, code);
		} catch (IOException e) {
			Log.logSystem("ERROR: HTTP RS (server) could not be sent:" + e.getMessage());
		}
	}

	private synchronized HttpExchange takePendingExchange() {
		HttpExchange pending = pendingExchange;
		pendingExchange = null;
		return pending;
	}

	private static void writeResponse(HttpExchange exchange, String headers, String data, String code)
			throws IOException {
		if (Functions.isTransmissionTrace())
			Log.logSystem("HTTP RS (server) code:" + code + ", Headers:" + headers + ", Body:" + data);

		try {
			if (headers != null) {
				for (String line : headers.split("\n")) {
					line = line.trim();
					if (line.isEmpty())
						continue;
					String[] parts = line.split(": ", 2);
					if (parts.length == 2)
						exchange.getResponseHeaders().add(parts[0], parts[1]);
					else
						Log.logSystem("ERROR: HTTP RS (server) Header pair expected but not found:" + line);
				}
			}

			int status = 200;
			try {
				if (code != null)
					status = Integer.parseInt(code.trim());
			} catch (NumberFormatException e) {
				Log.logSystem("ERROR: HTTP RS (server) response code is not a number:" + code);
				status = 500;
			}

			byte[] bytes = (data == null ? "" : data).getBytes(StandardCharsets.UTF_8);
			// -1 tells the exchange there is no body
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			if (bytes.length > 0) {
				try (OutputStream os = exchange.getResponseBody()) {
					os.write(bytes);
				}
			}
		} finally {
			exchange.close();
		}
	}
}
