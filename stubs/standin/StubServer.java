/*
 * Stand-in for the servers the app talks to, which can't be had here: the game's own server
 * (http://www.puzzles.example, on 127.0.0.1:80) and the photo-search service (https://api.flickr.com
 * and its photo hosts farmN.staticflickr.com, on 127.0.0.1:443 with a self-signed certificate).
 * It serves its own pictures, from stubs/pictures: albums/K/ holds album K (its N-th picture in
 * name order), images/ the single pictures by name, photos/ what the photo search finds by name.
 * The JVM reaches it through -Djdk.net.hosts.file=stubs/hosts and trusts its certificate through
 * -Djavax.net.ssl.trustStore, the keystore it makes with keytool where missing.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	public static final File PICTURES = new File("stubs/pictures");
	static final String PASSWORD = "changeit";

	/**
	 * Starts both servers once for the whole JVM.
	 */
	public static synchronized void start() throws Exception {
		if (System.getProperty("stub.started") != null) {
			return;
		}
		HttpServer game = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		game.createContext("/", StubServer::serveGame);
		game.start();

		HttpsServer search = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		search.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		search.createContext("/", StubServer::serveSearch);
		search.start();
		System.setProperty("stub.started", "true");
	}

	static SSLContext sslContext() throws Exception {
		File keystore = new File(System.getProperty("javax.net.ssl.trustStore"));
		if (!keystore.exists()) {
			keystore.getParentFile().mkdirs();
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keystore", keystore.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-alias", "stub",
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=api.flickr.com",
					"-ext", "SAN=dns:api.flickr.com,dns:*.staticflickr.com").inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keystore)) {
			store.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	/**
	 * api/albums/img?...&album=K&image=N and api/images/get?...&id=X.
	 */
	static void serveGame(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange.getRequestURI());
		String path = exchange.getRequestURI().getPath();
		File picture = null;
		if (path.equals("/api/albums/img") && query.containsKey("album")) {
			List<File> album = pictures("albums/" + query.get("album"));
			int image = number(query.get("image"));
			picture = (image >= 1 && image <= album.size()) ? album.get(image - 1) : null;
		} else if (path.equals("/api/images/get")) {
			picture = named(pictures("images"), query.get("id"));
		}
		send(exchange, picture);
	}

	/**
	 * The search API on api.flickr.com; the photos themselves on the farm hosts, as
	 * /SERVER/ID_SECRET_c.jpg (or _m).
	 */
	static void serveSearch(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host != null && host.startsWith("api.flickr.com")) {
			Map<String, String> query = query(uri);
			String json = "{\"stat\":\"fail\",\"code\":100,\"message\":\"Invalid API Key or method\"}";
			// Any non-empty api_key is accepted here, while Flickr rejects keys it has not issued.
			if (uri.getPath().equals("/services/rest/") && "flickr.photos.search".equals(query.get("method"))
					&& query.get("api_key") != null && !query.get("api_key").isEmpty()) {
				json = searchAnswer(query.get("text"), number(query.get("per_page")), number(query.get("page")));
			}
			byte[] body = json.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			return;
		}
		File picture = null;
		String[] parts = uri.getPath().split("/");
		if (parts.length == 3 && parts[1].equals("stub")) {
			String name = parts[2];
			int sizeTag = name.lastIndexOf('_');
			int secretAt = (sizeTag > 0) ? name.lastIndexOf('_', sizeTag - 1) : -1;
			if (secretAt > 0) {
				File photo = named(pictures("photos"), name.substring(0, secretAt));
				if (photo != null && secret(photo).equals(name.substring(secretAt + 1, sizeTag))) {
					picture = photo;
				}
			}
		}
		send(exchange, picture);
	}

	static String searchAnswer(String text, int perPage, int page) {
		List<File> found = new ArrayList<File>();
		for (File photo : pictures("photos")) {
			// Photos match when their file name contains the text, ignoring case; Flickr's text
			// search looks at titles, descriptions and tags.
			if (text != null && photo.getName().toLowerCase().contains(text.toLowerCase())) {
				found.add(photo);
			}
		}
		// A missing per_page becomes 1 here, whereas Flickr defaults to 100 per page.
		perPage = Math.max(perPage, 1);
		page = Math.max(page, 1);
		int pages = (found.size() + perPage - 1) / perPage;
		StringBuilder json = new StringBuilder("{\"photos\":{\"page\":" + page + ",\"pages\":" + pages
				+ ",\"perpage\":" + perPage + ",\"total\":" + found.size() + ",\"photo\":[");
		for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
			File photo = found.get(i);
			json.append(i > (page - 1) * perPage ? "," : "").append("{\"id\":\"").append(baseName(photo))
					.append("\",\"secret\":\"").append(secret(photo)).append("\",\"server\":\"stub\",\"farm\":1}");
		}
		return json.append("]},\"stat\":\"ok\"}").toString();
	}

	static String secret(File photo) {
		// The secret is the file name's hash, while Flickr gives each photo its own random secret.
		return Integer.toHexString(baseName(photo).hashCode());
	}

	static String baseName(File file) {
		String name = file.getName();
		return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
	}

	static List<File> pictures(String folder) {
		File[] files = new File(PICTURES, folder).listFiles();
		List<File> list = new ArrayList<File>(Arrays.asList(files == null ? new File[0] : files));
		list.sort(null);
		return list;
	}

	static File named(List<File> files, String name) {
		for (File file : files) {
			if (baseName(file).equals(name)) {
				return file;
			}
		}
		return null;
	}

	static int number(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static Map<String, String> query(URI uri) {
		Map<String, String> query = new HashMap<String, String>();
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	static void send(HttpExchange exchange, File picture) throws IOException {
		if (picture == null || !picture.isFile()) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] body = Files.readAllBytes(picture.toPath());
			// Every picture goes out as image/png, even for the _c.jpg farm URLs, which Flickr
			// serves as JPEG.
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}
}
