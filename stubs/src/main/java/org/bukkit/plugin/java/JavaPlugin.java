// Stand-in for Bukkit's JavaPlugin: config.yml in the data folder over the jar's config.yml, and the
// commands of plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

	private PluginDescriptionFile description;
	private File dataFolder;
	private URLClassLoader loader;
	private FileConfiguration config;
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();

	public final void init(PluginDescriptionFile description, URLClassLoader loader) {
		this.description = description;
		this.dataFolder = new File("plugins", description.getName());
		this.loader = loader;
		Object declared = description.yaml.get("commands");
		if (declared instanceof Map)
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) declared).entrySet()) {
				Object usage = entry.getValue() instanceof Map ? ((Map<?, ?>) entry.getValue()).get("usage") : null;
				commands.put(entry.getKey().toString(), new PluginCommand(entry.getKey().toString(), (String) usage));
			}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public PluginCommand getCommand(String name) {
		return commands.get(name);
	}

	private InputStream defaultConfig() throws IOException {
		URL url = loader.findResource("config.yml");
		return url == null ? null : url.openStream();
	}

	public FileConfiguration getConfig() {
		if (config == null)
			reloadConfig();
		return config;
	}

	public void reloadConfig() {
		try {
			config = new FileConfiguration(new File(dataFolder, "config.yml"), defaultConfig());
		} catch (IOException e) {
			// Here a read failure throws. Bukkit logs it and keeps going with the config it could
			// build.
			throw new UncheckedIOException(e);
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void saveDefaultConfig() {
		File file = new File(dataFolder, "config.yml");
		try {
			InputStream in = file.exists() ? null : defaultConfig();
			// With no config.yml in the jar this returns silently. Bukkit's saveDefaultConfig
			// throws IllegalArgumentException for a missing embedded resource.
			if (in == null)
				return;
			dataFolder.mkdirs();
			Files.copy(in, file.toPath());
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
