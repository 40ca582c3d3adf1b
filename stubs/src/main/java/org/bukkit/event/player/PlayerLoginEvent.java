// Stand-in for Bukkit's PlayerLoginEvent: the result and kick message that the stand-in server acts on.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerLoginEvent {

	public enum Result {
		ALLOWED, KICK_FULL, KICK_BANNED
	}

	private final Player player;
	public Result result = Result.ALLOWED;
	public String message = "";

	public PlayerLoginEvent(Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}

	public Result getResult() {
		return result;
	}

	public void allow() {
		result = Result.ALLOWED;
		message = "";
	}

	public void disallow(Result result, String message) {
		this.result = result;
		this.message = message;
	}
}
