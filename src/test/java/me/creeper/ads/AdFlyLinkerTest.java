/*
 * Runs the AdFlyLinker plug-in end to end through console lines and HTTP requests, and checks the
 * messages that a root-logger handler gathers. Every outgoing HTTP and HTTPS request goes through
 * OutsideServers as a proxy, so the IP check, the update check and adf.ly's shorten call are
 * answered locally. Static state is shared by all tests: the log, the plug-in's data folder and
 * one free port that config.yml gives the plug-in. Before each test the data folder is emptied,
 * config.yml is rewritten and the plug-in is loaded. After each test the plug-in is disabled and
 * OutsideServers.version is reset, so a newer version cannot carry over into the next test.
 */
package me.creeper.ads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import me.creeper.ads.adflycall.ShortenerCall;

import stubs.OutsideServers;

//Each test runs the plug-in as the stand-in server loads it, with the outside servers' stand-in as proxy
class AdFlyLinkerTest {

	static final File PLUGINS = new File("target/test-server/plugins");
	/**
	 * This must match the name in plugin.yml, because the plug-in manager puts the data folder at
	 * PLUGINS/<name>.
	 */
	static final File DATA = new File(PLUGINS, "AdFlyLinker");
	/**
	 * Server, scheduler and proxy threads all add to this list while tests read it, which is why
	 * it is copy-on-write.
	 */
	static final List<String> LOG = new CopyOnWriteArrayList<>();
	/**
	 * The port was picked once in startOutsideServers, and every config.yml hands it to the
	 * plug-in as its listening port.
	 */
	static int port;

	@BeforeAll
	static void startOutsideServers() throws IOException {
		// The root logger's handler sees records from every logger, including OutsideServers',
		// which lets await spot requests such as GET /legacy/update.php.
		Logger.getLogger("").addHandler(new Handler() {
			public void publish(LogRecord record) {
				LOG.add(record.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		});
		// Port 0 lets the system choose the port, and 1.0 matches the plug-in's own version, so by
		// default no update is reported.
		String outsidePort = String.valueOf(OutsideServers.start(0, "1.0"));
		for (String scheme : new String[] {"http", "https"}) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", outsidePort);
		}
		// One PKCS12 file serves as both the proxy's server key and the client's trust store, so
		// clients accept the TLS that OutsideServers opens inside a CONNECT.
		for (String store : new String[] {"keyStore", "trustStore"}) {
			System.setProperty("javax.net.ssl." + store, "stubs/keystore.p12");
			System.setProperty("javax.net.ssl." + store + "Password", "changeit");
		}
		// Binding port 0 and then closing the socket yields a port that the plug-in can bind
		// later.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
	}

	@BeforeEach
	void start() throws IOException {
		// Removing the previous test's files, such as DO_NOT_EDIT.dat and generated_links.dat,
		// makes counts and links start empty.
		for (File file : DATA.exists() ? DATA.listFiles() : new File[0]) file.delete();
		// OutsideServers accepts only these credentials; with any others its shorten call answers
		// with a 403 error.
		writeConfig("1", "stand-in-public-key", "stand-in-secret-key");
		LOG.clear();
		load();
	}

	@AfterEach
	void stop() {
		Bukkit.getPluginManager().disablePlugins();
		OutsideServers.version = "1.0";
	}

	static void load() {
		// The load runs on the scheduler's main thread and blocks until onEnable returns; a
		// failure is logged, not thrown, so it shows only in LOG.
		Bukkit.getPluginManager().loadPlugin(AdFlyLinkerTest.class.getClassLoader(), PLUGINS);
	}

	static void restart() {
		Bukkit.getPluginManager().disablePlugins();
		load();
	}

	/**
	 * Each value is single-quoted, so YAML reads '1' as text and '' as an empty string.
	 */
	static void writeConfig(String userId, String publicKey, String secretKey) throws IOException {
		DATA.mkdirs();
		write("config.yml", "user-id: '" + userId + "'\npublic-key: '" + publicKey + "'\nsecret-key: '" + secretKey + "'\nport: " + port + "\n");
	}

	static void write(String name, String text) throws IOException {
		Files.writeString(new File(DATA, name).toPath(), text);
	}

	//Runs a console line and returns what the server logged meanwhile
	static String console(String line) {
		// List.copyOf takes one snapshot, so the subList bounds hold while other threads keep
		// adding lines.
		int from = LOG.size();
		Bukkit.console(line);
		List<String> log = List.copyOf(LOG);
		return String.join("\n", log.subList(from, log.size()));
	}

	//Waits until the server or the stand-in has logged the text
	static void await(String text) throws InterruptedException {
		// The loop polls up to 100 times at 100 ms, about ten seconds, and then fails with the
		// whole log as the message.
		for (int i = 0; i < 100 && !String.join("\n", LOG).contains(text); i++) Thread.sleep(100);
		assertTrue(String.join("\n", LOG).contains(text), String.join("\n", LOG));
	}

	static String open(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static void generate(String args) throws InterruptedException {
		// Clearing LOG first stops await from matching a "Successfully generated" left by an
		// earlier generate.
		LOG.clear();
		assertTrue(console("adfly generate " + args).contains("Starting asynchronous generation"));
		await("Successfully generated");
	}

	//Generates one link, restarts to load it and hands it to Steve
	static String createAd() throws Exception {
		generate("1");
		restart();
		console("join Steve");
		Matcher link = Pattern.compile("to Steve: .*(http://\\S+)").matcher(console("adfly create diamond Steve"));
		assertTrue(link.find());
		return link.group(1);
	}

	@Test
	void startAndStop() throws Exception {
		//It listens on the port from config.yml
		assertEquals("This link is no longer valid.", open("http://127.0.0.1:" + port + "/adfly?code=unknown"));
		// The stop writes DO_NOT_EDIT.dat with its starting values: lg 0.0, lv '1.0' and up 0.
		Bukkit.getPluginManager().disablePlugins();
		String data = Files.readString(new File(DATA, "DO_NOT_EDIT.dat").toPath());
		assertTrue(data.contains("lg: 0.0") && data.contains("lv: '1.0'") && data.contains("up: 0"), data);
		//With the port taken the counts are still saved at the stop
		new File(DATA, "DO_NOT_EDIT.dat").delete();
		// Holding the port makes the plug-in's listener fail to bind during load.
		try (ServerSocket taken = new ServerSocket(port)) {
			load();
			Bukkit.getPluginManager().disablePlugins();
		}
		assertTrue(Files.readString(new File(DATA, "DO_NOT_EDIT.dat").toPath()).contains("lg: 0.0"));
	}

	@Test
	void help() {
		for (String line : new String[] {"adfly", "adfly help"}) {
			String out = console(line);
			assertTrue(out.contains("/adfly generate <amount>") && out.contains("Version: 1.0"), out);
		}
	}

	@Test
	void reloadReadsTheCredentials() throws Exception {
		// With empty credentials the reload turns ads off, so generate and create both refuse
		// before any player is checked.
		writeConfig("", "", "");
		console("adfly reload");
		assertTrue(console("adfly generate 1").contains("You need to define user-id, public-key and secret-key"));
		assertTrue(console("adfly create diamond Nobody").contains("You need to define user-id, public-key and secret-key"));
		writeConfig("1", "stand-in-public-key", "stand-in-secret-key");
		assertTrue(console("adfly reload").contains("config reloaded"));
		generate("1");
		// Now that the credentials pass, create fails only because Nobody never joined.
		assertTrue(console("adfly create diamond Nobody").contains("The player 'Nobody' is not online"));
	}

	@Test
	void generate() throws Exception {
		assertTrue(console("adfly generate many").contains("'many' is not a valid number"));
		assertTrue(console("adfly generate 1 maybe").contains("'maybe' is not a valid boolean"));
		// This parses a reply shaped like adf.ly's JSON directly: one error, one warning and one
		// data entry sum to 3.
		ShortenerCall call = new ShortenerCall("{\"errors\":[{\"code\":1,\"msg\":\"m\",\"on\":\"url\"}],"
				+ "\"warnings\":[{\"code\":2,\"msg\":\"m\"}],\"data\":[{\"id\":1,\"url\":\"u\",\"short_url\":\"s\"}]}");
		assertEquals(3, call.getErrors().length + call.getWarnings().length + call.getData().length);
		generate("2");
		generate("1");
		FileConfiguration links = YamlConfiguration.loadConfiguration(new File(DATA, "generated_links.dat"));
		Set<String> codes = links.getKeys(false);
		// Runs of 2 and then 1 add up to 3 stored codes, since a plain generate adds to the file.
		assertEquals(3, codes.size());
		for (String code : codes) {
			HttpURLConnection connection = (HttpURLConnection) new URL(links.getString(code)).openConnection();
			// Redirects are not followed, so the Location header can be read: each short link must
			// point to the plug-in's /adfly URL with its own code.
			connection.setInstanceFollowRedirects(false);
			assertEquals("http://127.0.0.1:" + port + "/adfly?code=" + code, connection.getHeaderField("Location"));
		}
		// The true argument replaces the stored links, leaving only the one just made.
		generate("1 true");
		assertEquals(1, YamlConfiguration.loadConfiguration(new File(DATA, "generated_links.dat")).getKeys(false).size());
		restart();
		// lg reaches 4.0 after the 2 + 1 + 1 links generated in this run, and the restart's
		// disable is what saves it.
		assertTrue(Files.readString(new File(DATA, "DO_NOT_EDIT.dat").toPath()).contains("lg: 4.0"));
	}

	@Test
	void create() throws Exception {
		assertTrue(createAd().startsWith("http://127.0.0.1:"));
		assertTrue(console("adfly create nothing Steve").contains("'nothing' is not a valid ad setting"));
		assertTrue(console("adfly create diamond Nobody").contains("The player 'Nobody' is not online"));
		assertTrue(console("adfly create diamond").contains("you need to specify a player"));
		// The single generated link went to Steve in createAd, so none is left.
		assertTrue(console("adfly create diamond Steve").contains("Could not find any avaliable generated urls"));
	}

	@Test
	void confirmedAdRunsTheCommandsOnce() throws Exception {
		String link = createAd();
		// openStream follows the short link's redirect to the plug-in's /adfly page, which
		// confirms the ad.
		assertEquals("Thank you for watching the ad! You can return to the game now.", open(link));
		await("CONSOLE issued server command: /give Steve diamond 1");
		assertEquals("This link is no longer valid.", open(link));
		// The pause gives a late second run of the commands time to reach LOG before the count.
		Thread.sleep(200);
		assertEquals(1, LOG.stream().filter(line -> line.contains("/give Steve")).count());
	}

	@Test
	void listSettings() throws IOException {
		assertTrue(console("adfly listsettings").contains("to CONSOLE: \u00A7adiamond"));
		// An empty ad_settings.yml loads as an empty configuration, so after the restart no
		// setting is listed.
		write("ad_settings.yml", "");
		restart();
		assertTrue(console("adfly listsettings").contains("There are currently no adsettings"));
	}

	@Test
	void playersNeedPermission() {
		console("join Steve");
		// A joined player is not an operator and so lacks every permission; op grants them all.
		assertTrue(console("sudo Steve adfly listsettings").contains("to Steve: \u00A7cYou do not have permission"));
		console("op Steve");
		assertTrue(console("sudo Steve adfly listsettings").contains("to Steve: \u00A7adiamond"));
	}

	@Test
	void updateNotice() throws Exception {
		console("join Alex");
		console("op Alex");
		// This waits for the plug-in's update check to reach OutsideServers before Alex joins
		// again.
		await("GET /legacy/update.php");
		// With the newest version equal to the plug-in's, no JSON chat message (starting with {)
		// is sent on join.
		assertFalse(console("join Alex").contains("to Alex: {"));
		OutsideServers.version = "1.1";
		restart();
		await("A new update is avaliable");
		String out = console("join Alex");
		// The notice arrives as JSON chat components whose click opens the resource's updates page
		// on Spigot.
		assertTrue(out.contains("to Alex: {") && out.contains("\"open_url\",\"value\":\"https://www.spigotmc.org/resources/75207/updates\""), out);
	}
}
