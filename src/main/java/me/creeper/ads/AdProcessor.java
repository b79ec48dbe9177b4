package me.creeper.ads;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Hands out pre-generated link keys and tracks pending ads by key until they are confirmed or
 * expire.
 */
public class AdProcessor {

	private final Map<String,String> loadedUrls = new HashMap<>();
	private final Deque<String> readyKeys = new ArrayDeque<>();
	private final Map<String, AdflyAd> ads = new HashMap<>();

	public AdProcessor(File datafolder) {
		File f = new File(datafolder, "generated_links.dat");
		// With no links file the constructor returns here, so the expiry task below is not
		// scheduled either.
		if (!f.exists()) return;
		FileConfiguration fc = YamlConfiguration.loadConfiguration(f);
		for (String key : fc.getKeys(false)) {
			// Keys go in at the front and createAd takes from the back, so keys are used oldest
			// first; returned keys join the front and come up last.
			readyKeys.addFirst(key);
			loadedUrls.put(key, fc.getString(key));
		}

		//Clears the pending ads every 5 minutes
		Bukkit.getScheduler().scheduleSyncRepeatingTask(AdFlyLinker.getInstance(), () -> {
			// Keys are collected first because ending an ad removes it from the map being
			// iterated.
			List<String> removeList = new ArrayList<>();

			long currentTime = System.currentTimeMillis();
			for (String key:ads.keySet()) {
				AdflyAd ad = ads.get(key);
				// 1000 * 60 * 5 = 300000 ms. The task runs every 6000 ticks (five minutes at 20
				// ticks per second), so an ad can live up to about ten minutes.
				if (ad.getCreateTimeStamp() + 1000 * 60 * 5 > currentTime) {
					continue;
				}
				removeList.add(key);
			}

			for (String key : removeList) {
				endAd(key);
			}

		}, 20 * 60 * 5L, 20 * 60 * 5L);
	}

	public String createAd(UUID reciever, AdSetting setting) {
		//O(1) time to get a pre-generated adfly link key
		String key = readyKeys.pollLast();
		// Null when every key is held by a pending ad.
		if (key == null) return null;
		//Add the ad to the other ads that need to be confirmed. The server listens
		//to adfly confirmation requests, which are matched against these
		//values.
		AdflyAd ad = new AdflyAd(key, reciever, setting);
		ads.put(key, ad);
		return loadedUrls.get(key);
	}

	public void processConfirmedAd(AdflyAd ad) {
		Player p = Bukkit.getPlayer(ad.getReciever());
		if (p != null) {
			for (String cmd : ad.getSetting().getCommands()) {
				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd.replace("%player_name%",p.getName()));
			}
		}
	}

	/**
	 * Only a key that was pending goes back into rotation, so ending the same key twice queues it
	 * once.
	 */
	public AdflyAd endAd(String key) {
		AdflyAd ad = ads.remove(key);
		if (ad != null) {
			//Add the key back into the rotation now that it is used
			readyKeys.addFirst(key);
		}
		return ad;
	}

}
