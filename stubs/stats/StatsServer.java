/*
 * 替身：游戏自己的服务器 http://stats.example/（统计接收、版本检测和它指向的 APK）。
 * 基于 JDK 的 com.sun.net.httpserver，监听 127.0.0.1:80；stubs/hosts 把 stats.example 指向本机。
 */
package stats;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StatsServer {

	public static final String PATH_RECEIVER = "/dcp/userInfoLog/receiver";
	public static final String PATH_RECEIVER_PROPS = "/dcp/userInfoLog/receiverProps";
	public static final String PATH_VERSION_DETECT = "/dcp/versionDetect";
	public static final String PATH_APK = "/dcp/apk/";

	/**
	 * 每个路径最后收到的请求体
	 */
	public final Map<String, String> received = new ConcurrentHashMap<String, String>();

	private final HttpServer server;
	private final int version;
	private final File apk;

	/**
	 * @param version 当前最新的版本号
	 * @param apk 该版本的安装包
	 */
	public StatsServer(int version, File apk) throws IOException {
		this.version = version;
		this.apk = apk;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext(PATH_RECEIVER, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				receive(exchange);
				answer(exchange, 200, new byte[0]);
			}
		});
		server.createContext(PATH_RECEIVER_PROPS, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				receive(exchange);
				JSONObject result = new JSONObject();
				result.put("result", "ok");
				answer(exchange, 200, result.toJSONString().getBytes("UTF-8"));
			}
		});
		server.createContext(PATH_VERSION_DETECT, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, 200, detect(receive(exchange)).getBytes("UTF-8"));
			}
		});
		server.createContext(PATH_APK, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				receive(exchange);
				String name = exchange.getRequestURI().getPath().substring(PATH_APK.length());
				if (apk != null && apk.getName().equals(name)) {
					answer(exchange, 200, Files.readAllBytes(apk.toPath()));
				} else {
					answer(exchange, 404, new byte[0]);
				}
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * 所报版本低于最新版本时要求更新
	 */
	private String detect(String form) throws UnsupportedEncodingException {
		JSONObject result = new JSONObject();
		String appversion = parseForm(form).get("appversion");
		boolean isupdate = appversion != null && Integer.parseInt(appversion) < version;
		result.put("isupdate", isupdate);
		if (isupdate) {
			JSONObject data = new JSONObject();
			data.put("downUrl", "http://stats.example" + PATH_APK + apk.getName());
			result.put("data", data);
		}
		return result.toJSONString();
	}

	public static Map<String, String> parseForm(String form) throws UnsupportedEncodingException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	/**
	 * 读出并记下请求体
	 */
	private String receive(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		received.put(exchange.getRequestURI().getPath(), body);
		return body;
	}

	private void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
