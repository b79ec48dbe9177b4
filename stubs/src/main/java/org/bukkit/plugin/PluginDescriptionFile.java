// Stand-in for Bukkit's PluginDescriptionFile: what a plug-in's plugin.yml says of it.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

	private final ConfigurationSection yaml;

	/**
	 * Bukkit throws InvalidDescriptionException when name, version or main is missing; this stub
	 * checks nothing.
	 */
	public PluginDescriptionFile(InputStream stream) {
		yaml = new ConfigurationSection("", new Yaml().load(stream));
	}

	public String getName() {
		return yaml.getString("name");
	}

	public String getVersion() {
		return yaml.getString("version");
	}

	public String getMain() {
		return yaml.getString("main");
	}

	public Set<String> getCommands() {
		ConfigurationSection commands = yaml.getConfigurationSection("commands");
		return commands == null ? Collections.emptySet() : commands.getKeys(false);
	}
}
