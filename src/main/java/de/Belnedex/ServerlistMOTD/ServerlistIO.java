/*
 * Keeps the two lookup maps in plain text files with one key=value pair per line. Loading merges
 * lines into the given map. Saving rewrites the whole file from the map's current entries, once on
 * a repeating timer and again whenever the plugin calls it.
 */
package de.Belnedex.ServerlistMOTD;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import org.bukkit.Bukkit;

public class ServerlistIO {

	File fi = new File("plugins/ServerlistMOTD/IP_UUID.dat");
	File fi2 = new File("plugins/ServerlistMOTD/UUID_NAME.dat");
	
	ServerlistMain plugin;
	
	public ServerlistIO(ServerlistMain instance) {
		plugin = instance;
	}	
	
	@SuppressWarnings("resource")
	public void loadfromFile(File f, Map<String, String> m) {
		if (!f.exists())
			return;
		try
		{
			BufferedReader br = new BufferedReader(new FileReader(f));
			String l;
			while ((l = br.readLine()) != null)
			{
				// Limit 2 keeps later equals signs in the value, so a=b=c stores key a with value
				// b=c; lines without an equals sign are skipped.
				String[] t = l.split("=", 2);
				if (t.length != 2)
					continue;
				m.put(t[0], t[1]);
			}
			br.close();
		} catch (IOException ioe) {
		    ioe.printStackTrace();
		}
	}

	@SuppressWarnings("resource")
	public void savetoFile(File f, Map<String, String> m) {
		try {
			// Opening the file this way empties it before PrintWriter writes the entries.
			FileOutputStream fos = new FileOutputStream(f);
			fos.flush();
			fos.close();
			
			PrintWriter pw = new PrintWriter(f);
			for (Map.Entry<String, String> entry : m.entrySet())
				pw.println(entry.getKey() + "=" + entry.getValue());
			pw.flush();
			pw.close();
		} catch (IOException ioe) {
		    ioe.printStackTrace();
		}
	}
	
	public void SaveTimer() {
		// Parsed from a string, so a non-numeric value throws; 5 minutes times 1200 gives 6000
		// ticks for both first delay and period.
		int time = Integer.parseInt(plugin.getConfig().getString("AutoSaveConfig.IntervalInMin"));
		// 1200 ticks per minute
		Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(plugin, new Runnable() {
			@Override
			public void run() {
				savetoFile(fi, ServerlistMain.IP_UUID);
				savetoFile(fi2, ServerlistMain.UUID_NAME);
				System.out.println("[ServerlistMOTD] Saved informations to files!");
			}
		} ,time * (1200L), time * (1200L));
	}
	
}
