package com.quarovia.logoquiz2;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.StandInServer;

/**
 * Starts the stand-in from stubs/ once per class loader, on a free port of 127.0.0.1, and points
 * seals.url and events.url at it. RestClient reads seals.url once, so this runs before any check.
 */
public final class StandIn {

	public static File folder;
	public static String address;

	public static synchronized void start() throws IOException {
		if (folder == null) {
			folder = Files.createTempDirectory("standin").toFile();
			int port = closedPort();
			StandInServer.main(new String[] {String.valueOf(port), folder.getPath()});
			address = "http://127.0.0.1:" + port + "/";
			System.setProperty("seals.url", address + "seals/");
			System.setProperty("events.url", address + "events/");
		}
	}

	/** A port on which nothing listens. */
	public static int closedPort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Serves json as this app's seal.json, where RestClient asks for it. */
	public static void serveSeal(String json) throws IOException {
		File seal = new File(folder, "seals/com.quarovia.logoquiz2/1/" + LogoQuizActivity.CERTIFICATE_ID + "/seal.json");
		seal.getParentFile().mkdirs();
		Files.write(seal.toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	public static String shippedSeal() throws IOException {
		return new String(Files.readAllBytes(new File(
				"stubs/data/seals/com.quarovia.logoquiz2/1/" + LogoQuizActivity.CERTIFICATE_ID + "/seal.json").toPath()),
				StandardCharsets.UTF_8);
	}

	/** Waits up to ten seconds for a posted body that holds text, and returns it. */
	public static String awaitPost(String text) throws Exception {
		File posts = new File(folder, StandInServer.POSTS);
		for (int i = 0; i < 100; i++) {
			if (posts.exists()) {
				for (String line : Files.readAllLines(posts.toPath(), StandardCharsets.UTF_8)) {
					if (line.contains(text)) {
						return line;
					}
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("No post holds " + text);
	}
}
