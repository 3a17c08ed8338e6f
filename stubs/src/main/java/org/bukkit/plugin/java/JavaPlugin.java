// Stand-in for the Bukkit API: the base of a plug-in, set up by the server that loads it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin {
	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder;
	private String defaultConfig;
	private FileConfiguration config;

	public void init(Server server, PluginDescriptionFile description, File dataFolder) throws IOException {
		this.server = server;
		this.description = description;
		this.dataFolder = dataFolder;
		// A missing config.yml resource fails here, while Bukkit then just loads no defaults.
		defaultConfig = new String(getClass().getClassLoader().getResourceAsStream("config.yml").readAllBytes());
		File file = new File(dataFolder, "config.yml");
		config = new FileConfiguration(file.exists() ? Files.readString(file.toPath()) : "", defaultConfig);
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public FileConfiguration getConfig() {
		return config;
	}

	public void saveDefaultConfig() {
		File file = new File(dataFolder, "config.yml");
		try {
			if (!file.exists()) {
				dataFolder.mkdirs();
				Files.writeString(file.toPath(), defaultConfig);
			}
		} catch (IOException e) {
			// An I/O failure throws here, while Bukkit's saveResource only logs it.
			throw new UncheckedIOException(e);
		}
	}
}
