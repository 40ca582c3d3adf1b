// Stand-in for Bukkit's World: time and weather, set from the stand-in server's console.
package org.bukkit;

public class World {

	public long time;
	public boolean storm, thundering;

	public long getTime() {
		return time;
	}

	public boolean hasStorm() {
		return storm;
	}

	public boolean isThundering() {
		return thundering;
	}
}
