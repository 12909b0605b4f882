/*
 * Stand-in for the promotion library's feature server (the maker's server, not to be had here): a
 * small HTTP server on 127.0.0.1 that serves the games listed in games.txt beside this file.
 * Run alone: FeatureServer PORT, then set the system property gamecenter.server to its URL.
 */
package featureserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class FeatureServer implements HttpHandler {

	/** Each request as "path form", in the order received. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private final List<String> games = new ArrayList<String>();
	private final HttpServer server;

	public FeatureServer(int port) throws IOException {
		InputStream in = FeatureServer.class.getResourceAsStream("games.txt");
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		for (String line; (line = reader.readLine()) != null;) {
			if (!line.trim().isEmpty()) {
				games.add(line.trim());
			}
		}
		reader.close();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
	}

	public FeatureServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		requests.add(path + " " + body);
		System.out.println("feature server: " + path + " " + body);
		Map<String, String> form = parseForm(body);
		byte[] reply;
		String type = "application/json";
		if (path.equals("/feature_server/fullScreen/get.php")) {
			reply = fullScreen(form).getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/feature_server/moreGames/get.php")) {
			StringBuilder list = new StringBuilder();
			for (String game : notInstalled(form)) {
				list.append(list.length() == 0 ? "" : ",").append(gameJson(game));
			}
			reply = ("{\"retcode\":0,\"message\":\"ok\",\"games\":[" + list + "]}").getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/feature_server/time.php")) {
			reply = String.valueOf(System.currentTimeMillis() / 1000).getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		} else if (path.equals("/feature_server/track.php")) {
			reply = "{\"retcode\":0,\"message\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("/images/") && path.endsWith(".png")) {
			reply = image(path.endsWith("_l.png") ? 2 : 1);
			type = "image/png";
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private String fullScreen(Map<String, String> form) {
		String deviceId = form.get("deviceId");
		if (deviceId == null || deviceId.isEmpty()) {
			return "{\"retcode\":-1,\"message\":\"deviceId is missing\"}";
		}
		List<String> candidates = notInstalled(form);
		if (candidates.isEmpty()) {
			return "{\"retcode\":0,\"message\":\"you have installed all fs games.\"}";
		}
		return "{\"retcode\":0,\"message\":\"ok\",\"game\":" + gameJson(candidates.get(0)) + "}";
	}

	private List<String> notInstalled(Map<String, String> form) {
		String installed = form.get("installedGames");
		List<String> have = installed == null ? new ArrayList<String>() : Arrays.asList(installed.split(","));
		List<String> result = new ArrayList<String>();
		for (String game : games) {
			if (!have.contains(game)) {
				result.add(game);
			}
		}
		return result;
	}

	private String gameJson(String game) {
		return "{\"package\":\"" + game + "\",\"image\":\"" + getUrl() + "/images/" + game
				+ ".png\",\"index\":" + games.indexOf(game) + ",\"lastmodified\":" + System.currentTimeMillis() + "}";
	}

	/** A solid landscape picture, twice the size for large screens. */
	private static byte[] image(int scale) throws IOException {
		BufferedImage image = new BufferedImage(320 * scale, 180 * scale, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, 0x2E7D32);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	public static void main(String[] args) throws IOException {
		FeatureServer server = new FeatureServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
		System.out.println("feature server at " + server.getUrl());
	}
}
