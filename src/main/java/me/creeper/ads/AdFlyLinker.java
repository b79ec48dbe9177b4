/*
 * Plugin entry point. onEnable loads config.yml into ConfigManager's static fields, builds the
 * data, settings and ad-processing objects, and hands the processor to both HTTPRequestHandler and
 * the adfly command. onDisable stops the request handler and then the data manager.
 */
package me.creeper.ads;

import me.creeper.ads.Utils.UpdateChecker;

import org.bukkit.plugin.java.JavaPlugin;

public class AdFlyLinker extends JavaPlugin {

	private static AdFlyLinker instance;

	private DataManager dataManager;
	private HTTPRequestHandler requestHandler;

	@Override
	public void onEnable() {
		// Set first, since AdFlyHttpHandler schedules its tasks through getInstance().
		instance = this;
		//The config has to be read before HTTPRequestHandler takes its port
		saveDefaultConfig();
		new ConfigManager(getConfig());

		dataManager = new DataManager(getDataFolder());
		AdSettingsManager settingsManager = new AdSettingsManager(getDataFolder());
		AdProcessor processor = new AdProcessor(getDataFolder());
		requestHandler = new HTTPRequestHandler(processor);

		getCommand("adfly").setExecutor(new AdflyCommandExecutor(processor, settingsManager));
		new UpdateChecker(this).checkForUpdate();
	}

	@Override
	public void onDisable() {
		requestHandler.disable();
		dataManager.disable();
	}

	public static AdFlyLinker getInstance() {
		return instance;
	}

	public DataManager getDataManager() {
		return dataManager;
	}
}
