/*
 * Plugin entry point that wires the parts together on enable. It hands itself to the packet hook,
 * registers the listeners and the command, and loads both lookup maps from disk. It then starts
 * the autosave timer, writes the default config and starts metrics. The two static maps are shared
 * by the listeners and the IO class, and on disable they are written back to the same files.
 */
package de.Belnedex.ServerlistMOTD;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class ServerlistMain extends JavaPlugin implements Listener {

	/**
	 * Keys are normalised addresses with hyphens for dots, and values are UUID strings; UUID_NAME
	 * maps those UUIDs to names.
	 */
	public static Map<String, String> IP_UUID = new HashMap<String, String>();
	public static Map<String, String> UUID_NAME = new HashMap<String, String>();

	ServerlistIO serverlistIO = new ServerlistIO(this);

	File f = new File("plugins/ServerlistMOTD/IP_UUID.dat");
	File f2 = new File("plugins/ServerlistMOTD/UUID_NAME.dat");

	@Override
	public void onEnable(){

		//Start ProtocolLib Text
		ServerlistProtocol.plugin = this;
		// The static plugin field must be set first, because StartProtocolLibText passes it to the
		// packet listener.
		ServerlistProtocol.StartProtocolLibText();

		//Listener
		Bukkit.getServer().getPluginManager().registerEvents(new ServerlistListener(this), this);
		Bukkit.getServer().getPluginManager().registerEvents(new ServerlistRestricted(this), this);
		Bukkit.getServer().getPluginManager().registerEvents(new HashMapSAVER(), this);
		Bukkit.getServer().getPluginManager().registerEvents(this, this);

		//Commands
		getCommand("serverlist").setExecutor(new ServerlistCmd(this));

		//Load IO
		serverlistIO.loadfromFile(f, IP_UUID);
		serverlistIO.loadfromFile(f2, UUID_NAME);
		// SaveTimer reads its interval from the config before saveDefaultConfig runs below.
		serverlistIO.SaveTimer();

		//Start Config save
		saveDefaultConfig();

		//Load Metrics
		try {
			ServerlistMetrics metrics = new ServerlistMetrics(this);
			metrics.start();
		} catch (IOException e) {
			// A failed metrics start is only reported, so enabling still completes.
			System.out.println("[ServerlistMOTD] No connection to Metrics-Server.");
		}

	}

	@Override
	public void onDisable(){

		//Save IO
		serverlistIO.savetoFile(f, IP_UUID);
		serverlistIO.savetoFile(f2, UUID_NAME);

	}

}
