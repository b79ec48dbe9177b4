/*
 * Holds one ad option read from a YAML section: the section's name is its key, console-commands
 * lists the commands to run and message is the text sent to the player.
 */
package me.creeper.ads;

import java.util.List;

import org.bukkit.configuration.ConfigurationSection;

public class AdSetting {

	private final String key;
	private final List<String> commands;
	private final String message;

	public AdSetting(ConfigurationSection section) {
		key = section.getName();
		commands = section.getStringList("console-commands");
		message = section.getString("message");
	}

	public String getKey(){return key;}
	public List<String> getCommands(){return commands;}
	public String getMessage() {return message;}

}
