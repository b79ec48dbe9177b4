/*
 * Runs the /adfly subcommands help, reload, generate, create and listsettings, each gated by its
 * own adflylinker permission through checkPerm. generate works off the main thread, filling
 * generated_links.dat with random codes mapped to shortened links that point back at this server's
 * HTTP endpoint. create hands one of those pre-generated links to a player through the shared
 * AdProcessor, using a setting looked up in AdSettingsManager. AdProcessor reads that file only
 * when it is constructed, so newly generated links are not offered until it is created again.
 */
package me.creeper.ads;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;

import me.creeper.ads.Utils.Common;
import me.creeper.ads.adflycall.ShortenerCall;

import org.apache.commons.lang.RandomStringUtils;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class AdflyCommandExecutor implements CommandExecutor {

	/**
	 * Supplies the randomness for the 8-character letter-and-digit codes that become link keys and
	 * the code query parameter.
	 */
	private static final SecureRandom CODE_RANDOM = new SecureRandom();

	private final AdProcessor processor;
	private final AdSettingsManager settingsManager;

	public AdflyCommandExecutor(AdProcessor processor, AdSettingsManager settingsManager) {
		this.processor = processor;
		this.settingsManager = settingsManager;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String s, String[] args) {
		//help command
		if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
			sendHelp(sender);
			return false;
		}

		//reload command
		else if (args[0].equalsIgnoreCase("reload")) {
			if (!checkPerm(sender, "adflylinker.reload")) return false;
			JavaPlugin pl = AdFlyLinker.getInstance();
			// saveDefaultConfig writes config.yml only when it is absent, so reloadConfig always
			// has a file to read; the new ConfigManager is built from the fresh config and not
			// kept.
			pl.saveDefaultConfig();
			pl.reloadConfig();
			new ConfigManager(AdFlyLinker.getInstance().getConfig());
			Common.tell(sender, "&aAdFlyLinker config reloaded!");
			return false;
		}

		//generate command
		else if (args[0].equalsIgnoreCase("generate")) {

			if (!checkPerm(sender, "adflylinker.generate")) return false;

			// HTTPRequestHandler clears this flag when its server cannot start, so generate and
			// create also refuse in that case.
			if (!ConfigManager.isAdEnabled) {
				Common.tell(sender, "&cYou need to define user-id, public-key and secret-key in config.yml before you can generate links.");
				return false;
			}
			// Defaults are 50 links with old links kept; the second argument must parse as an int
			// and the third must be true or false in any case.
			int toGenerate = 50;
			boolean deleteOld = false;

			if (args.length > 1) {
				try {
					toGenerate = Integer.parseInt(args[1]);
				} catch (NumberFormatException e) {
					Common.tell(sender, "&c'" + args[1] + "' is not a valid number! Correct syntax:");
					Common.tell(sender, "&e/adfly generate <amount> <clear old links (true/false)>");
					return false;
				}
				if (args.length > 2) {
					if (args[2].equalsIgnoreCase("true")) {
						deleteOld = true;
					} else if (!args[2].equalsIgnoreCase("false")) {
						Common.tell(sender, "&c'" + args[2] + "' is not a valid boolean, must be either true or false! Correct syntax:");
						Common.tell(sender, "&e/adfly generate <amount> <clear old links (true/false)>");
						return false;
					}
				}
			}
			Common.tell(sender, "&8[&eAdFlyLinker Generator&8]&7 Starting asynchronous generation of &e" + toGenerate + "&7 links!");

			File datafolder = AdFlyLinker.getInstance().getDataFolder();

			//Final variables needed to be passed to the lambda
			final int genAmount = toGenerate;
			final boolean shouldDeleteOld = deleteOld;
			// Captured on the main thread, so the reported duration includes any wait before the
			// async task starts.
			final Long startTime = System.currentTimeMillis();

			if (!datafolder.exists())datafolder.mkdirs();

			Bukkit.getScheduler().runTaskAsynchronously(AdFlyLinker.getInstance(), () -> {

				//Temporary data in the async task
				Long lastUpdate = System.currentTimeMillis();
				// creates file for the generated links, recreates if it exists and shouldDeleteOld is true
				File f = new File(datafolder, "generated_links.dat");
				// When clearing is requested, createNewFile returns false for an existing file,
				// which is then deleted and recreated empty; otherwise existing codes are loaded
				// so new ones avoid them and old links survive the save.
				if (!f.exists() || shouldDeleteOld){
					try {
						if (!f.createNewFile()) {
							f.delete();
							f.createNewFile();
						}
					} catch (IOException e) {
						e.printStackTrace();
						Common.tell(sender, "&cCould not create file, generatione cancelled!");
						return;
					}
				}
				//load in previous configuration
				FileConfiguration fc = YamlConfiguration.loadConfiguration(f);
				//new adfly wrapper
				AdflyApiWrapper wrapper = new AdflyApiWrapper();

				String code = "";
				int generated = 0;
				//while amount to be generated reached, skip this
				while (generated < genAmount) {
					//generate a random code, with up to 3 retries
					int retries = 0;
					// Draws codes until one is absent from fc; a third collision in a row ends the
					// whole task before anything is saved.
					while (true) {
						if (retries == 3) break;
						code = RandomStringUtils.random(8, 0, 0, true, true, null, CODE_RANDOM);
						//check if it exists, if not, break out of loop and use code
						if (!fc.contains(code)) break;
						else retries++;
						//If the random code already exists 3 times in a row
						if (retries >= 3) {
							Common.tell(sender,
									"&cYou have managed to hit the same 8 letter/number combination three times in a row.",
									"&cThe chance of that is 0.0000000000000000000000000000000000044538951%.",
									"&cIf you confront me with this error I probably will not even believe you.",
									"&cYou can, however, feel free to appriciate that I am a developer so dedicated to my job that I have decided to take care "
									+ "&cof an error so unlikely to happen. Ending this async task.");
							return;
						}
					}

					//Adly API generator code
					String adress = HTTPRequestHandler.adress.getAddress().getHostAddress() +
							":" + ConfigManager.port +
							"/adfly?" +
							"code=" + code;
					// The shortened target is public IP, configured port and /adfly?code=, so a
					// visitor finishing the ad reaches this server's handler carrying the code
					// AdProcessor uses as key.
					String JSON = wrapper.shorten(adress);
					ShortenerCall call = new ShortenerCall(JSON);
					// Only the first result's short URL is kept, held in memory under the code
					// until the single save after the loop.
					fc.set(code, call.getData()[0].getShort_url());
					AdFlyLinker.getInstance().getDataManager().addLinkGenerated();

					//Notifies sender every 3 seconds of the progress made
					Long currentTime = System.currentTimeMillis();
					// At most one report per three seconds; generated still excludes the link just
					// stored, so with 20 done before it out of 50 it shows 40%.
					if (lastUpdate + 3000 < currentTime) {
						Common.tell(sender,
								"&8[&eAdFlyLinker Generator&8]&7 Progress: &a" + Common.shortenNumber((double) generated/genAmount * 100,2) + "%&7. (&a" + generated + "/" + genAmount + "&7)");
						Common.tell(sender,
								"&7You might have to restart your server for the new links to be applied!");
						lastUpdate = currentTime;
					}
					generated++;
				}

				try {
					fc.save(f);
				} catch (IOException e) {
					e.printStackTrace();
					Common.tell(sender, "&cCould not save file, check console and report the error to the developer");
					return;
				}

				Common.tell(sender, "&8[&eAdFlyLinker Generator&8]&7 Successfully generated &e" + genAmount + "&7 links! Took &a" + (System.currentTimeMillis()-startTime) + "&7ms.");
				return;
			});

			// Returns immediately; the async task reports progress, failure and completion to the
			// sender itself.
			return false;
		}

		//create ad
		else if (args[0].equalsIgnoreCase("create")) {
			if (!checkPerm(sender, "adflylinker.create")) return false;
			if (!ConfigManager.isAdEnabled) {
				Common.tell(sender, "&cYou need to define user-id, public-key and secret-key in config.yml before you can generate links.");
				return false;
			}
			// args[1] names the setting and optional args[2] names an online target player;
			// without it the sender must be a player.
			if (args.length < 2) {
				Common.tell(sender, "&cYou need to specify an adsetting");
				return false;
			}
			Player p;
			if (args.length > 2) {
				p = Bukkit.getPlayer(args[2]);
				if (p == null) {
					Common.tell(sender, "&cThe player '" + args[2] + "' is not online");
					return false;
				}
			} else {
				if (!(sender instanceof Player)) {
					Common.tell(sender, "&cIf you're not a player, you need to specify a player in the command argument.");
					Common.tell(sender, "Syntax for consoles: &e/adfly create (setting) <player>");
					return false;
				}
				p = (Player) sender;
			}

			String stringSetting = args[1];
			AdSetting adSetting = null;
			// Matching ignores case and never breaks, so if two settings share a name ignoring
			// case the later one wins.
			for (AdSetting IterSetting : settingsManager.settings) {
				if (IterSetting.getKey().equalsIgnoreCase(stringSetting)) {
					adSetting = IterSetting;
				}
			}
			if (adSetting == null) {
				Common.tell(sender, "&c'" + stringSetting + "' is not a valid ad setting. You can define ad settings in ad_settings.yml. Do /adfly listsettings for a list over ad settings.");
				return false;
			}

			// Null means the processor has no free key, either because none were generated or all
			// are tied up in pending ads.
			String url = processor.createAd(p.getUniqueId(), adSetting);
			if (url == null ) {
				Common.tell(sender, "&cCould not find any avaliable generated urls. Consider generating more using /adfly generate");
				return false;
			}
			// The message goes to the target player, not the sender, with %url% replaced by the
			// short link.
			Common.tell(p, adSetting.getMessage().replace("%url%", url));
		}

		//list settings
		else if (args[0].equalsIgnoreCase("listsettings")) {
			if (!checkPerm(sender,"adflylinker.listsettings")) return false;
			if (settingsManager.settings.size() > 0) {
				Common.tell(sender, "&7--- &aAdSettings&7 ---");
				int size = settingsManager.settings.size();
				int i = 0;
				StringBuilder builder = new StringBuilder();
				for (AdSetting setting : settingsManager.settings) {
					i++;
					// The separator is skipped after the last entry, so settings a and b give
					// &aa&7, &ab.
					builder.append("&a" + setting.getKey() + (i==size?"":"&7, &a"));
				}
				Common.tell(sender, builder.toString());
			} else {
				Common.tell(sender, "&cThere are currently no adsettings, go into ad_settings.yml to define some.");
			}
		}

		//display unknown command
		else {
			Common.tell(sender, "&cUnknown command, try /adfly help.");
		}
		// Every branch returns false, which Bukkit treats as unsuccessful and may answer with the
		// command's usage text from plugin.yml.
		return false;
	}

	private void sendHelp(CommandSender sender) {
		// A sender without the help permission gets only the denial message.
		if (!checkPerm(sender, "adflylinker.help")) return;
		Common.tell(sender, "&7 ---- &aAdFlyLinker &7 ----",
				"&e/adfly reload&7 - reload the config",
				"&e/adfly generate <amount> <clear old links (true/false)>&7 - generate new links",
				"&e/adfly create (setting) <player>&7- create a new ad",
				"&7Version: " + AdFlyLinker.getInstance().getDescription().getVersion() + ", Discord: https://discord.example/invite");
	}
	/**
	 * Sends the denial message itself, so callers just return when this yields false.
	 */
	private boolean checkPerm(CommandSender sender, String perm) {
		if (!sender.hasPermission(perm)) {
			Common.tell(sender, "&cYou do not have permission to perform this command!");
			return false;
		} else {
			return true;
		}
	}
}
