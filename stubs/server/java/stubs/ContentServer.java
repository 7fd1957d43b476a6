/*
 * Stand-in for the frames and effects content servers (frames.example, effects.example,
 * images.example), which can't be reached here. stubs/hosts points those names at 127.0.0.1; this
 * serves them on port 80 from the folders beside it:
 *   GET /demo/welcome/{pipframes|effect}      the folder's files, in name order, as the app's JSON
 *   GET /demo/images/{pipframes|effect}/NAME  that file, or 404
 * Run on its own: java stubs/server/java/stubs/ContentServer.java (from the project root).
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
import java.util.Arrays;

public class ContentServer {
	static final File ROOT = new File("stubs/server");

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/demo/", ContentServer::handle);
		server.start();
		return server;
	}

	static void handle(HttpExchange ex) throws IOException {
		String[] parts = ex.getRequestURI().getPath().split("/");
		byte[] body = null;
		if (parts.length == 4 && parts[2].equals("welcome")) {
			String[] names = new File(ROOT, parts[3]).list();
			if (names != null) {
				Arrays.sort(names);
				StringBuilder rows = new StringBuilder();
				for (String name : names)
					rows.append(rows.length() == 0 ? "" : ",").append("{\"images\":\"").append(name).append("\"}");
				body = ("{\"Status\":\"Success\",\"Data\":{\"rows\":[" + rows + "]}}").getBytes(StandardCharsets.UTF_8);
			}
		} else if (parts.length == 5 && parts[2].equals("images")) {
			File file = new File(new File(ROOT, parts[3]), parts[4]);
			if (file.isFile())
				body = Files.readAllBytes(file.toPath());
		}
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		ex.close();
	}

	public static void main(String[] args) throws IOException {
		start();
	}
}
