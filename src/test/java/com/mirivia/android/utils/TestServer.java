/*
 * An in-process HttpServer that the tests point the app at. Class initialisation chooses the URL,
 * the constructor binds to its port, and one handler for every path records each request into
 * volatile fields. It then replies with the status and answer fields. Tests set those fields
 * before the app's call and read the recorded ones after it, and hold lets a test keep a request
 * open. stop must be called, usually in finally, so the port is free for the next server.
 */
package com.mirivia.android.utils;

import com.mirivia.app.AppConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

/**
 * A server inside the test on the loopback port that the app's URL setting names. It records the
 * last request and answers with the status and body the test sets.
 */
public class TestServer {

	static {
		// Points the URL setting at a free loopback port, unless the run already set it
		if (System.getProperty("mirivia.api.url") == null) {
			try {
				// Port 0 picks a free port, which is closed again so the server can later bind it.
				// The plain and secure settings both get the same http URL.
				ServerSocket socket = new ServerSocket(0);
				String url = "http://127.0.0.1:" + socket.getLocalPort();
				socket.close();
				System.setProperty("mirivia.api.url", url);
				System.setProperty("mirivia.api.url.secure", url);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private final HttpServer server;
	/**
	 * Written on the server's thread and read by the test thread, hence volatile.
	 */
	public volatile String method;
	public volatile String path;
	public volatile String query;
	public volatile String body;
	public volatile int status = 200;
	public volatile String answer = "";
	/** A request waits for this before it is answered. */
	public volatile CountDownLatch hold = new CountDownLatch(0);

	public TestServer() throws IOException {
		URL url = new URL(AppConfig.API_URL);
		// Binds the loopback address at the port of AppConfig.API_URL. A URL without a port gives
		// -1, which InetSocketAddress rejects.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
		server.createContext("/", exchange -> {
			// The \A delimiter makes next() return the whole body; an empty body gives "".
			Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
			body = scanner.hasNext() ? scanner.next() : "";
			method = exchange.getRequestMethod();
			query = exchange.getRequestURI().getRawQuery();
			path = exchange.getRequestURI().getPath();
			// The request is recorded before waiting, so a test can see path set while the reply
			// is still held. An interrupt ends the wait, and the answer is sent anyway.
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			// An empty answer passes length 0, which HttpServer treats as a chunked body; closing
			// the stream ends it with no bytes.
			exchange.sendResponseHeaders(status, bytes.length);
			OutputStream os = exchange.getResponseBody();
			os.write(bytes);
			os.close();
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
