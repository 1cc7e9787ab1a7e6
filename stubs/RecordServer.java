/*
 * STAND-IN for the game's record server (not the real server): a plain HTTP listener on port 8080
 * for /gamma/req. It reads the body that ServerRequestThread.encodeRequest writes (the writeUTF
 * bytes without their length), accepts "MAXX/R/<name>/SkiJumping2008_<hill>/<metres>.<tenth>"
 * (spaces sent as '_', hill 0-13), keeps and prints each record it accepts, and answers the line
 * that JumpScreen.update takes for success; anything else gets an error line.
 *
 * Run: java stubs/RecordServer.java   (the game reaches it through the hosts file ./hosts)
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

public final class RecordServer
{
	static final String ACCEPTED = "INF/Wynik zostal wprowadzony.";
	private static final Pattern REQUEST = Pattern.compile("MAXX/R/([^/]+)/SkiJumping2008_(\\d+)/(\\d+)\\.(\\d)");

	/** The accepted records: "name hill metres.tenth". */
	final List<String> records = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	RecordServer(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/gamma/req", exchange -> {
			String answer;

			try (InputStream in = exchange.getRequestBody())
			{
				answer = accept(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}

			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);

			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
	}

	private String accept(String request)
	{
		Matcher m = REQUEST.matcher(request);

		if (!m.matches() || Integer.parseInt(m.group(2)) > 13)
			return "ERR/Bad request";

		String record = m.group(1).replace('_', ' ') + " " + m.group(2) + " " + m.group(3) + "." + m.group(4);
		records.add(record);
		System.out.println("record: " + record);
		return ACCEPTED;
	}

	void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		new RecordServer(8080);
		System.out.println("record server stand-in on port 8080");
	}
}
