/*
 * Stand-in for the two outside servers that this app talks to and that can't be had here: the
 * seal content host, from which RestClient GETs <seal address><package>/<versionCode>/<ID>/seal.json,
 * and the events endpoint, to which Events and DownloadHelper POST JSON. It is not part of the app.
 *
 * Run: java stubs/StandInServer.java PORT FOLDER
 * - GET serves the file under FOLDER at the request's path, and answers 404 when there is none.
 * - POST answers 200, appends the body as a line to FOLDER/posts.log and prints it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class StandInServer {

	public static final String POSTS = "posts.log";

	public static void main(String[] args) throws IOException {
		final File folder = new File(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			if ("POST".equals(exchange.getRequestMethod())) {
				String line = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				synchronized (StandInServer.class) {
					Files.writeString(new File(folder, POSTS).toPath(), line + "\n", StandardCharsets.UTF_8,
							StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				}
				System.out.println("POST " + exchange.getRequestURI().getPath() + " " + line);
				reply(exchange, 200, new byte[0]);
			} else {
				File file = new File(folder, exchange.getRequestURI().getPath());
				if (file.isFile()) {
					reply(exchange, 200, Files.readAllBytes(file.toPath()));
				} else {
					reply(exchange, 404, new byte[0]);
				}
			}
		});
		server.start();
		System.out.println("Stand-in serving " + folder + " on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
