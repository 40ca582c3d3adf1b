// Stand-in for Bukkit's OfflinePlayer: a name with operator status and granted permission nodes.
package org.bukkit;

import java.util.HashSet;
import java.util.Set;

public class OfflinePlayer {

	public final String name;
	public boolean op;
	public final Set<String> permissions = new HashSet<String>();

	public OfflinePlayer(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isOp() {
		return op;
	}
}
