// Stand-in for Bukkit's ConfigurationSection: one level of a YAML document, its keys in order.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

	private final String name;
	/**
	 * Paths are plain keys here, not split at dots into nested sections as in Bukkit, and getKeys
	 * ignores deep.
	 */
	protected final Map<String, Object> values = new LinkedHashMap<>();

	public ConfigurationSection(String name, Map<?, ?> values) {
		this.name = name;
		if (values != null) values.forEach((key, value) -> this.values.put(String.valueOf(key), value));
	}

	public String getName() {
		return name;
	}

	public Set<String> getKeys(boolean deep) {
		return new LinkedHashSet<>(values.keySet());
	}

	public boolean contains(String path) {
		return values.containsKey(path);
	}

	public void set(String path, Object value) {
		values.put(path, value);
	}

	public String getString(String path) {
		Object value = values.get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		return (int) getDouble(path);
	}

	public double getDouble(String path) {
		Object value = values.get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		Object value = values.get(path);
		if (value instanceof List) {
			for (Object item : (List<?>) value) list.add(String.valueOf(item));
		}
		return list;
	}

	public ConfigurationSection getConfigurationSection(String path) {
		Object value = values.get(path);
		return value instanceof Map ? new ConfigurationSection(path, (Map<?, ?>) value) : null;
	}
}
