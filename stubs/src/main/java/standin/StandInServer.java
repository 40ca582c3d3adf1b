// Stand-in for a Bukkit server (not a real one): loads the plug-ins in plugins/ by their plugin.yml,
// fires the events and status responses they listen to, and reads console lines (see README.md).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.WrappedServerPing;

public class StandInServer implements Server, PluginManager, BukkitScheduler {

	private final Properties properties = new Properties();
	private final Map<String, World> worlds = new HashMap<String, World>();
	private final Map<String, OfflinePlayer> known = new ConcurrentHashMap<String, OfflinePlayer>();
	private final Map<String, Player> online = new ConcurrentHashMap<String, Player>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final List<Object[]> handlers = new ArrayList<Object[]>();
	private final List<Object[]> tasks = new ArrayList<Object[]>();
	private long currentTick;
	private final Timer ticker = new Timer(true);

	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			System.out.println(message);
		}

		public boolean hasPermission(String node) {
			return true;
		}

		public boolean isOp() {
			return true;
		}
	};

	public StandInServer() throws IOException {
		File file = new File("server.properties");
		if (file.exists()) {
			FileReader in = new FileReader(file);
			properties.load(in);
			in.close();
		}
		for (String name : new String[] { "world", "world_nether", "world_the_end" })
			worlds.put(name, new World());
		Bukkit.setServer(this);
		ticker.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				tick(1);
			}
		}, 50, 50);
	}

	public void load(File jar) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					Class<?> loaded = findLoadedClass(name);
					try {
						return loaded != null ? loaded : findClass(name);
					} catch (ClassNotFoundException e) {
						return super.loadClass(name, resolve);
					}
				}
			}
		};
		InputStream in = loader.findResource("plugin.yml").openStream();
		PluginDescriptionFile description = new PluginDescriptionFile(new Yaml().<Map<String, Object>>load(in));
		in.close();
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.yaml.get("main"))).getDeclaredConstructor().newInstance();
		plugin.init(description, loader);
		plugins.add(plugin);
		plugin.onEnable();
		System.out.println("[" + description.getName() + "] Enabled version " + description.getVersion());
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public BukkitScheduler getScheduler() {
		return this;
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	public int getMaxPlayers() {
		return Integer.parseInt(properties.getProperty("max-players", "20").trim());
	}

	public Player[] getOnlinePlayers() {
		return online.values().toArray(new Player[0]);
	}

	public OfflinePlayer getOfflinePlayer(String name) {
		if (!known.containsKey(name))
			known.put(name, new OfflinePlayer(name));
		return known.get(name);
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		// Here only public methods count, and handlers run in registration order. Bukkit also
		// takes non-public handler methods declared in the listener class and orders calls by
		// EventPriority.
		for (Method method : listener.getClass().getMethods())
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1)
				handlers.add(new Object[] { listener, method });
	}

	private <E> E fire(E event) {
		for (Object[] handler : handlers) {
			Method method = (Method) handler[1];
			if (method.getParameterTypes()[0].isInstance(event))
				try {
					method.invoke(handler[0], event);
				} catch (InvocationTargetException e) {
					e.getCause().printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
		}
		return event;
	}

	public synchronized int scheduleAsyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Object[] { task, currentTick + delay, period });
		return tasks.size();
	}

	/**
	 * Async tasks run here on whichever thread calls tick, the 50 ms timer or a test, one at a
	 * time under this lock. tick(n) runs n ticks at once. Bukkit runs async tasks on separate
	 * worker threads.
	 */
	public synchronized void tick(long ticks) {
		for (; ticks > 0; ticks--) {
			currentTick++;
			for (Object[] task : new ArrayList<Object[]>(tasks))
				if ((Long) task[1] <= currentTick) {
					task[1] = currentTick + (Long) task[2];
					try {
						((Runnable) task[0]).run();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
		}
	}

	private World world(String name) {
		if (!worlds.containsKey(name))
			throw new IllegalArgumentException("No world " + name + "; worlds: " + worlds.keySet());
		return worlds.get(name);
	}

	private Player player(String name) {
		if (!online.containsKey(name))
			throw new IllegalArgumentException(name + " is not online.");
		return online.get(name);
	}

	private void ping(InetAddress address) {
		ServerListPingEvent event = fire(new ServerListPingEvent(address, properties.getProperty("motd", "A Minecraft Server")));
		WrappedServerPing ping = new WrappedServerPing(event.motd, online.size(), getMaxPlayers(), "StandIn 1.8", 47);
		for (PacketAdapter listener : ProtocolLibrary.getProtocolManager().listeners)
			if (listener.types.contains(PacketType.Status.Server.OUT_SERVER_INFO))
				try {
					listener.onPacketSending(new PacketEvent(new PacketContainer(ping)));
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
		System.out.println("MOTD: " + ping.motd);
		System.out.println("Players: " + (ping.playersVisible ? ping.online + "/" + ping.maximum : "???"));
		System.out.println("Version: " + ping.versionName + " (protocol " + ping.protocol + ")");
	}

	private void join(String name, InetAddress address) {
		if (online.containsKey(name))
			throw new IllegalArgumentException(name + " is already online.");
		Player player = new Player(getOfflinePlayer(name), new InetSocketAddress(address, 25565));
		PlayerLoginEvent login = new PlayerLoginEvent(player);
		if (online.size() >= getMaxPlayers())
			login.disallow(PlayerLoginEvent.Result.KICK_FULL, "The server is full!");
		if (fire(login).result != PlayerLoginEvent.Result.ALLOWED) {
			System.out.println(name + " was kicked: " + login.message);
			return;
		}
		known.put(name, player);
		online.put(name, player);
		fire(new PlayerJoinEvent(player));
		System.out.println(name + " joined the game");
	}

	private void dispatch(CommandSender sender, String line) {
		String[] words = line.replaceFirst("^/", "").split("\\s+");
		for (JavaPlugin plugin : plugins) {
			// Commands are found by their lower-cased plugin.yml name only. Unlike Bukkit, aliases
			// are not looked up.
			PluginCommand command = plugin.getCommand(words[0].toLowerCase());
			if (command == null)
				continue;
			if (command.executor == null || !command.executor.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length)))
				sender.sendMessage(command.usage.replace("<command>", words[0]));
			return;
		}
		sender.sendMessage("Unknown command.");
	}

	public void stop() {
		for (JavaPlugin plugin : plugins) {
			try {
				plugin.onDisable();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			System.out.println("[" + plugin.getDescription().getName() + "] Disabled");
		}
		ProtocolLibrary.getProtocolManager().listeners.clear();
		synchronized (this) {
			tasks.clear();
		}
		handlers.clear();
		plugins.clear();
		ticker.cancel();
	}

	/** One console line, as the table in README.md says; false after stop. */
	public boolean handle(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			switch (words[0]) {
			case "ping":
				ping(InetAddress.getByName(words[1]));
				break;
			case "join":
				join(words[1], InetAddress.getByName(words[2]));
				break;
			case "quit":
				online.remove(player(words[1]).name);
				fire(new PlayerQuitEvent());
				System.out.println(words[1] + " left the game");
				break;
			case "op":
			case "deop":
				getOfflinePlayer(words[1]).op = words[0].equals("op");
				System.out.println(words[1] + (words[0].equals("op") ? " is now an operator" : " is no longer an operator"));
				break;
			case "perm":
				getOfflinePlayer(words[1]).permissions.add(words[2]);
				System.out.println(words[1] + " now holds " + words[2]);
				break;
			case "weather":
				if (!words[2].matches("clear|rain|thunder"))
					throw new IllegalArgumentException("Weather is clear, rain or thunder.");
				world(words[1]).storm = !words[2].equals("clear");
				world(words[1]).thundering = words[2].equals("thunder");
				System.out.println("Weather in " + words[1] + ": " + words[2]);
				break;
			case "time":
				world(words[1]).time = Long.parseLong(words[2]);
				System.out.println("Time in " + words[1] + ": " + words[2]);
				break;
			case "as":
				dispatch(player(words[1]), line.trim().split("\\s+", 3)[2]);
				break;
			case "stop":
				stop();
				return false;
			case "":
				break;
			default:
				dispatch(console, line.trim());
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			System.out.println("A part is missing; see the console lines in README.md.");
		} catch (IllegalArgumentException | UnknownHostException e) {
			System.out.println(e.getMessage());
		}
		return true;
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer();
		File[] jars = new File("plugins").listFiles();
		if (jars != null) {
			Arrays.sort(jars);
			for (File jar : jars)
				if (jar.getName().endsWith(".jar"))
					try {
						server.load(jar);
					} catch (Exception e) {
						e.printStackTrace();
					}
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;)
			if (!server.handle(line))
				return;
		server.stop();
	}
}
