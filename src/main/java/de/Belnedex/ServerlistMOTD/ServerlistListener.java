package de.Belnedex.ServerlistMOTD;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.server.ServerListPingEvent;

public class ServerlistListener implements Listener{
	
	ServerlistMain plugin;
	
	public ServerlistListener (ServerlistMain instance) {
		plugin = instance;
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event)
	{
		  Player player = event.getPlayer(); 
		  String playername = event.getPlayer().getName();
		  String playerIP = player.getAddress().getAddress().toString();
		  String uuid = player.getUniqueId().toString();
		  
		  playerIP = playerIP.replaceAll("/", "");
		  // replaceAll takes a regex, so the dot is escaped; an unescaped dot would turn every
		  // character into a hyphen.
		  playerIP = playerIP.replaceAll("\\.", "-");
		  
		  // Only the first player seen from an address is recorded. Later joins from that address
		  // change nothing, and a UUID's stored name is never updated.
		  if (!ServerlistMain.IP_UUID.containsKey(playerIP)) {
			  ServerlistMain.IP_UUID.put(playerIP, uuid);
			  if (!ServerlistMain.UUID_NAME.containsKey(uuid)) {
				  ServerlistMain.UUID_NAME.put(uuid, playername);
			  }
		  }
	}
	
	@EventHandler
	public void ServerListPing(ServerListPingEvent event){
		
		FileConfiguration config = plugin.getConfig();
		String playerIP = event.getAddress().toString();
		playerIP = playerIP.replaceAll("/", "");
		playerIP = playerIP.replaceAll("\\.", "-");
		
	      // getWorld returns null for an unknown name, so both configured world names must exist
	      // for these calls to succeed.
	      boolean thunder = Bukkit.getServer().getWorld(config.getString("Motd.WeatherVariable.World")).isThundering();
	      boolean rain = Bukkit.getServer().getWorld(config.getString("Motd.WeatherVariable.World")).hasStorm();
	      long time = Bukkit.getServer().getWorld(config.getString("Motd.TimeVariable.World")).getTime();
	      	    
		  // Clear weather needs both flags false; thunder or storm selects RainText.
		  if (thunder == false && rain == false) {
			  
			  // World time runs from 0 to 23999 ticks. Below 12000 counts as day, 12000 and above as
			  // night.
			  if (time < 12000) {
				  
				  // The name comes from two lookups, address to UUID and then UUID to name.
				  // replace needs that name to be non-null, so the address's UUID must also be in
				  // UUID_NAME.
				  if (ServerlistMain.IP_UUID.containsKey(playerIP)) {
					  	// & becomes the section sign before placeholders are filled, so ampersands
					  	// inside inserted texts stay literal; %line% becomes a newline for a
					  	// second MOTD line.
					  	event.setMotd(config.getString("Motd.Message.Regulars")
					  			.replaceAll("&", "§")
					  			.replace("%player%", ServerlistMain.UUID_NAME.get(ServerlistMain.IP_UUID.get(playerIP)))
					  			.replace("%time%", config.getString("Motd.TimeVariable.DayText"))
					  			.replace("%weather%", config.getString("Motd.WeatherVariable.SunText"))
					  			.replace("%weather%", config.getString("Motd.WeatherVariable.SunText"))
					  			.replaceAll("%line%", "\n"));
				  } else {
					  	// Newbies get no %player% substitution, so that placeholder would appear
					  	// literally in this template.
					  	event.setMotd(config.getString("Motd.Message.Newbies")
					  			.replaceAll("&", "§")
					  			.replace("%time%", config.getString("Motd.TimeVariable.DayText"))
					  			.replace("%weather%", config.getString("Motd.WeatherVariable.SunText"))
					  			.replaceAll("%line%", "\n"));
				  }
				  
			  } else if (time >= 12000) {
				  
				  if (ServerlistMain.IP_UUID.containsKey(playerIP)) {
					  	event.setMotd(config.getString("Motd.Message.Regulars")
					  			.replaceAll("&", "§")
					  			.replace("%player%", ServerlistMain.UUID_NAME.get(ServerlistMain.IP_UUID.get(playerIP)))
					  			.replace("%time%", config.getString("Motd.TimeVariable.NightText"))
					  			.replace("%weather%", config.getString("Motd.WeatherVariable.SunText"))
					  			.replaceAll("%line%", "\n"));
				  } else {
					  	event.setMotd(config.getString("Motd.Message.Newbies")
					  			.replaceAll("&", "§")
					  			.replace("%time%", config.getString("Motd.TimeVariable.NightText"))
					  			.replace("%weather%", config.getString("Motd.WeatherVariable.SunText"))
					  			.replaceAll("%line%", "\n"));
				  }
				  
			  }
			  
		  } else {
		
			  // Same day and night split as above, with RainText in place of SunText.
			  if (time < 12000) {
				  
				  if (ServerlistMain.IP_UUID.containsKey(playerIP)) {
					  event.setMotd(config.getString("Motd.Message.Regulars")
					  			.replaceAll("&", "§")
					  			.replace("%player%", ServerlistMain.UUID_NAME.get(ServerlistMain.IP_UUID.get(playerIP)))
					  			.replace("%time%", config.getString("Motd.TimeVariable.DayText"))
					  			.replace("%weather%", config.getString("Motd.WeatherVariable.RainText"))
					  			.replaceAll("%line%", "\n"));
				  } else {
					  	event.setMotd(config.getString("Motd.Message.Newbies")
					  			.replaceAll("&", "§")
					  			.replace("%time%", config.getString("Motd.TimeVariable.DayText"))
					  			.replace("%weather%", config.getString("Motd.WeatherVariable.RainText"))
					  			.replaceAll("%line%", "\n"));
				  }
				  
			  } else if (time >= 12000) {
				  
				  if (ServerlistMain.IP_UUID.containsKey(playerIP)) {
					  	event.setMotd(config.getString("Motd.Message.Regulars")
					  			.replaceAll("&", "§")
					  			.replace("%player%", ServerlistMain.UUID_NAME.get(ServerlistMain.IP_UUID.get(playerIP)))
					  			.replace("%time%", config.getString("Motd.TimeVariable.NightText"))
					  			.replace("%weather%", config.getString("Motd.WeatherVariable.RainText"))
					  			.replaceAll("%line%", "\n"));
				  } else {
					  	event.setMotd(config.getString("Motd.Message.Newbies")
					  			.replaceAll("&", "§")
					  			.replace("%time%", config.getString("Motd.TimeVariable.NightText"))
					  			.replace("%weather%", config.getString("Motd.WeatherVariable.RainText"))
					  			.replaceAll("%line%", "\n"));
				  }
				  
			  }
			  
		  }
		
	}
	
}
