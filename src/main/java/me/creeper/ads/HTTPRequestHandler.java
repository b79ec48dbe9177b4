/*
 * Serves the /adfly HTTP endpoint that AdFlyHttpHandler answers using the shared AdProcessor. The
 * public address used when generating links is resolved once per class load from a public IP
 * lookup service, combined with ConfigManager.port.
 */
package me.creeper.ads;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.Executors;

import org.bukkit.Bukkit;

public class HTTPRequestHandler {

	HttpServer server;
    public static InetSocketAddress adress;

    static {
        // Runs on first use of the class, so ConfigManager.port must already be set then.
        String hostIP = null;
        try { //Get the host IP adress and create adress object
            URL whatismyip = new URL("http://checkip.amazonaws.com");
            BufferedReader in = new BufferedReader(new InputStreamReader(whatismyip.openStream()));
            hostIP = in.readLine();
            System.out.println("port: " + ConfigManager.port);
            adress = new InetSocketAddress(hostIP, ConfigManager.port);
        } catch (IOException e1) {
            e1.printStackTrace();
            Bukkit.getLogger().warning("Could not create http request handler");
        }


    }

	public HTTPRequestHandler(AdProcessor processor){

        try {
			// Binds every local interface on the configured port and handles requests on a pool of
			// ten threads; failure to start disables ad commands through isAdEnabled.
			server = HttpServer.create(new InetSocketAddress(adress.getPort()), 0);
			server.createContext("/adfly",new AdFlyHttpHandler(processor));
			server.setExecutor(Executors.newFixedThreadPool(10));
			server.start();
		} catch (IOException e) {
			e.printStackTrace();
			ConfigManager.isAdEnabled = false;
		}
    }


    public void disable() {
		if (server != null) server.stop(0);
    }

}
