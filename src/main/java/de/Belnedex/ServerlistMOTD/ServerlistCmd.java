/*
 * Handles the /serverlist command: with no arguments it shows a help screen, with the single
 * argument reload it rereads the plugin config, and any other argument count or word gets an error
 * message. Each action checks its own permission node, and operators pass either check.
 */
package de.Belnedex.ServerlistMOTD;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class ServerlistCmd implements CommandExecutor {

	ServerlistMain plugin;
	
	public ServerlistCmd(ServerlistMain instance) {
		plugin = instance;
	}	
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		
		// Returning true on every path means the server never prints the command's usage text,
		// whatever happened.
		if (cmd.getName().equalsIgnoreCase("serverlist")) {

			if(args.length == 0) {
				if (sender.hasPermission("ServerlistMOTD.serverlist") || (sender.isOp())) {
					sender.sendMessage("§a" + "[----------------" + " §2ServerlistMOTD " + "§a" + "----------------]");
					sender.sendMessage("§a" + "Need help? http://dev.bukkit.org/bukkit-plugins/serverlistmotd/");
					sender.sendMessage("§a" + "Commands:");
					sender.sendMessage("        §a/serverlist        - Help screen");
					sender.sendMessage("        §a/serverlist reload - Reload the config");
				} else {
					sender.sendMessage("§a" + "[ServerlistMOTD] You don't have permissions!");
				}
			} else if (args.length == 1) {
				
				if (args[0].equalsIgnoreCase("reload")) {
					if (sender.hasPermission("ServerlistMOTD.serverlist.reload") || (sender.isOp())) {
						// The listeners call getConfig on each event, so reloaded values apply
						// from the next ping or login.
						plugin.reloadConfig();
						sender.sendMessage("§a" + "[ServerlistMOTD] Config reloaded!");
					} else {
						sender.sendMessage("§a" + "[ServerlistMOTD] You don't have permissions!");
					}
				} else {
					sender.sendMessage("§a" + "[ServerlistMOTD] Too many arguments!");
				}
				
			} else {
				sender.sendMessage("§a" + "[ServerlistMOTD] Too many arguments!");
			}

		}
		
		return true;
	}

}
