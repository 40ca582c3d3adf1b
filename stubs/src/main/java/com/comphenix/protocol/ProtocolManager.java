// Stand-in for ProtocolLib's ProtocolManager: the packet listeners that the stand-in server calls.
package com.comphenix.protocol;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.comphenix.protocol.events.PacketAdapter;

public class ProtocolManager {

	public final List<PacketAdapter> listeners = new CopyOnWriteArrayList<PacketAdapter>();

	public void addPacketListener(PacketAdapter listener) {
		listeners.add(listener);
	}
}
