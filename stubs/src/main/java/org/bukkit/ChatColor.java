// Stand-in for the Bukkit API: only the colour SocketCraft uses.
package org.bukkit;

public enum ChatColor {
	RED;

	public String toString() {
		return "\u00A7c";
	}
}
