package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's backend (quotes API, data files, news pages), which cannot be had here.
 * It serves every path of shared/api.md from the data files in stubs/backend/data and from its own
 * state (accounts, sessions, watch lists and trade records), kept in memory for one run. Requests
 * reach it through the JVM's http.proxyHost/http.proxyPort with their whole address, and are
 * routed by path whatever the host.
 */
public class BackendServer {
	private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final String FILE_HOST = "http://api.quotes.example";
	private static final String NEWS_HOST = "http://api.newsapp.example";

	private final File dataDir;
	private final long started = System.currentTimeMillis();
	private final JSONArray domains;
	private final JSONObject prices, trades, news;
	private JSONObject version;
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, String> boundOpenids = new HashMap<String, String>();
	private int nextUid = 1000, nextTradeId = 1;
	private HttpServer server;

	/** One account and its session, watch list and trade records. */
	static class Account {
		String uid, uname, pwd, phone, nickname, utype = "0", token = "", dtime = "";
		final LinkedHashSet<String> watch = new LinkedHashSet<String>();
		final List<JSONObject> trades = new ArrayList<JSONObject>();
	}

	public BackendServer(File dataDir) throws IOException, JSONException {
		this.dataDir = dataDir;
		domains = new JSONArray(read("domains.json"));
		prices = new JSONObject(read("prices.json"));
		trades = new JSONObject(read("trades.json"));
		news = new JSONObject(read("news.json"));
		version = new JSONObject(read("version.json"));
		JSONObject a = new JSONObject(read("account.json"));
		Account account = newAccount(a.getString("uname"), a.getString("pwd"), a.getString("phone"), a.getString("nickname"));
		JSONArray watch = a.getJSONArray("watch");
		for (int i = 0; i < watch.length(); i++) {
			account.watch.add(watch.getString(i));
		}
		JSONArray past = a.getJSONArray("trades");
		for (int i = 0; i < past.length(); i++) {
			JSONObject t = past.getJSONObject(i);
			addTrade(account, t.getString("code"), t.getInt("salebuy"), t.getInt("amount"), t.getDouble("price"),
					started - t.getLong("days_back") * 24 * 3600 * 1000);
		}
	}

	/** The data shipped beside this source. */
	public static File defaultDataDir() {
		return new File("stubs/backend/data");
	}

	/** Replaces the version data, e.g. to offer an update. */
	public void setVersion(JSONObject version) {
		this.version = version;
	}

	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			if (path.startsWith("/img/") || path.startsWith("/download/")) {
				body = path.startsWith("/img/") ? imageBytes(path.substring(5)) : updateBytes();
				type = path.startsWith("/img/") ? "image/png" : "application/vnd.android.package-archive";
			} else if (path.equals("/news/spaecial195.html") || path.equals("/news/spaecial196.html") || path.startsWith("/article/")) {
				body = page(path).getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			} else {
				body = route(path, q).toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 404;
			body = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	private synchronized Object route(String path, Map<String, String> q) throws Exception {
		if (path.equals("/news/spaecial168.html")) {
			JSONObject android = new JSONObject(version.toString());
			android.put("url", FILE_HOST + "/download/mddForAndroid" + version.getString("version") + ".apk");
			android.put("state_image", FILE_HOST + "/img/" + version.getString("state_image"));
			return new JSONObject().put("android", android);
		}
		if (path.equals("/news/spaecial164.html")) {
			JSONArray ids = news.getJSONArray("headlines"), data = new JSONArray();
			for (int i = 0; i < ids.length(); i++) {
				JSONObject n = newsItem(ids.getInt(i));
				data.put(new JSONObject().put("title", n.get("title")).put("img", n.get("img")).put("url", n.get("url")));
			}
			return ok(data);
		}
		if (path.startsWith("/yaowen/page") || path.startsWith("/zixuan/page")) {
			int page = Integer.parseInt(path.replaceAll("\\D", ""));
			Account account = q.containsKey("uid") ? byUid(q.get("uid")) : null;
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (int i = 0; i < news.getJSONArray("news").length(); i++) {
				JSONObject n = newsItem(i + 1);
				if (path.startsWith("/yaowen") || account == null || account.watch.contains(n.getString("d_code"))) {
					items.add(n);
				}
			}
			int size = news.getInt("page_size");
			JSONArray data = new JSONArray();
			for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
				data.put(items.get(i));
			}
			return ok(data);
		}
		if (path.equals("/news/spaecial189.html")) {
			JSONArray data = new JSONArray();
			for (int i = 0; i < news.getJSONArray("news").length(); i++) {
				JSONObject n = newsItem(i + 1);
				if (n.getString("d_code").equals(q.get("dcode"))) {
					data.put(n);
				}
			}
			return ok(data);
		}
		if (path.equals("/data/all/domainlist.json")) {
			JSONArray data = new JSONArray();
			for (int i = 0; i < domains.length(); i++) {
				data.put(domain(domains.getJSONObject(i).getString("d_code")));
			}
			return ok(data);
		}
		if (path.startsWith("/data/")) {
			String[] parts = path.split("/");
			return parts[3].equals("tradedomain.json") ? ok(tradedomains(parts[2])) : ok(points(parts[2], parts[3].replace(".json", "")));
		}
		if (path.startsWith("/api/dmlist/get_domaininfo/")) {
			JSONObject d = domain(path.substring(path.lastIndexOf('/') + 1));
			return d == null ? fail("没有该域名!") : ok(d);
		}
		if (path.equals("/api/users/login")) {
			Account a = accounts.get(q.get("uname"));
			if (a == null || !a.pwd.equals(q.get("pwd"))) {
				return fail("用户名或密码错误!");
			}
			return session(a);
		}
		if (path.equals("/api/users/login_qq") || path.equals("/api/users/login_wx")) {
			String key = path.substring(path.length() - 2) + ":" + q.get("openid");
			if (q.get("openid") == null || q.get("token") == null) {
				return fail("授权失败!");
			}
			if (!boundOpenids.containsKey(key)) {
				String label = key.startsWith("qq") ? "QQ用户" : "微信用户";
				Account a = newAccount(key, UUID.randomUUID().toString(), "", label + (nextUid + 1));
				a.utype = key.startsWith("qq") ? "1" : "2";
				boundOpenids.put(key, a.uname);
			}
			return session(accounts.get(boundOpenids.get(key)));
		}
		if (path.equals("/api/users/register")) {
			if (accounts.containsKey(q.get("uname"))) {
				return fail("用户名已存在!");
			}
			return session(newAccount(q.get("uname"), q.get("pwd"), q.get("phone"), q.get("uname")));
		}
		if (path.equals("/api/users/find_password")) {
			Account a = accounts.get(q.get("uname"));
			if (a == null || !a.phone.equals(q.get("phone"))) {
				return fail("用户名或手机号不正确!");
			}
			a.pwd = q.get("pwd");
			return new JSONObject().put("code", "200").put("message", "密码已重置,请重新登录!");
		}
		if (path.startsWith("/api/userprop/")) {
			Account a = byUid(q.get("uid"));
			if (a == null || !a.token.equals(q.get("token")) || a.token.equals("")) {
				return fail("登录过期!");
			}
			return userprop(a, path.substring("/api/userprop/".length()), q);
		}
		throw new IOException("no route");
	}

	private Object userprop(Account a, String action, Map<String, String> q) throws JSONException {
		if (action.startsWith("get_userporp/")) {
			JSONArray data = new JSONArray();
			for (String code : a.watch) {
				data.put(new JSONObject().put("p_domaincode", code).put("p_amount", holding(a, code)).put("p_price", averagePrice(a, code)));
			}
			return ok(data);
		}
		if (action.equals("add_domainprop")) {
			String[] codes = q.get("domaincode").split(",");
			int mount = Integer.parseInt(q.get("mount"));
			String now = TIME.format(new Date());
			for (String code : codes) {
				a.watch.add(code);
				if (mount > 0) {
					addTrade(a, code, Integer.parseInt(q.get("salebuy")), mount, Double.parseDouble(q.get("price")), System.currentTimeMillis());
				}
				if (holding(a, code) <= 0) {
					clearTrades(a, code);
				}
			}
			return ok(new JSONObject().put("p_domaincode", codes[0]).put("p_uid", a.uid).put("p_dtime", now)
					.put("p_amount", holding(a, codes[0])).put("p_price", averagePrice(a, codes[0])));
		}
		if (action.equals("del_userprop")) {
			for (String code : q.get("domaincodes").split(",")) {
				a.watch.remove(code);
				clearTrades(a, code);
			}
			return ok(new JSONArray());
		}
		if (action.startsWith("get_domainprop_list/")) {
			String code = action.substring("get_domainprop_list/".length());
			JSONArray data = new JSONArray();
			for (JSONObject t : a.trades) {
				if (code.equals("") || t.getString("pl_domaincode").equals(code)) {
					data.put(t);
				}
			}
			return ok(data);
		}
		return fail("未知请求!");
	}

	private Account newAccount(String uname, String pwd, String phone, String nickname) {
		Account a = new Account();
		a.uid = String.valueOf(++nextUid);
		a.uname = uname;
		a.pwd = pwd;
		a.phone = phone;
		a.nickname = nickname;
		accounts.put(uname, a);
		return a;
	}

	private Account byUid(String uid) {
		for (Account a : accounts.values()) {
			if (a.uid.equals(uid)) {
				return a;
			}
		}
		return null;
	}

	private JSONObject session(Account a) throws JSONException {
		a.token = UUID.randomUUID().toString().replace("-", "");
		a.dtime = TIME.format(new Date());
		return ok(new JSONObject().put("uid", a.uid).put("uname", a.uname).put("icon", "").put("nickname", a.nickname)
				.put("phone", a.phone).put("dtime", a.dtime).put("token", a.token).put("utype", a.utype));
	}

	private void addTrade(Account a, String code, int salebuy, int amount, double price, long when) throws JSONException {
		a.trades.add(new JSONObject().put("pl_id", String.valueOf(nextTradeId++)).put("pl_uid", a.uid).put("pl_domaincode", code)
				.put("pl_salebuy", salebuy).put("pl_amount", amount).put("pl_price", price).put("pl_dtime", TIME.format(new Date(when))));
	}

	private void clearTrades(Account a, String code) throws JSONException {
		for (Iterator<JSONObject> it = a.trades.iterator(); it.hasNext();) {
			if (it.next().getString("pl_domaincode").equals(code)) {
				it.remove();
			}
		}
	}

	/** Net holding: bought less sold. */
	private int holding(Account a, String code) throws JSONException {
		int n = 0;
		for (JSONObject t : a.trades) {
			if (t.getString("pl_domaincode").equals(code)) {
				n += (t.getInt("pl_salebuy") == 1 ? 1 : -1) * t.getInt("pl_amount");
			}
		}
		return n;
	}

	/** Average buying price, 0 with no purchase. */
	private double averagePrice(Account a, String code) throws JSONException {
		double cost = 0;
		int bought = 0;
		for (JSONObject t : a.trades) {
			if (t.getString("pl_domaincode").equals(code) && t.getInt("pl_salebuy") == 1) {
				cost += t.getInt("pl_amount") * t.getDouble("pl_price");
				bought += t.getInt("pl_amount");
			}
		}
		return bought == 0 ? 0 : cost / bought;
	}

	private JSONObject domain(String code) throws JSONException {
		for (int i = 0; i < domains.length(); i++) {
			if (domains.getJSONObject(i).getString("d_code").equals(code)) {
				return new JSONObject(domains.getJSONObject(i).toString()).put("d_uptime", TIME.format(new Date()));
			}
		}
		return null;
	}

	/** The code's points within the range back from now, newest first. */
	private JSONArray points(String code, String range) throws JSONException {
		Calendar from = Calendar.getInstance();
		if (range.equals("dayall")) {
			from.set(Calendar.HOUR_OF_DAY, 0);
			from.set(Calendar.MINUTE, 0);
			from.set(Calendar.SECOND, 0);
		} else {
			int days = range.equals("5day") ? 5 : range.equals("week") ? 7 : range.equals("month") ? 30 : 365;
			from.add(Calendar.DAY_OF_MONTH, -days);
		}
		JSONArray all = prices.getJSONArray(code), data = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			long when = started - all.getJSONArray(i).getLong(0) * 60000;
			if (when >= from.getTimeInMillis()) {
				data.put(new JSONObject().put("dtime", TIME.format(new Date(when))).put("price", all.getJSONArray(i).getDouble(1)));
			}
		}
		return data;
	}

	private JSONArray tradedomains(String code) throws JSONException {
		JSONArray all = trades.getJSONArray(code), data = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject t = all.getJSONObject(i);
			data.put(new JSONObject().put("dm_domainname", t.get("dm_domainname")).put("dm_price", t.get("dm_price"))
					.put("dm_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(started - t.getLong("days_back") * 24 * 3600 * 1000)))
					.put("dm_from", t.get("dm_from")));
		}
		return data;
	}

	private JSONObject newsItem(int id) throws JSONException {
		JSONObject n = news.getJSONArray("news").getJSONObject(id - 1);
		return new JSONObject().put("title", n.get("title")).put("img", FILE_HOST + "/img/" + n.getString("img"))
				.put("url", NEWS_HOST + "/article/" + id + ".html").put("comment", n.get("comment")).put("d_code", n.get("d_code"))
				.put("time", TIME.format(new Date(started - n.getLong("hours_back") * 3600 * 1000)));
	}

	private String page(String path) throws JSONException {
		String title, text;
		if (path.startsWith("/article/")) {
			JSONObject n = newsItem(Integer.parseInt(path.replaceAll("\\D", "")));
			title = n.getString("title");
			text = n.getString("comment");
		} else {
			title = path.contains("195") ? "帮助中心" : "意见反馈";
			text = path.contains("195") ? "自选、行情、资讯与盈亏统计的使用说明。" : "请把意见发给我们。";
		}
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
	}

	private byte[] imageBytes(String name) throws IOException {
		return Files.readAllBytes(new File(new File(dataDir, "img"), new File(name).getName()).toPath());
	}

	/** The update file: bytes made from the offered version (no real package). */
	private byte[] updateBytes() throws JSONException {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < 4096) {
			sb.append("mddForAndroid ").append(version.getString("version")).append('\n');
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static JSONObject ok(Object data) throws JSONException {
		return new JSONObject().put("code", "200").put("data", data);
	}

	private static JSONObject fail(String message) throws JSONException {
		return new JSONObject().put("code", "400").put("message", message);
	}

	/** Runs the stand-in alone: prints its port, serves until killed. */
	public static void main(String[] args) throws Exception {
		System.out.println("backend on 127.0.0.1:" + new BackendServer(defaultDataDir()).start());
	}
}
