/*
 * Implements a restricted mode that is active only while RestrictedMode.Enable is set. During
 * pings it tells clients whether they may join, and at login it blocks players who are neither
 * operators nor hold the join permission. Pings recognise only addresses already in the join maps
 * and check operator status alone. Logins also accept the permission.
 */
package de.Belnedex.ServerlistMOTD;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.server.ServerListPingEvent;

public class ServerlistRestricted implements Listener {

	ServerlistMain plugin;
	
	public ServerlistRestricted (ServerlistMain instance) {
		plugin = instance;
	}
	
	@EventHandler
	public void PingRestrictedMode(ServerListPingEvent event) {
		
		String playerIP = event.getAddress().toString();
		playerIP = playerIP.replaceAll("/", "");
		playerIP = playerIP.replaceAll("\\.", "-");
		// An unknown address gives a null uuid, and HashMap.get(null) then returns null, so the
		// name is null and the denied text is shown.
		String uuid = ServerlistMain.IP_UUID.get(playerIP);
		String name = ServerlistMain.UUID_NAME.get(uuid);
		
		if(plugin.getConfig().getBoolean("RestrictedMode.Enable")) {
			
			if (name == null || name.isEmpty()) {
				
				event.setMotd(plugin.getConfig().getString("RestrictedMode.Motd.AccessDenied").replaceAll("&", "§"));
			
			} else if (Bukkit.getOfflinePlayer(name).isOp()) {
				
				event.setMotd(plugin.getConfig().getString("RestrictedMode.Motd.AccessGranted").replaceAll("&", "§"));
					
			} else if (!Bukkit.getOfflinePlayer(name).isOp()) {
				
				event.setMotd(plugin.getConfig().getString("RestrictedMode.Motd.AccessDenied").replaceAll("&", "§"));
				
			}
				
		}
		
	}
	
	@EventHandler
	public void LogInRestrictedMode(PlayerLoginEvent event) {
		
		if (plugin.getConfig().getBoolean("RestrictedMode.Enable")) {
			
			// The player's name is printed to the console just before the denial.
			if(!event.getPlayer().isOp() && !event.getPlayer().hasPermission("ServerlistMOTD.restricted.join")) {
				
				System.out.println(event.getPlayer().getName());
				event.disallow(PlayerLoginEvent.Result.KICK_FULL, plugin.getConfig().getString("RestrictedMode.KickMessage").replaceAll("&", "§"));
				
			} else if ((event.getPlayer().isOp()) || (event.getPlayer().hasPermission("ServerlistMOTD.restricted.join"))) { 	
				
				// Only a full server's denial is lifted; a ban or whitelist denial stands.
				if (event.getResult() == PlayerLoginEvent.Result.KICK_FULL) {
					event.allow();
				}

			}	
					
		}	
			
	}

}
