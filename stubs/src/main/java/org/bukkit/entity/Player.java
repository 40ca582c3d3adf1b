// Stand-in for Bukkit's Player: an online player with an offline-mode UUID; messages go to the console.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender {

	private final InetSocketAddress address;

	public Player(OfflinePlayer known, InetSocketAddress address) {
		super(known.name);
		op = known.op;
		permissions.addAll(known.permissions);
		this.address = address;
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Here operators hold every node. In Bukkit an operator gets only nodes whose default grants
	 * them to operators.
	 */
	public boolean hasPermission(String node) {
		return op || permissions.contains(node);
	}

	public void sendMessage(String message) {
		System.out.println(message);
	}
}
