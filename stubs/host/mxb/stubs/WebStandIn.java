/*
 * Runs an HTTP server on the loopback address that answers developer-message, cloud-backup and
 * bug-report requests, using in-memory maps and files in the given folder; requests are served
 * only between start and stop. A user registers once with an owner and a guest password. Uploads
 * check the owner password and downloads and update checks the guest one. An upload with mid
 * absent or 1 starts its slot afresh, and later parts append to it. Posted bug-report forms are
 * written to numbered text files.
 */
package mxb.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the app's web server (developer message, cloud backup, bug report), on 127.0.0.1.
 * The developer message is the file msg.txt in the folder; bug reports are written there too.
 */
public class WebStandIn {
	public static final int DEFAULT_PORT = 8765;

	private final File folder;
	private final int port;
	private HttpServer server;
	// user -> {pw, pw_guest}
	private final Map<String, String[]> users = new HashMap<String, String[]>();
	// user + "/" + slot -> uploaded data, and the time of its last upload (yyyyMMddkkmmss)
	private final Map<String, StringBuilder> slots = new HashMap<String, StringBuilder>();
	private final Map<String, String> lastUpload = new HashMap<String, String>();
	private int reports = 0;

	public WebStandIn(File folder) {
		this(folder, DEFAULT_PORT);
	}

	public WebStandIn(File folder, int port) {
		this.folder = folder;
		this.port = port;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/msg", ex -> {
			File f = new File(folder, "msg.txt");
			if (f.exists())
				answer(ex, 200, new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			else
				answer(ex, 404, "");
		});
		server.createContext("/cloud/send_user_data", ex -> {
			Map<String, String> q = params(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
			synchronized (this) {
				if (users.containsKey(q.get("u"))) {
					answer(ex, 200, "!user_exists!");
				} else {
					users.put(q.get("u"), new String[] { q.get("p"), q.get("pg") });
					answer(ex, 200, "!ok!");
				}
			}
		});
		server.createContext("/cloud/send_data", ex -> {
			Map<String, String> q = params(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
			synchronized (this) {
				String err = check(q, 0);
				if (err != null) {
					answer(ex, 200, err);
					return;
				}
				String key = q.get("u") + "/" + q.get("slot");
				String mid = q.get("mid");
				if (mid == null || mid.equals("1") || !slots.containsKey(key))
					slots.put(key, new StringBuilder());
				slots.get(key).append(q.get("msg") == null ? "" : q.get("msg"));
				lastUpload.put(key, new SimpleDateFormat("yyyyMMddkkmmss").format(new Date()));
				answer(ex, 200, "!ok!");
			}
		});
		server.createContext("/cloud/get_data", ex -> {
			Map<String, String> q = params(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
			synchronized (this) {
				String err = check(q, 1);
				StringBuilder data = slots.get(q.get("u") + "/" + q.get("slot"));
				if (err == null && data == null)
					err = "!no_data!";
				answer(ex, 200, err != null ? err : data.toString().replace("\n", "&sect;"));
			}
		});
		server.createContext("/cloud/check_for_updates", ex -> {
			Map<String, String> q = params(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
			synchronized (this) {
				String err = check(q, 1);
				String time = lastUpload.get(q.get("u") + "/" + q.get("slot"));
				if (err == null && time == null)
					err = "!no_data!";
				answer(ex, 200, err != null ? err : time);
			}
		});
		server.createContext("/bug_report", ex -> {
			if (!"POST".equals(ex.getRequestMethod())) {
				// the page the help screen and the browser open: a form that posts the same fields
				Map<String, String> q = params(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
				String appname = q.get("appname") == null ? "" : q.get("appname").replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
				answer(ex, 200, "<html><body><form method=\"post\" accept-charset=\"ISO-8859-1\"><input type=\"hidden\" name=\"appname\" value=\"" + appname + "\">"
						+ "E-mail<br><input name=\"email\"><br>Message<br><textarea name=\"message\"></textarea><br>"
						+ "<button name=\"submit\" value=\"send_log\">Send</button></form></body></html>");
				return;
			}
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Charset cs = StandardCharsets.ISO_8859_1;
			if (type != null && type.contains("charset="))
				cs = Charset.forName(type.substring(type.indexOf("charset=") + 8).trim());
			Map<String, String> f = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), cs);
			synchronized (this) {
				reports++;
				File out = new File(folder, "bug_report_" + reports + ".txt");
				Files.write(out.toPath(), ("appname: " + f.get("appname") + "\nemail: " + f.get("email") + "\n\n" + f.get("message") + "\n")
						.getBytes(StandardCharsets.UTF_8));
			}
			answer(ex, 200, "ok");
		});
		server.start();
	}

	public void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	/* who 0: the owner's password (writes), 1: the guest password (reads); null when both match */
	private String check(Map<String, String> q, int who) {
		String[] pw = users.get(q.get("u"));
		if (pw == null)
			return "!wrong_user!";
		if (q.get("p") == null || !q.get("p").equals(pw[who]))
			return "!wrong_password!";
		return null;
	}

	private static Map<String, String> params(String query, Charset cs) {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null)
			return map;
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			String name = i < 0 ? pair : pair.substring(0, i);
			String value = i < 0 ? "" : pair.substring(i + 1);
			map.put(URLDecoder.decode(name, cs), URLDecoder.decode(value, cs));
		}
		return map;
	}


	private static void answer(HttpExchange ex, int code, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", (body.startsWith("<html>") ? "text/html" : "text/plain") + "; charset=utf-8");
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}
}
