// Stand-in for the outside servers that AdFlyLinker calls (checkip, Spigot's update API, adf.ly's API and its short links), reached as an HTTP proxy on one loopback port.
package stubs;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import com.google.gson.Gson;

public class OutsideServers {

	//The adf.ly credentials that the stand-in takes
	static final String USER_ID = "1";
	static final String PUBLIC_KEY = "stand-in-public-key";
	static final String SECRET_KEY = "stand-in-secret-key";

	//The newest version that the Spigot stand-in answers
	public static volatile String version;

	private static final Logger LOGGER = Logger.getLogger("OutsideServers");
	//Short links: id to url
	private static final Properties links = new Properties();
	private static int port;
	//Where the short links outlive the stand-in, if anywhere
	private static File store;

	//Arguments: the port, the newest version of the plug-in; short links are kept in the working folder
	public static void main(String[] args) throws IOException {
		store = new File("short-links.properties");
		if (store.exists()) {
			try (InputStream in = new FileInputStream(store)) {
				links.load(in);
			}
		}
		start(Integer.parseInt(args[0]), args[1]);
	}

	//Listens on the loopback port (0 for any free one) and returns it
	public static int start(int wantedPort, String newestVersion) throws IOException {
		version = newestVersion;
		ServerSocket server = new ServerSocket(wantedPort, 50, InetAddress.getLoopbackAddress());
		port = server.getLocalPort();
		new Thread(() -> {
			while (true) {
				try {
					Socket socket = server.accept();
					new Thread(() -> serve(socket)).start();
				} catch (IOException e) {
					return;
				}
			}
		}).start();
		LOGGER.info("Outside servers' stand-in listening on 127.0.0.1:" + port);
		return port;
	}

	private static void serve(Socket socket) {
		try (Socket closed = socket) {
			answer(socket);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Request failed", e);
		}
	}

	//Answers one request; after a CONNECT, the request that comes inside TLS on the same socket
	private static void answer(Socket socket) throws Exception {
		InputStream in = socket.getInputStream();
		String[] request = readLine(in).split(" ");
		if (request.length < 2) return;
		int length = 0;
		for (String header; !(header = readLine(in)).isEmpty();) {
			if (header.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(header.substring(15).trim());
		}
		byte[] body = new byte[length];
		new DataInputStream(in).readFully(body);
		LOGGER.info(request[0] + " " + request[1]);
		OutputStream out = socket.getOutputStream();
		if (request[0].equals("CONNECT")) {
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.UTF_8));
			try (SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, "localhost", port, true)) {
				tls.setUseClientMode(false);
				answer(tls);
			}
			return;
		}
		String target = request[1];
		String status = "200 OK";
		String text;
		if (target.startsWith("http://checkip.amazonaws.com")) {
			// This answers the loopback address the request came from, where the real checkip
			// service answers the caller's public address.
			text = socket.getInetAddress().getHostAddress();
		} else if (target.startsWith("/legacy/update.php")) {
			text = version;
		} else if (target.equals("/v1/shorten")) {
			text = shorten(new String(body, StandardCharsets.UTF_8));
		} else if (links.containsKey(target.substring(1))) {
			String url = links.getProperty(target.substring(1));
			status = "302 Found\r\nLocation: " + (url.contains("://") ? url : "http://" + url);
			text = "";
		} else {
			status = "404 Not Found";
			text = "Not found";
		}
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(bytes);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c; (c = in.read()) != -1 && c != '\n';) {
			if (c != '\r') line.append((char) c);
		}
		return line.toString();
	}

	//adf.ly's shorten call: checks the form's fields, credentials and hash, then keeps the url under a new id
	private static synchronized String shorten(String body) throws GeneralSecurityException, IOException {
		Map<String, String> form = new TreeMap<>();
		for (String field : body.split("&")) {
			String[] pair = field.split("=", 2);
			form.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
		}
		String hash = form.remove("_hash");
		String error = hash == null ? "_hash" : null;
		for (String name : new String[] {"_api_key", "_timestamp", "_user_id", "url"}) {
			if (!form.containsKey(name)) error = name;
		}
		if (error == null && !(USER_ID.equals(form.get("_user_id")) && PUBLIC_KEY.equals(form.get("_api_key")))) error = "_api_key";
		if (error == null && !hash.equals(hmac(form))) error = "_hash";
		if (error != null) {
			return "{\"data\":[],\"errors\":[{\"code\":403,\"msg\":\"Invalid or missing " + error + "\",\"on\":\"" + error + "\"}],\"warnings\":[]}";
		}
		int id = links.size() + 1;
		links.setProperty(String.valueOf(id), form.get("url"));
		if (store != null) {
			try (OutputStream out = new FileOutputStream(store)) {
				links.store(out, "Short links of the adf.ly stand-in");
			}
		}
		return "{\"data\":[{\"id\":" + id + ",\"url\":" + new Gson().toJson(form.get("url"))
				+ ",\"short_url\":\"http://127.0.0.1:" + port + "/" + id + "\"}],\"errors\":[],\"warnings\":[]}";
	}

	//The hex HMAC-SHA256, keyed with the secret key, of the fields as name=value (URL-encoded) joined by & in name order
	private static String hmac(Map<String, String> form) throws GeneralSecurityException, UnsupportedEncodingException {
		StringJoiner query = new StringJoiner("&");
		for (Map.Entry<String, String> field : form.entrySet()) {
			query.add(field.getKey() + "=" + URLEncoder.encode(field.getValue(), "UTF-8"));
		}
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		return String.format("%064x", new BigInteger(1, mac.doFinal(query.toString().getBytes(StandardCharsets.UTF_8))));
	}
}
