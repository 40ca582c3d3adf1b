/*
 * Each test starts with no plugins folder and no server.properties and writes only the config or
 * saved data it needs. It then starts a StandInServer that loads the compiled classes from
 * ../classes, feeds it console lines and compares what reached System.out. capture swaps
 * System.out for a buffer around one action, so start and run return the console text of loading
 * or of their lines. Timed behaviour is driven through tick rather than by waiting. The server is
 * stopped after each test so that its timer, tasks and listeners don't carry over into the next
 * test.
 */
package de.Belnedex.ServerlistMOTD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.MetricsReceiver;
import standin.StandInServer;

/** Drives the plug-in through the stand-in server, which loads target/classes by its plugin.yml. */
public class ServerlistTest {

	static final String CONFIG = "plugins/ServerlistMOTD/config.yml", IP_UUID = "plugins/ServerlistMOTD/IP_UUID.dat",
			UUID_NAME = "plugins/ServerlistMOTD/UUID_NAME.dat", DENIED = "§a[ServerlistMOTD] You don't have permissions!\n";

	/**
	 * This is set inside start's captured action and stays null when a test fails before starting,
	 * which stop checks.
	 */
	StandInServer server;

	/**
	 * Unlike Runnable, this lets captured code throw checked exceptions.
	 */
	interface Action {
		void run() throws Exception;
	}

	static String capture(Action action) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The stream is UTF-8 so that § colour codes compare as written.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			action.run();
		} finally {
			// Restoring in finally keeps a failing action from leaving System.out redirected for
			// later tests.
			System.setOut(old);
		}
		// Anything any thread prints during the action, including tasks run by the server's timer,
		// lands in this buffer too.
		return out.toString("UTF-8");
	}

	static void write(String path, String text) throws IOException {
		// getAbsoluteFile gives a bare name such as server.properties a parent directory; a
		// relative single name would have none.
		new File(path).getAbsoluteFile().getParentFile().mkdirs();
		Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * listFiles gives null for plain files and missing paths, which ends the recursion. Failed
	 * deletions are ignored.
	 */
	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	public static class Ban implements Listener {
		@EventHandler
		public void onLogin(PlayerLoginEvent event) {
			if (event.getPlayer().getName().equals("bert"))
				event.disallow(PlayerLoginEvent.Result.KICK_BANNED, "Banned");
		}
	}

	/**
	 * The returned text holds everything printed while loading, such as the enable line and a
	 * failed first metrics report.
	 */
	String start(Listener... first) throws Exception {
		return capture(() -> {
			server = new StandInServer();
			for (Listener listener : first)
				server.registerEvents(listener, null);
			server.load(new File("../classes"));
		});
	}

	String run(String... lines) throws Exception {
		return capture(() -> {
			for (String line : lines)
				server.handle(line);
		});
	}

	@Before
	public void clean() {
		delete(new File("plugins"));
		new File("server.properties").delete();
	}

	@After
	public void stop() {
		if (server != null)
			server.stop();
	}

	@Test
	public void enableWritesDefaultConfigAndGreetsNewbie() throws Exception {
		start();
		// A fresh start must copy the jar's config.yml byte for byte into the data folder.
		assertEquals(read("../classes/config.yml"), read(CONFIG));
		assertEquals("MOTD: §aWelcome, newbie!\n§7It is day and sunny.\nPlayers: 0/20\nVersion: StandIn 1.8 (protocol 47)\n",
				run("ping 9.9.9.9"));
	}

	@Test
	public void metricsReportReachesReceiverAndRepeats() throws Exception {
		MetricsReceiver receiver = new MetricsReceiver(0);
		try {
			// Only the Metrics key is written; every other setting comes from the jar's default
			// config. Port 0 lets the receiver take any free port, which is read back here.
			write(CONFIG, "Metrics:\n  URL: http://localhost:" + receiver.server.getAddress().getPort() + "/\n");
			start();
			// The first report is sent during enable, before start returns, so it is already
			// recorded here.
			assertEquals("[plugin=ServerlistMOTD&version=1.0&players=0]", receiver.reports.toString());
			run("join alice 1.2.3.4");
			// Advancing 18000 ticks reaches the first repeat exactly once. players=1 because alice
			// joined in between.
			server.tick(18000);
			assertEquals("plugin=ServerlistMOTD&version=1.0&players=1", receiver.reports.get(1));
		} finally {
			receiver.server.stop(0);
		}
	}

	@Test
	public void withoutMetricsServerThePluginStillAnswers() throws Exception {
		// Binding and then closing a socket yields a port with nothing listening, so the metrics
		// connection is refused.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		write(CONFIG, "Metrics:\n  URL: http://localhost:" + socket.getLocalPort() + "/\n");
		// The enable-time failure must print the same line as the scheduled task's catch, and
		// loading must still finish.
		assertTrue(start().contains("[ServerlistMOTD] No connection to Metrics-Server.\n"));
		assertTrue(run("ping 9.9.9.9").contains("Welcome, newbie!"));
	}

	@Test
	public void joinMakesRegularAndQuitSaves() throws Exception {
		start();
		assertTrue(run("join alice 1.2.3.4", "ping 1.2.3.4").contains("MOTD: §aWelcome back, alice!\n"));
		run("quit alice");
		String uuid = UUID.nameUUIDFromBytes("OfflinePlayer:alice".getBytes(StandardCharsets.UTF_8)).toString();
		assertEquals("1-2-3-4=" + uuid + "\n", read(IP_UUID));
		assertEquals(uuid + "=alice\n", read(UUID_NAME));
	}

	@Test
	public void savedPlayersStayRegularsAcrossRestarts() throws Exception {
		write(IP_UUID, "5-6-7-8=u1\n");
		write(UUID_NAME, "u1=bob\n");
		start();
		assertTrue(run("ping 5.6.7.8").contains("Welcome back, bob!"));
		// The stop line disables the plug-in, which must append carol to both files while keeping
		// the entries loaded at start. Her UUID is left unchecked.
		run("join carol 4.4.4.4", "stop");
		assertTrue(read(IP_UUID).contains("5-6-7-8=u1") && read(IP_UUID).contains("4-4-4-4="));
		assertTrue(read(UUID_NAME).contains("u1=bob") && read(UUID_NAME).contains("=carol"));
	}

	@Test
	public void serverlistShowsHelpToPermittedOnly() throws Exception {
		start();
		// olga is an operator, hank holds only the node, and gus has neither.
		run("join olga 1.1.1.1", "op olga", "join hank 2.2.2.2", "perm hank ServerlistMOTD.serverlist", "join gus 3.3.3.3");
		String help = run("as olga /serverlist");
		assertTrue(help.contains("/serverlist reload - Reload the config") && !help.contains("Usage"));
		// A node holder must see exactly the operator's help text.
		assertEquals(help, run("as hank /serverlist"));
		assertEquals(DENIED, run("as gus /serverlist"));
		// From the console, two arguments or one unknown argument both give this message.
		assertEquals("§a[ServerlistMOTD] Too many arguments!\n§a[ServerlistMOTD] Too many arguments!\n",
				run("serverlist a b", "serverlist foo"));
	}

	@Test
	public void reloadRereadsConfig() throws Exception {
		start();
		write(CONFIG, "Motd:\n  Message:\n    Newbies: Hello %time%\n");
		assertEquals(DENIED, run("join gus 3.3.3.3", "as gus serverlist reload").replaceFirst(".*\n", ""));
		// The rewritten file takes no effect until reload.
		assertTrue(run("ping 9.9.9.9").contains("Welcome, newbie!"));
		assertEquals("§a[ServerlistMOTD] Config reloaded!\n", run("serverlist reload"));
		// %time% becomes "day" at world time 0.
		assertTrue(run("ping 9.9.9.9").startsWith("MOTD: Hello day\n"));
	}

	@Test
	public void motdShowsNightFrom12000AndRainForRegular() throws Exception {
		start();
		// Time 12000 is already night.
		assertTrue(run("time world 12000", "ping 9.9.9.9").contains("MOTD: §aWelcome, newbie!\n§7It is night and sunny.\n"));
		assertTrue(run("join alice 1.2.3.4", "weather world rain", "ping 1.2.3.4")
				.contains("MOTD: §aWelcome back, alice!\n§7It is night and rainy.\n"));
	}

	@Test
	public void weatherAndTimeComeFromTheirOwnWorlds() throws Exception {
		// The flow-style maps point the time at world_the_end and the weather at world_nether.
		write(CONFIG, "Motd:\n  TimeVariable: {World: world_the_end}\n  WeatherVariable: {World: world_nether}\n");
		start();
		// Thunder sets storm too, so the MOTD says rainy. Time 13000 makes it night.
		assertTrue(run("weather world_nether thunder", "time world_the_end 13000", "ping 9.9.9.9").contains("It is night and rainy."));
	}

	@Test
	public void statusResponseFakesSlotsVersionAndHidesCount() throws Exception {
		write(CONFIG, "Motd:\n  Slots:\n    FakeMaxPlayer: {Enable: true, Number: 100}\n"
				+ "    FakeOnlinePlayer: {Enable: true, Number: 50, RandomNumber: {Min: 7, Max: 8}}\n"
				+ "    VersionText: {Enable: true, Message: '&a%realslots% %realonline% %fakeslots% %fakeonline% %random%'}\n");
		start();
		// The version text resolves to 20 real slots (default maximum), 1 real online (alice), 100
		// fake slots, 50 fake online and a random 7.
		assertTrue(run("join alice 1.2.3.4", "ping 9.9.9.9").endsWith("Players: 50/100\nVersion: §a20 1 100 50 7 (protocol -1)\n"));
		write(CONFIG, "Motd:\n  Slots:\n    UnknownSlots: {Enable: true}\n");
		assertTrue(run("serverlist reload", "ping 9.9.9.9").endsWith("Players: ???\nVersion: StandIn 1.8 (protocol 47)\n"));
	}

	@Test
	public void restrictedModeAdmitsOperatorsAndHoldersOnly() throws Exception {
		// A maximum of 0 makes every join start as KICK_FULL, so any player who gets in was let in
		// by the plug-in.
		write("server.properties", "max-players=0\n");
		write(CONFIG, "RestrictedMode: {Enable: true}\nMotd:\n  Slots:\n    VersionText: {Enable: true}\n");
		start(new Ban());
		// bert is an operator, yet the Ban listener's kick stands.
		assertTrue(run("op bert", "join bert 4.4.4.4").endsWith("bert was kicked: Banned\n"));
		// replaceAll drops the console lines from the op and perm commands. olga and hank get in
		// despite the full server; gus is refused with the restricted-mode message.
		assertEquals("olga joined the game\nhank joined the game\ngus\ngus was kicked: §cThe server is in restricted mode.\n",
				run("op olga", "perm hank ServerlistMOTD.restricted.join", "join olga 1.1.1.1", "join hank 2.2.2.2", "join gus 3.3.3.3")
						.replaceAll("(?m)^.* (an operator|holds .*)\n", ""));
		// Two players are online against the configured maximum of 0.
		assertEquals("MOTD: §aRestricted mode: welcome!\nPlayers: 2/0\nVersion: §cRestricted (protocol -1)\n", run("ping 1.1.1.1"));
		String denied = "MOTD: §cRestricted mode: no access.\n";
		// Holding the join node is not enough for the welcome MOTD: hank gets the same no-access
		// line as gus.
		assertTrue(run("ping 2.2.2.2").startsWith(denied) && run("ping 3.3.3.3").startsWith(denied));
	}

	@Test
	public void autosaveWritesBothFilesAfterTheInterval() throws Exception {
		start();
		run("join alice 1.2.3.4");
		// 6000 ticks must trigger exactly one autosave and nothing else. The metrics repeat is not
		// due until 18000.
		assertEquals("[ServerlistMOTD] Saved informations to files!\n", capture(() -> server.tick(6000)));
		assertTrue(read(IP_UUID).startsWith("1-2-3-4=") && read(UUID_NAME).endsWith("=alice\n"));
	}
}
