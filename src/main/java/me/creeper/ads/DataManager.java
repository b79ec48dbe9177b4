/*
 * Tracks usage counters and plugin updates in DO_NOT_EDIT.dat under the keys lg, mm, lv and up.
 * The constructor loads them once, counting an update whenever the stored version differs from the
 * running one; the add methods change only memory, and disable writes every value back.
 */
package me.creeper.ads;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class DataManager {

	private File file;
	private double linksGenerated;
	private double messagesModified;

	private String loggedVersion;
	private int updates;
	private final String version = AdFlyLinker.getInstance().getDescription().getVersion();

	public DataManager(File datafolder) {
		if (!datafolder.exists()) datafolder.mkdirs();

		file = new File(datafolder, "DO_NOT_EDIT.dat");
		// A newly created file starts all counters at zero and skips loading; if creation fails,
		// loading proceeds from the missing file.
		if (!file.exists()) {
			try {
				file.createNewFile();
				linksGenerated = 0;
				messagesModified = 0;
				this.loggedVersion = version;
				this.updates = 0;
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileConfiguration fc = YamlConfiguration.loadConfiguration(file);

		linksGenerated = fc.getDouble("lg");
		messagesModified = fc.getDouble("mm");

		if (fc.getString("lv") != null) {
			loggedVersion = fc.getString("lv");
			updates = fc.getInt("up");
			// One increment per differing start, so upgrading across two restarts counts two
			// updates.
			if (!loggedVersion.equals(version)) {
				loggedVersion = version;
				updates++;
			}
		} else {
			fc.set("lv", version);
			fc.set("up", 0);
			loggedVersion = version;
			updates = 0;
		}


	}

	/**
	 * Reloads the file and overwrites the four keys, so any other keys in it are kept.
	 */
	public void disable() {
		FileConfiguration fc = YamlConfiguration.loadConfiguration(file);
		fc.set("lg", linksGenerated);
		fc.set("mm", messagesModified);
		fc.set("lv", version);
		fc.set("up", updates);
		try {
			fc.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void addLinkGenerated() {
		linksGenerated = linksGenerated + 1;
	}

	public double getLinksGenerated() {
		return linksGenerated;
	}

	public void addModified() {
		messagesModified = messagesModified + 0.001;
	}

	public double getModified() {
		return messagesModified = messagesModified + 0.001;
	}

	public int getUpdates() {
		return updates;
	}
}
