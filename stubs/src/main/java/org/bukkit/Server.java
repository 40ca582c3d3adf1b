// Stand-in for Bukkit's Server: the members ServerlistMOTD calls.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

	PluginManager getPluginManager();

	BukkitScheduler getScheduler();

	World getWorld(String name);

	int getMaxPlayers();

	Player[] getOnlinePlayers();

	OfflinePlayer getOfflinePlayer(String name);
}
