/*
 * Accepts TCP connections on the configured port on its own thread and starts a new SocketHandler
 * thread for each one. Stop clears the flag and closes the server socket, which unblocks accept so
 * the loop ends.
 */
package com.quasalio.socket;

import com.quasalio.socketcraft.SocketCraft;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.bukkit.ChatColor;

public class SocketListener implements Runnable {

	/**
	 * Volatile so that a flag cleared by Stop on another thread is seen by the accept loop.
	 */
	volatile boolean listen = true;

	private ServerSocket server;
	SocketCraft plugin;
	int Port;

	public SocketListener(SocketCraft p, int port) {
		plugin = p;
		Port = port;
	}

	public void Stop() {
		listen = false;
		try {
			if (server != null) server.close();
		} catch (IOException e) {
			plugin.logger.warning("[" + plugin.getDescription().getName() +"] " + e.getMessage());
		}
	}

	public void run() {

		try {
			// If binding fails, for example because the port is still held, run returns without
			// listening.
			server = new ServerSocket(Port);
		} catch (IOException e) {
			plugin.getServer().getConsoleSender().sendMessage("[" + plugin.getDescription().getName() +"] " + ChatColor.RED + e.getMessage() + " If you just reloaded your server this is normal.");
			return;
		}

		while (listen) {
			try {
				Socket socket = server.accept();
				new Thread(new SocketHandler(plugin, socket)).start();
			} catch (IOException e) {
				// After Stop, the closed server socket makes accept throw; checking listen keeps
				// that expected exception out of the log.
				if (listen) plugin.logger.warning("[" + plugin.getDescription().getName() +"] " + e.getMessage());
			}
		}
		try {	
			server.close();
		} catch (IOException e) {
			plugin.logger.warning("[" + plugin.getDescription().getName() +"] " + e.getMessage());
		}
	}
}
