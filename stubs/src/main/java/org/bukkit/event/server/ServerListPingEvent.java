// Stand-in for Bukkit's ServerListPingEvent.
package org.bukkit.event.server;

import java.net.InetAddress;

/**
 * No player counts or getMotd, unlike Bukkit's; motd is a public field.
 */
public class ServerListPingEvent {

	private final InetAddress address;
	public String motd;

	public ServerListPingEvent(InetAddress address, String motd) {
		this.address = address;
		this.motd = motd;
	}

	public InetAddress getAddress() {
		return address;
	}

	public void setMotd(String motd) {
		this.motd = motd;
	}
}
