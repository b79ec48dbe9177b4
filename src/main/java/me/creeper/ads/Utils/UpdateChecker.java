/*
 * Polls the Spigot update endpoint for this plugin's resource every ten minutes. Once it sees a
 * newer version, it logs a notice and registers a join listener that messages players who hold the
 * update permission. The constructor captures the local version from the plugin description.
 * checkForUpdate starts a synchronous timer, and each tick hands the HTTP request to an async
 * task, which stops the timer after it announces.
 */
package me.creeper.ads.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class UpdateChecker {

    private final JavaPlugin javaPlugin;
    private final String localPluginVersion;
    /**
     * Written by the async task on each tick; holds the first line of the endpoint's response,
     * which is compared with the local version.
     */
    private String spigotPluginVersion;

    /**
     * Version checking utility for AdFlyLinker
     * @param javaPlugin The plugin wanted to check updates for
     */
    public UpdateChecker(JavaPlugin javaPlugin) {
        this.javaPlugin = javaPlugin;
        this.localPluginVersion = javaPlugin.getDescription().getVersion();
    }

    /**
     * Checks if a new version was found
     */
    public void checkForUpdate() {
        final int resourceId = 75207;
        // The period is 20*60*10 = 12000 ticks, which is ten minutes at 20 ticks per second, and
        // the delay of 0 makes the first check immediate.
        new BukkitRunnable() {
            @Override
            public void run() {
                // Network I/O runs off the main thread so the tick never blocks the server;
                // cancel() inside this lambda stops the enclosing timer, not the async task.
                Bukkit.getScheduler().runTaskAsynchronously(javaPlugin, () -> {
                    try {
                        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://api.spigotmc.org/legacy/update.php?resource=" + resourceId).openConnection();
                        connection.setRequestMethod("GET");
                        spigotPluginVersion = new BufferedReader(new InputStreamReader(connection.getInputStream())).readLine();
                    } catch (IOException e) {
                        Bukkit.getLogger().warning(Common.colorize("&7[&aAdFlyLinker&7] A new update is avaliable at: &ehttps://www.spigotmc.org/resources/" + resourceId + "/updates"));
                        e.printStackTrace();
                        cancel();
                        return;
                    }
                    // Matching versions return without cancelling, so the timer keeps polling and
                    // can notice a later release.
                    if (localPluginVersion.equals(spigotPluginVersion)) {
                        return;
                    }
                    try {
                        // Dots are stripped so versions compare as integers: local 1.2.3 becomes
                        // 123 and remote 1.2.2 becomes 122, and since 123 > 122 nothing is
                        // announced. Non-numeric versions throw and fall through to the
                        // announcement.
                        if (Integer.parseInt(localPluginVersion.replace(".", "")) > Integer.parseInt(spigotPluginVersion.replace(".", ""))) {
                            return;
                        }
                    } catch (NumberFormatException ignored) {
                    }
                    Bukkit.getLogger().info(Common.colorize("&7[&aAdFlyLinker&7] A new update is avaliable at: &ehttps://www.spigotmc.org/resources/" + resourceId + "/updates"));
                    // Event registration is handed back to the main thread through runTask;
                    // MONITOR priority makes the listener run after other join handlers.
                    Bukkit.getScheduler().runTask(javaPlugin, () -> Bukkit.getPluginManager().registerEvents(new Listener() {
                        @EventHandler(priority = EventPriority.MONITOR)
                        public void onPlayerJoin(PlayerJoinEvent event) {
                            Player p = event.getPlayer();
                            if (!p.hasPermission("adflylinker.update"))
                                return;
                            Common.sendUpdateMessage(p);
                        }

                    }, javaPlugin));
                    // Stops the timer after the announcement so the join listener is registered
                    // only once.
                    cancel();
                });
            }
        }.runTaskTimer(javaPlugin, 0, (20 * 60) * 10);
    }
}
