/*
 * Ends an ad when its link is opened. The query's code goes to AdProcessor.endAd, and if an ad
 * comes back, it is confirmed later on the main thread while the page answers at once. Every
 * answer is plain UTF-8 text with status 200, whether or not the code matched.
 */
package me.creeper.ads;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.bukkit.Bukkit;

public class AdFlyHttpHandler implements HttpHandler {

	private final AdProcessor processor;

	public AdFlyHttpHandler(AdProcessor processor) {
		this.processor = processor;
	}

	//adf.ly sends the player here, to /adfly?code=..., once the ad is watched
	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		// Only a leading code= is stripped: code=abc gives abc, a query with other fields first is
		// passed whole, and no query at all gives an empty string.
		AdflyAd ad = processor.endAd(query == null ? "" : query.replaceFirst("^code=", ""));
		String page = "This link is no longer valid.";
		if (ad != null) {
			//Commands have to be dispatched on the server's main thread
			Bukkit.getScheduler().runTask(AdFlyLinker.getInstance(), () -> processor.processConfirmedAd(ad));
			page = "Thank you for watching the ad! You can return to the game now.";
		}
		byte[] body = page.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
