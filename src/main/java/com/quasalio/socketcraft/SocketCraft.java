/*
 * Entry point of the plugin. On enable it reads the login, password and port from the config and
 * refuses to start unless both credentials are set and are not placeholders; it then runs a
 * SocketListener on a new thread. On disable it stops that listener and writes the default config
 * only when none exists yet. Every handler reads the login and password fields directly on each
 * connection.
 */
package com.quasalio.socketcraft;

import com.quasalio.socket.SocketListener;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public class SocketCraft extends JavaPlugin {

	/**
	 * Shared by the listener and the handlers for their warnings.
	 */
	public final Logger logger = Logger.getLogger("Minecraft");
	public String login;
	public String password;
	/**
	 * Kept so that onDisable can stop it; it stays null when the credentials are rejected, and
	 * onDisable then skips Stop.
	 */
	public Runnable listener = null;

	public void onEnable() {
		// load config
		getConfig();

		//get login and password
		login = getConfig().getString("options.Login");
		password = getConfig().getString("options.Password");

		//do some checkes to make sure we're setup properly
		if (login != null && password != null) {
			// Treats "x" and "{}" as unset, the same as an empty value, so placeholder entries
			// never open the port.
			if (!login.isEmpty() &&  !login.contentEquals("x") && !login.contentEquals("{}")) {
				if (!password.isEmpty() && !password.contentEquals("x") && !password.contentEquals("{}")) {

					//acquire port and run!
					logger.info("[" + this.getDescription().getName() +"] " + "acquiring Socket on port: " + getConfig().getInt("options.Port"));
					listener = new SocketListener(this, getConfig().getInt("options.Port"));
					if (listener != null) {

						new Thread(listener).start();
						
					} else {//can't acquire port!
						getServer().getConsoleSender().sendMessage("[" + this.getDescription().getName() +"] " + ChatColor.RED + "unable to acquire port, it may be in use. If you reloaded your server this is normal.");
					}

				} else { //password invalid or not set
					getServer().getConsoleSender().sendMessage("[" + this.getDescription().getName() +"] " + ChatColor.RED + "Plugin will not run until you set a Login and Password in the config.yml file.");
				}

			} else { //login invalid or not set
				getServer().getConsoleSender().sendMessage("[" + this.getDescription().getName() +"] " + ChatColor.RED + "Plugin will not run until you set a Login and Password in the config.yml file.");
			}
		} else { //login or password missing
			getServer().getConsoleSender().sendMessage("[" + this.getDescription().getName() +"] " + ChatColor.RED + "Plugin will not run until you set a Login and Password in the config.yml file.");
		}
	}

	public void onDisable() {
		// Stop closes the server socket, which ends the listener's accept loop.
		if (listener != null) ((SocketListener) listener).Stop();
		File file = new File(getDataFolder(), "config.yml");
		// Writing only when the file is missing keeps any config.yml the user has already edited.
		if (!file.exists()) {
			getConfig().options().copyDefaults(true);
			saveDefaultConfig();
		}
	}
}
