// Stand-in for the game's server, which is not rebuilt: on 127.0.0.1 at a free port it answers
// GET /payment/auth37?token=T&pid=P with 200 and {"uid": the uid of T ("" for an unknown token),
// "platformid": P}, and with 400 when token or pid is missing. The run that uses it starts and
// stops it and hands baseUrl() to TS.init as userHost.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class GameServer {

	private final Map<String, String> uids = new ConcurrentHashMap<>();
	private final HttpServer server;

	public GameServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/payment/auth37", this::auth37);
		server.start();
	}

	/** Makes the server know the account whose 37 token is token as the game's user uid. */
	public void addAccount(String token, String uid) {
		uids.put(token, uid);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void auth37(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2 && !nameValue[1].isEmpty()) {
				query.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
			}
		}
		String token = query.get("token");
		String pid = query.get("pid");
		if (token == null || pid == null) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		byte[] body = ("{\"uid\":" + JSONObject.quote(uids.getOrDefault(token, "")) + ",\"platformid\":"
				+ JSONObject.quote(pid) + "}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
