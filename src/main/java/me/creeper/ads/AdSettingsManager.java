/*
 * Loads every top-level section of ad_settings.yml as an AdSetting, first copying the bundled
 * default file into the data folder if none exists. The command executor reads the settings list
 * to resolve and list setting names.
 */
package me.creeper.ads;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class AdSettingsManager {

	List<AdSetting> settings = new ArrayList<>();

	public AdSettingsManager(File datafolder) {
		File f = new File(datafolder, "ad_settings.yml");
		if (!f.exists()) AdFlyLinker.getInstance().saveResource("ad_settings.yml",false);
		FileConfiguration fc = YamlConfiguration.loadConfiguration(f);
		for (String key : fc.getKeys(false)) {
			AdSetting setting = new AdSetting(fc.getConfigurationSection(key));
			settings.add(setting);
		}
	}

}
