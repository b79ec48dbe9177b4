// Stand-in for the Bukkit API's Bukkit class, and the console server around it: loads plugins/, then runs console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

	private static final Logger LOGGER = Logger.getLogger("Minecraft");
	private static final BukkitScheduler SCHEDULER = new BukkitScheduler();
	private static final PluginManager PLUGIN_MANAGER = new PluginManager();
	private static final CommandSender CONSOLE = new CommandSender("CONSOLE", true);
	//Players who have joined, by lower case name
	private static final Map<String, Player> PLAYERS = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		File folder = new File("plugins");
		File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			PLUGIN_MANAGER.loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}), folder);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			console(line.trim());
		}
		PLUGIN_MANAGER.disablePlugins();
		System.exit(0);
	}

	//Runs one console line on the main thread and waits for it: join, op, sudo or a command
	public static void console(String line) {
		String[] words = line.split(" ", 3);
		SCHEDULER.callSync(() -> {
			if (words[0].equals("join")) {
				Player player = PLAYERS.computeIfAbsent(words[1].toLowerCase(), name -> new Player(words[1]));
				LOGGER.info(player.getName() + " joined the game");
				PLUGIN_MANAGER.callEvent(new PlayerJoinEvent(player));
			} else if (words[0].equals("op") || words[0].equals("sudo")) {
				Player player = getPlayer(words[1]);
				if (player == null) {
					LOGGER.info("No player was found");
				} else if (words[0].equals("op")) {
					player.setOp(true);
					LOGGER.info("Made " + player.getName() + " a server operator");
				} else {
					dispatchCommand(player, words[2]);
				}
			} else if (!line.isEmpty()) {
				dispatchCommand(CONSOLE, line);
			}
			return null;
		});
	}

	public static BukkitScheduler getScheduler() {
		return SCHEDULER;
	}

	public static PluginManager getPluginManager() {
		return PLUGIN_MANAGER;
	}

	public static Logger getLogger() {
		return LOGGER;
	}

	public static CommandSender getConsoleSender() {
		return CONSOLE;
	}

	/**
	 * This is an exact, case-ignoring match, whereas Bukkit's getPlayer also matches the start of
	 * an online player's name.
	 */
	public static Player getPlayer(String name) {
		return PLAYERS.get(name.toLowerCase());
	}

	public static Player getPlayer(UUID id) {
		for (Player player : PLAYERS.values()) {
			if (player.getUniqueId().equals(id)) return player;
		}
		return null;
	}

	/**
	 * Returns nothing here, whereas Bukkit's returns whether the command was found.
	 */
	public static void dispatchCommand(CommandSender sender, String commandLine) {
		LOGGER.info(sender.getName() + " issued server command: /" + commandLine);
		String[] words = commandLine.split(" ");
		for (JavaPlugin plugin : PLUGIN_MANAGER.getPlugins()) {
			PluginCommand command = plugin.getCommand(words[0]);
			if (command != null) {
				command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
				return;
			}
		}
		sender.sendMessage("Unknown command.");
	}
}
