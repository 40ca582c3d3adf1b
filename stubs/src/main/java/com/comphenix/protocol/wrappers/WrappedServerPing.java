// Stand-in for ProtocolLib's WrappedServerPing: the server-list entry that the stand-in server prints.
package com.comphenix.protocol.wrappers;

/**
 * Keeps values in plain public fields, while ProtocolLib's reads and writes a wrapped server ping
 * object.
 */
public class WrappedServerPing {

	public String motd, versionName;
	public int online, maximum, protocol;
	public boolean playersVisible = true;

	public WrappedServerPing(String motd, int online, int maximum, String versionName, int protocol) {
		this.motd = motd;
		this.online = online;
		this.maximum = maximum;
		this.versionName = versionName;
		this.protocol = protocol;
	}

	public void setPlayersOnline(int online) {
		this.online = online;
	}

	public void setPlayersMaximum(int maximum) {
		this.maximum = maximum;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVersionProtocol(int protocol) {
		this.protocol = protocol;
	}

	public void setPlayersVisible(boolean visible) {
		playersVisible = visible;
	}
}
