// Stand-in for the Bukkit API: what a plug-in asks of its server.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	CommandSender getConsoleSender();

	boolean dispatchCommand(CommandSender sender, String commandLine);

	Player[] getOnlinePlayers();

	BukkitScheduler getScheduler();
}
