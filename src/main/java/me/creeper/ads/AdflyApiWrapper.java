/*
 * Calls adf.ly's shorten endpoint with a signed form. The four fields, sorted by name, are
 * URL-encoded into one query string, and that string is signed with HMAC-SHA256 under the secret
 * key. The query plus _hash is then POSTed. The raw response body is returned, and any I/O or
 * crypto failure becomes an IllegalStateException.
 */
package me.creeper.ads;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

public class AdflyApiWrapper {

	//Shortens a url with adf.ly's API and returns its JSON answer
	public String shorten(String url) {
		//Fields in name order, as adf.ly hashes them
		Map<String, String> fields = new TreeMap<>();
		fields.put("_api_key", ConfigManager.publicKey);
		fields.put("_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		fields.put("_user_id", ConfigManager.userId);
		fields.put("url", url);
		try {
			StringJoiner query = new StringJoiner("&");
			for (Map.Entry<String, String> field : fields.entrySet()) {
				// Values are encoded before hashing, so the hash covers exactly the text that is
				// posted.
				query.add(field.getKey() + "=" + URLEncoder.encode(field.getValue(), "UTF-8"));
			}
			//The hash is a hex HMAC-SHA256 of the other fields, keyed with the secret key
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(ConfigManager.secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			// BigInteger with signum 1 reads the 32-byte MAC as unsigned, and %064x pads it to 64
			// hex digits, so a first byte of 0x0a gives 0a, not a dropped digit.
			String hash = String.format("%064x", new BigInteger(1, mac.doFinal(query.toString().getBytes(StandardCharsets.UTF_8))));

			HttpsURLConnection connection = (HttpsURLConnection) new URL("https://api.adf.ly/v1/shorten").openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write((query + "&_hash=" + hash).getBytes(StandardCharsets.UTF_8));
			}
			// An HTTP error status makes getInputStream throw, which surfaces as the
			// IllegalStateException below.
			try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
				return in.lines().collect(Collectors.joining("\n"));
			}
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException("Could not shorten " + url + " with adf.ly", e);
		}
	}
}
