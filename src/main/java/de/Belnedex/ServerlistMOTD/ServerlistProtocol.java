/*
 * Hooks the outgoing server-info packet through ProtocolLib to change the player counts and
 * version text shown in the server list. The listener runs asynchronously and reads its settings
 * from the plugin config on every packet. Each change has its own Enable flag and they run in
 * order. Restricted mode comes last, so its version text replaces any custom one.
 */
package de.Belnedex.ServerlistMOTD;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.WrappedServerPing;

import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class ServerlistProtocol {
	
	/**
	 * Must be assigned before StartProtocolLibText, which reads it when building the listener.
	 */
	public static Plugin plugin;
	
	public static void StartProtocolLibText() {
		ProtocolLibrary.getProtocolManager().addPacketListener(new PacketAdapter(PacketAdapter.params(plugin, 
				PacketType.Status.Server.OUT_SERVER_INFO).optionAsync()) {
			

  @Override
        public void onPacketSending(PacketEvent event) {
		
				  Random r = new Random();
				  int min = plugin.getConfig().getInt("Motd.Slots.FakeOnlinePlayer.RandomNumber.Min");
				  int max = plugin.getConfig().getInt("Motd.Slots.FakeOnlinePlayer.RandomNumber.Max");
				  // nextInt(max - min) yields 0 to max-min-1, so min 10 and max 20 gives 10
				  // through 19; max must exceed min or nextInt throws.
				  int ra = r.nextInt(max - min) + min;
				  String random = String.valueOf(ra);
			
				  WrappedServerPing ping = event.getPacket().getServerPings().read(0);
				  String realslots = String.valueOf(Bukkit.getServer().getMaxPlayers());
				  // getOnlinePlayers is used as an array here, and its length is the real online
				  // count.
				  String realonline = String.valueOf(Bukkit.getServer().getOnlinePlayers().length);
				  String fakeslots = String.valueOf(plugin.getConfig().getInt("Motd.Slots.FakeMaxPlayer.Number"));
				  String fakeonline = String.valueOf(plugin.getConfig().getInt("Motd.Slots.FakeOnlinePlayer.Number"));
				  
				  if (plugin.getConfig().getBoolean("Motd.Slots.FakeMaxPlayer.Enable")) {
					  ping.setPlayersMaximum(plugin.getConfig().getInt("Motd.Slots.FakeMaxPlayer.Number"));
				  }
				  if (plugin.getConfig().getBoolean("Motd.Slots.FakeOnlinePlayer.Enable")) {
					  ping.setPlayersOnline(plugin.getConfig().getInt("Motd.Slots.FakeOnlinePlayer.Number"));
				  }
				  if (plugin.getConfig().getBoolean("Motd.Slots.VersionText.Enable")) {
					  // Protocol -1 matches no client version, so clients show the version name in
					  // place of the player counts.
					  ping.setVersionProtocol(-1);
					  // The substituted values are decimal digits only, so using them as regex
					  // replacement strings needs no escaping.
					  ping.setVersionName(plugin.getConfig().getString("Motd.Slots.VersionText.Message")
							  .replaceAll("&", "§")
							  .replaceAll("%realslots%", realslots)
							  .replaceAll("%realonline%", realonline)
							  .replaceAll("%fakeslots%", fakeslots)
							  .replaceAll("%fakeonline%", fakeonline)
							  .replaceAll("%random%", random));
				  }
				  if (plugin.getConfig().getBoolean("Motd.Slots.UnknownSlots.Enable")) {
					  // With players hidden, the client has no counts to display.
					  ping.setPlayersVisible(false);
				  }
				  if (plugin.getConfig().getBoolean("RestrictedMode.Enable")) {
					  ping.setVersionProtocol(-1);
					  ping.setVersionName(plugin.getConfig().getString("RestrictedMode.Slots.VersionText")
							  .replaceAll("&", "§"));
				  }

		}
	});
	}
}
