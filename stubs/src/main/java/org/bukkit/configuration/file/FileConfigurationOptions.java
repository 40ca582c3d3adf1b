// Stand-in for Bukkit's configuration options: a header line and copying defaults into the values.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {

	private final FileConfiguration config;

	FileConfigurationOptions(FileConfiguration config) {
		this.config = config;
	}

	public FileConfigurationOptions header(String header) {
		config.header = header;
		return this;
	}

	public FileConfigurationOptions copyDefaults(boolean copy) {
		if (copy)
			config.copyDefaults();
		return this;
	}
}
