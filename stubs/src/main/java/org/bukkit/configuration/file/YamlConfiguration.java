// Stand-in for Bukkit's YamlConfiguration: a YAML file read with SnakeYAML; a missing or empty file gives an empty configuration.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	private YamlConfiguration(Map<?, ?> values) {
		super(values);
	}

	public static YamlConfiguration loadConfiguration(File file) {
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			// Malformed YAML throws here; Bukkit logs it instead.
			return new YamlConfiguration(new Yaml().load(reader));
		} catch (IOException e) {
			return new YamlConfiguration(null);
		}
	}
}
