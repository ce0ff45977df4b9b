/*
 * Stand-in for Google's favicon service (http://www.google.com/s2/favicons?domain=...), which runs and tests
 * cannot reach. It serves, on loopback only, the PNG files of a folder it is given, by domain. DownloadFaviconUtil
 * takes the service's base URL from the system property "favicon.base.url"; set it to what start() returns.
 * Built on the JDK's com.sun.net.httpserver only; for the JVM (tests, local runs), not for a device.
 */
package com.google.s2.favicons;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * GET /s2/favicons?domain=D answers the folder's file &lt;host&gt;.png, host being D up to its first "/"
 * (so "example.com/login" gives example.com.png), as image/png; 404 when there is no such file.
 */
public final class FaviconStandInServer {

	private static final String PATH = "/s2/favicons";

	private final File folder;
	private HttpServer server;
	private ExecutorService executor;

	/** @param folder the folder whose &lt;domain&gt;.png files are served */
	public FaviconStandInServer(File folder) {
		this.folder = folder;
	}

	/**
	 * Starts serving on 127.0.0.1 and a free port.
	 *
	 * @return the base URL, e.g. http://127.0.0.1:PORT/s2/favicons?domain= (the value for "favicon.base.url")
	 */
	public synchronized String start() throws IOException {
		if (server != null) {
			throw new IllegalStateException("already started");
		}
		HttpServer httpServer = HttpServer.create(
				new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 16);
		executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "favicon-stand-in");
				thread.setDaemon(true);
				return thread;
			}
		});
		httpServer.setExecutor(executor);
		httpServer.createContext(PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		httpServer.start();
		server = httpServer;
		return "http://127.0.0.1:" + httpServer.getAddress().getPort() + PATH + "?domain=";
	}

	/** Stops serving. */
	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
			executor.shutdownNow();
			executor = null;
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			if (!"GET".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(405, -1);
				return;
			}
			File icon = iconFile(exchange.getRequestURI().getRawQuery());
			if (icon == null || !icon.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = Files.readAllBytes(icon.toPath());
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} finally {
			exchange.close();
		}
	}

	/** The folder's file for the query's domain, or null when there is no domain or it is no plain name. */
	private File iconFile(String rawQuery) throws UnsupportedEncodingException {
		if (rawQuery == null) {
			return null;
		}
		for (String pair : rawQuery.split("&")) {
			if (pair.startsWith("domain=")) {
				String domain = URLDecoder.decode(pair.substring("domain=".length()), "UTF-8");
				String host = domain.split("/", -1)[0];
				if (host.isEmpty() || host.startsWith(".") || host.contains("\\")) {
					return null;
				}
				return new File(folder, host + ".png");
			}
		}
		return null;
	}
}
