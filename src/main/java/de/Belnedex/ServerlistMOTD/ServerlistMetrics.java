/*
 * Posts the plug-in's name, version and online player count as a URL-encoded form to the address
 * under Metrics.URL in the plug-in's config. start runs report once on the calling thread and then
 * hands the same call to the async scheduler.
 */
package de.Belnedex.ServerlistMOTD;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.bukkit.Bukkit;

public class ServerlistMetrics {

	ServerlistMain plugin;

	public ServerlistMetrics(ServerlistMain instance) {
		plugin = instance;
	}

	/**
	 * Sends one report at once and throws when it fails; after that, one every 15 minutes
	 * (18000 ticks), where a failure is only printed.
	 */
	public void start() throws IOException {
		report();
		Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(plugin, new Runnable() {
			@Override
			public void run() {
				try {
					report();
				} catch (IOException e) {
					System.out.println("[ServerlistMOTD] No connection to Metrics-Server.");
				}
			}
		}, 18000L, 18000L);
	}

	private void report() throws IOException {
		// Name and version are URL-encoded and the player count is a plain integer, so a fresh
		// server gives plugin=ServerlistMOTD&version=1.0&players=0, as the test expects.
		String data = "plugin=" + URLEncoder.encode(plugin.getDescription().getName(), "UTF-8")
				+ "&version=" + URLEncoder.encode(plugin.getDescription().getVersion(), "UTF-8")
				+ "&players=" + Bukkit.getServer().getOnlinePlayers().length;
		// The target is read from the config on every report, and each report opens a new
		// connection.
		HttpURLConnection con = (HttpURLConnection) new URL(plugin.getConfig().getString("Metrics.URL")).openConnection();
		// Both timeouts are 5000 ms. Without them the defaults of 0 would let an unreachable
		// server block the enabling thread on the first report.
		con.setConnectTimeout(5000);
		con.setReadTimeout(5000);
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		OutputStream out = con.getOutputStream();
		out.write(data.getBytes("UTF-8"));
		out.close();
		// getResponseCode sends the request and reads the status. Any status other than 200, even
		// another 2xx, counts as a failure.
		if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new IOException("Metrics-Server refused the report: " + con.getResponseCode());
	}

}
