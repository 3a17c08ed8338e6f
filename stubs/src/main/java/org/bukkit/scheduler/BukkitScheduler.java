// Stand-in for the Bukkit API: runs a plug-in's task on the server's main thread.
package org.bukkit.scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.bukkit.plugin.java.JavaPlugin;

public interface BukkitScheduler {
	<T> Future<T> callSyncMethod(JavaPlugin plugin, Callable<T> task);
}
