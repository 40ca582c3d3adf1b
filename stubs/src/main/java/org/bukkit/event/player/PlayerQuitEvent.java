// Stand-in for Bukkit's PlayerQuitEvent (ServerlistMOTD reads nothing from it).
package org.bukkit.event.player;

public class PlayerQuitEvent {
}
