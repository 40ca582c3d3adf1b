// Stand-in for ProtocolLib's PacketAdapter: a plug-in's listener for outgoing packets of some types.
package com.comphenix.protocol.events;

import java.util.Arrays;
import java.util.List;

import org.bukkit.plugin.Plugin;

import com.comphenix.protocol.PacketType;

public abstract class PacketAdapter {

	public final Plugin plugin;
	public final List<PacketType> types;

	public PacketAdapter(Parameters parameters) {
		plugin = parameters.plugin;
		types = parameters.types;
	}

	public static Parameters params(Plugin plugin, PacketType... types) {
		return new Parameters(plugin, Arrays.asList(types));
	}

	public abstract void onPacketSending(PacketEvent event);

	public static class Parameters {

		final Plugin plugin;
		final List<PacketType> types;

		Parameters(Plugin plugin, List<PacketType> types) {
			this.plugin = plugin;
			this.types = types;
		}

		/**
		 * In this stub it returns the same parameters with no effect. In ProtocolLib it adds the
		 * asynchronous listener option.
		 */
		public Parameters optionAsync() {
			return this;
		}
	}
}
