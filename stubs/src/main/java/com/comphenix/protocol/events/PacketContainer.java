// Stand-in for ProtocolLib's PacketContainer: a status response holding one server ping.
package com.comphenix.protocol.events;

import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedServerPing;

public class PacketContainer {

	private final StructureModifier<WrappedServerPing> pings;

	public PacketContainer(WrappedServerPing ping) {
		pings = new StructureModifier<WrappedServerPing>(ping);
	}

	public StructureModifier<WrappedServerPing> getServerPings() {
		return pings;
	}
}
