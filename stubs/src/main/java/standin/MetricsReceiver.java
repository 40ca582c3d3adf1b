// Stand-in metrics server (not a real one): answers each report sent to it and prints it.
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class MetricsReceiver {

	public final List<String> reports = new CopyOnWriteArrayList<String>();
	public final HttpServer server;

	public MetricsReceiver(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
				String report = URLDecoder.decode(body.hasNext() ? body.next() : "", "UTF-8");
				reports.add(report);
				System.out.println("[Metrics] " + report);
				// Answers every request with status 200 and no body, whatever its path, method or
				// content.
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new MetricsReceiver(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Metrics receiver on localhost:" + (args.length > 0 ? args[0] : "8765"));
	}
}
