// Stand-in for the Bukkit API: a plug-in's config.yml, with the jar's own as defaults.
package org.bukkit.configuration.file;

import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Object values;
	private final Object defaults;
	private final Options options = new Options();

	public FileConfiguration(String yaml, String defaultYaml) {
		values = new Yaml().load(yaml);
		defaults = new Yaml().load(defaultYaml);
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public Options options() {
		return options;
	}

	private Object get(String path) {
		Object value = get(values, path);
		return value != null ? value : get(defaults, path);
	}

	private static Object get(Object node, String path) {
		for (String key : path.split("\\.")) {
			node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
		}
		return node;
	}

	public static class Options {
		/**
		 * The flag is ignored here; in Bukkit it makes the defaults get copied into the config
		 * when it is saved.
		 */
		public Options copyDefaults(boolean value) {
			return this;
		}
	}
}
