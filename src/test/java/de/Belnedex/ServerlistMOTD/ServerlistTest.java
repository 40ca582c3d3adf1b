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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.MetricsReceiver;
import standin.StandInServer;

/** Drives the plug-in through the stand-in server, which loads target/classes by its plugin.yml. */
public class ServerlistTest {

	StandInServer server;

	interface Action {
		void run() throws Exception;
	}

	static String capture(Action action) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			action.run();
		} finally {
			System.setOut(old);
		}
		return out.toString("UTF-8");
	}

	static void write(String path, String text) throws IOException {
		new File(path).getAbsoluteFile().getParentFile().mkdirs();
		Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	String start() throws Exception {
		return capture(() -> {
			server = new StandInServer();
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
		assertEquals(read("../classes/config.yml"), read("plugins/ServerlistMOTD/config.yml"));
		assertEquals("MOTD: §aWelcome, newbie!\n§7It is day and sunny.\nPlayers: 0/20\nVersion: StandIn 1.8 (protocol 47)\n",
				run("ping 9.9.9.9"));
	}

	@Test
	public void metricsReportReachesReceiverAndRepeats() throws Exception {
		MetricsReceiver receiver = new MetricsReceiver(0);
		try {
			write("plugins/ServerlistMOTD/config.yml", "Metrics:\n  URL: http://localhost:" + receiver.server.getAddress().getPort() + "/\n");
			start();
			assertEquals("[plugin=ServerlistMOTD&version=1.0&players=0]", receiver.reports.toString());
			run("join alice 1.2.3.4");
			server.tick(18000);
			assertEquals("plugin=ServerlistMOTD&version=1.0&players=1", receiver.reports.get(1));
		} finally {
			receiver.server.stop(0);
		}
	}

	@Test
	public void withoutMetricsServerThePluginStillAnswers() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		write("plugins/ServerlistMOTD/config.yml", "Metrics:\n  URL: http://localhost:" + socket.getLocalPort() + "/\n");
		assertTrue(start().contains("[ServerlistMOTD] No connection to Metrics-Server.\n"));
		assertTrue(run("ping 9.9.9.9").contains("Welcome, newbie!"));
	}
}
