// Stand-in for Bukkit's YAML configuration: values from a file over defaults, through snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

	private final Map<String, Object> values;
	private final Map<String, Object> defaults;
	private final FileConfigurationOptions options = new FileConfigurationOptions(this);
	String header;

	public FileConfiguration(File file, InputStream defaults) throws IOException {
		values = file.exists() ? read(new FileInputStream(file)) : new LinkedHashMap<String, Object>();
		this.defaults = defaults == null ? new LinkedHashMap<String, Object>() : read(defaults);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> read(InputStream in) throws IOException {
		try {
			Object yaml = new Yaml().load(in);
			// Here a document whose top level is not a mapping becomes an empty config. Bukkit's
			// YAML loader rejects it as invalid instead.
			return yaml instanceof Map ? (Map<String, Object>) yaml : new LinkedHashMap<String, Object>();
		} finally {
			in.close();
		}
	}

	private static Object get(Map<String, Object> root, String path) {
		Object node = root;
		for (String key : path.split("\\."))
			node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
		return node;
	}

	private Object get(String path) {
		Object value = get(values, path);
		return value != null ? value : get(defaults, path);
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	@SuppressWarnings("unchecked")
	public void addDefault(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> map = defaults;
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(map.get(keys[i]) instanceof Map))
				map.put(keys[i], new LinkedHashMap<String, Object>());
			map = (Map<String, Object>) map.get(keys[i]);
		}
		map.put(keys[keys.length - 1], value);
	}

	public FileConfigurationOptions options() {
		return options;
	}

	@SuppressWarnings("unchecked")
	static void copyMissing(Map<String, Object> from, Map<String, Object> to) {
		for (Map.Entry<String, Object> entry : from.entrySet()) {
			Object present = to.get(entry.getKey());
			if (present == null)
				to.put(entry.getKey(), entry.getValue());
			else if (present instanceof Map && entry.getValue() instanceof Map)
				copyMissing((Map<String, Object>) entry.getValue(), (Map<String, Object>) present);
		}
	}

	void copyDefaults() {
		copyMissing(defaults, values);
	}

	public void save(File file) throws IOException {
		DumperOptions dump = new DumperOptions();
		dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
		try {
			if (header != null)
				out.write("# " + header + "\n");
			new Yaml(dump).dump(values, out);
		} finally {
			out.close();
		}
	}
}
