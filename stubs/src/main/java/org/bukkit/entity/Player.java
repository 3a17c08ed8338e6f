// Stand-in for the Bukkit API: an online player, by name.
package org.bukkit.entity;

public interface Player {
	String getName();
}
