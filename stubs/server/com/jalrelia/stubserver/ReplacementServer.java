// Stands in for the app's servers: the JSON API server (/Website/...), the image server
// (/image.php), the sites the images and articles come from (/origin/...), the log server
// (/android/), the feedback and issue-report addresses and the two Weibo open API calls
// (/weibo/2/...). It answers on a loopback port from the seed data in stubs/server-data and from
// what clients send. notes/api.md of the project is its spec.
package com.jalrelia.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import static com.jalrelia.stubserver.Json.obj;

@SuppressWarnings("unchecked")
public class ReplacementServer {

	/** One stored account: what user/register, update-info and the other calls leave behind. */
	public static class Account {
		public int userid;
		public String username, password, nickname;
		public boolean guest;
		public final List<Map<String, Object>> channels = new ArrayList<>();
		public final LinkedList<String> favorites = new LinkedList<>(); // newest first
		public final LinkedList<String> likes = new LinkedList<>(); // newest first
		public final Set<String> deleted = new LinkedHashSet<>();
		public final List<Map<String, String>> dislikes = new ArrayList<>();
		public final Map<String, Map<String, Object>> tokens = new LinkedHashMap<>(); // by token_from
		public String pushToken;
		public boolean pushEnabled = true;
		public int unread;
		public final LinkedList<Map<String, Object>> pushes = new LinkedList<>();
		public Object answers; // the last home/channel-qa data
	}

	static final String NEWS_LINK = "http://news.example/";
	static final int MAX_CHANNELS = 50;

	private final File dataDir;
	private HttpServer http;
	private ExecutorService pool;
	private String base; // http://127.0.0.1:PORT

	// seed data
	private final Map<String, Map<String, Object>> news = new LinkedHashMap<>();
	private final Map<String, Map<String, Object>> seedChannels = new LinkedHashMap<>();
	private List<Object> topics, hotWords, roles, questions, weiboUsers, weiboStatuses;
	private Map<String, Object> version, weiboComments;

	// state
	private final Map<String, Integer> likeCount = new HashMap<>();
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, Account> sessions = new HashMap<>();
	private final Map<String, List<Map<String, Object>>> postedComments = new HashMap<>();
	private final Map<String, Boolean> devicePush = new HashMap<>(); // push choice by token, before login
	private int nextUserId = 1001, nextChannelId = 1;
	private final List<Map<String, Object>> logEvents = new CopyOnWriteArrayList<>();
	private final List<Map<String, Object>> feedbacks = new CopyOnWriteArrayList<>();
	private final List<Object> issueReports = new CopyOnWriteArrayList<>();
	private final List<Map<String, Object>> weiboPosts = new CopyOnWriteArrayList<>();
	private final List<String> requestLog = new CopyOnWriteArrayList<>();

	private static ReplacementServer shared;

	public ReplacementServer() {
		this(findDataDir());
	}

	public ReplacementServer(File dataDir) {
		this.dataDir = dataDir;
	}

	/** The one server of this class loader, started on a free port and with the app pointed at it. */
	public static synchronized ReplacementServer shared() {
		if (shared == null) {
			shared = new ReplacementServer().start(0);
			shared.pointAppAtMe();
		}
		return shared;
	}

	public static void main(String[] args) throws Exception {
		ReplacementServer s = new ReplacementServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("replacement server on " + s.getBaseUrl());
		s.printProperties();
	}

	static File findDataDir() {
		String p = System.getProperty("hipu.stub.data");
		if (p != null) return new File(p);
		for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
			File f = new File(d, "stubs/server-data");
			if (f.isDirectory()) return f;
		}
		throw new IllegalStateException("stubs/server-data not found");
	}

	/** Starts on the given loopback port (0 picks a free one) and loads the seed data. */
	public synchronized ReplacementServer start(int port) {
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			base = "http://127.0.0.1:" + http.getAddress().getPort();
			loadSeed();
			pool = Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "replacement-server");
				t.setDaemon(true);
				return t;
			});
			http.setExecutor(pool);
			http.createContext("/", this::handle);
			http.start();
			return this;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getBaseUrl() {
		return base;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The system properties that point the app at this server. */
	public Map<String, String> appProperties() {
		Map<String, String> p = new LinkedHashMap<>();
		p.put("hipu.api.server", base + "/Website/");
		p.put("hipu.image.server", base + "/image.php?");
		p.put("hipu.log.server", base + "/android/");
		p.put("hipu.feedback.server", base + "/feedback?");
		p.put("hipu.issue.server", base + "/issue/report.php?");
		p.put("weibo.api.server", base + "/weibo/");
		return p;
	}

	/** Sets the app's address settings to this server; call before the app's classes load. */
	public void pointAppAtMe() {
		for (Map.Entry<String, String> e : appProperties().entrySet()) System.setProperty(e.getKey(), e.getValue());
	}

	void printProperties() {
		for (Map.Entry<String, String> e : appProperties().entrySet()) System.out.println("-D" + e.getKey() + "=" + e.getValue());
	}

	// ---------------------------------------------------------------- state for tests

	public synchronized Account getAccount(String username) {
		return accounts.get(username);
	}

	public synchronized Account getAccountBySession(String cookie) {
		return sessions.get(sessionId(cookie));
	}

	public synchronized int getLikeCount(String docid) {
		Integer n = likeCount.get(docid);
		return n == null ? 0 : n;
	}

	/** Queues a push of news docid for the user; alert null means the news title. */
	public synchronized void addPush(String username, String docid, String alert) {
		Account a = accounts.get(username);
		Map<String, Object> n = news.get(docid);
		if (a == null || n == null) throw new IllegalArgumentException(username + " / " + docid);
		a.pushes.add(obj("rid", docid, "rtype", "news", "alert", alert != null ? alert : n.get("title")));
	}

	/** Forgets every session, as a server restart would: the next user-scoped call gets code 33. */
	public synchronized void expireSessions() {
		sessions.clear();
	}

	public List<Map<String, Object>> getLogEvents() {
		return logEvents;
	}

	public List<Map<String, Object>> getFeedbacks() {
		return feedbacks;
	}

	public List<Object> getIssueReports() {
		return issueReports;
	}

	public List<Map<String, Object>> getWeiboPosts() {
		return weiboPosts;
	}

	/** "METHOD /path" of every request received, oldest first. */
	public List<String> getRequestLog() {
		return requestLog;
	}

	// ---------------------------------------------------------------- seed

	private Object readSeed(String name) throws IOException {
		return Json.parse(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
	}

	private void loadSeed() throws IOException {
		for (Object o : (List<Object>) readSeed("news.json")) {
			Map<String, Object> n = (Map<String, Object>) o;
			news.put((String) n.get("docid"), n);
			likeCount.put((String) n.get("docid"), num(n.get("like")));
		}
		for (Object o : (List<Object>) readSeed("channels.json")) {
			Map<String, Object> c = (Map<String, Object>) o;
			seedChannels.put((String) c.get("channel_id"), c);
		}
		topics = (List<Object>) readSeed("topics.json");
		hotWords = (List<Object>) readSeed("hotwords.json");
		roles = (List<Object>) readSeed("roles.json");
		questions = (List<Object>) readSeed("questions.json");
		version = (Map<String, Object>) readSeed("version.json");
		Map<String, Object> weibo = (Map<String, Object>) readSeed("weibo.json");
		weiboUsers = (List<Object>) weibo.get("users");
		weiboStatuses = new ArrayList<>((List<Object>) weibo.get("statuses"));
		weiboComments = (Map<String, Object>) weibo.get("comments");
	}

	private String origin(Object name) {
		return base + "/origin/" + name;
	}

	// ---------------------------------------------------------------- HTTP

	static class Req {
		String method, path, rawQuery;
		Map<String, List<String>> q = new LinkedHashMap<>();
		byte[] body;
		String cookie;

		String get(String... names) {
			for (String n : names) {
				List<String> v = q.get(n);
				if (v != null && !v.get(0).isEmpty()) return v.get(0);
			}
			return null;
		}

		int getInt(String name, int def) {
			try {
				return Integer.parseInt(get(name));
			} catch (Exception e) {
				return def;
			}
		}

		String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	static class Reply {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		String setCookie;

		static Reply json(Object o) {
			Reply r = new Reply();
			r.body = Json.write(o).getBytes(StandardCharsets.UTF_8);
			return r;
		}
	}

	static void parseForm(String s, Map<String, List<String>> into) {
		if (s == null) return;
		for (String part : s.split("&")) {
			if (part.isEmpty()) continue;
			int eq = part.indexOf('=');
			String k = eq < 0 ? part : part.substring(0, eq);
			String v = eq < 0 ? "" : part.substring(eq + 1);
			into.computeIfAbsent(dec(k), x -> new ArrayList<>()).add(dec(v));
		}
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Req r = new Req();
			r.method = ex.getRequestMethod();
			r.path = ex.getRequestURI().getPath();
			r.rawQuery = ex.getRequestURI().getRawQuery();
			r.cookie = ex.getRequestHeaders().getFirst("Cookie");
			byte[] body = ex.getRequestBody().readAllBytes();
			if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")) && body.length > 0) {
				body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
			}
			r.body = body;
			requestLog.add(r.method + " " + r.path);
			if (!r.path.equals("/image.php")) parseForm(r.rawQuery, r.q);
			reply = route(r);
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply();
			reply.status = 500;
			reply.type = "text/plain";
			reply.body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		if (reply.setCookie != null) ex.getResponseHeaders().set("Set-Cookie", reply.setCookie);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(reply.body);
		}
	}

	private Reply route(Req r) throws Exception {
		String p = r.path;
		if (p.startsWith("/Website/")) {
			synchronized (this) {
				return api(p.substring("/Website/".length()), r);
			}
		}
		if (p.equals("/image.php")) return image(r);
		if (p.startsWith("/origin/")) return originFile(p.substring("/origin/".length()));
		if (p.startsWith("/android")) return log(r);
		if (p.startsWith("/feedback")) return feedback(r);
		if (p.startsWith("/issue/report.php")) return issueReport(r);
		if (p.equals("/" + version.get("url"))) return latestPackage();
		if (p.startsWith("/weibo/")) {
			if ("POST".equals(r.method)) parseForm(r.bodyText(), r.q);
			synchronized (this) {
				return weibo(p.substring("/weibo/".length()), r);
			}
		}
		return notFound();
	}

	static Reply notFound() {
		Reply r = new Reply();
		r.status = 404;
		r.type = "text/plain";
		r.body = "not found".getBytes(StandardCharsets.UTF_8);
		return r;
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = obj("status", "success", "code", 0);
		m.putAll(obj(kv));
		return m;
	}

	static Reply fail(int code, String reason) {
		return Reply.json(obj("status", "failed", "code", code, "reason", reason));
	}

	static int num(Object o) {
		return o instanceof Number ? ((Number) o).intValue() : 0;
	}

	// ---------------------------------------------------------------- API server

	private static final Set<String> OPEN = new LinkedHashSet<>(List.of("user/login", "user/register",
			"user/reset-password", "config/systime-sync", "config/client-version", "config/society-role",
			"keyword/popular-words", "channel/channel-exploration", "channel/most-popular-channel",
			"channel/recommend-channel", "data/friend-apps", "channel/search-channel", "channel/recommend-keyword",
			"channel/best-news", "channel/news-list-for-channel", "channel/news-list-for-keyword",
			"channel/news-list-for-source", "channel/weibo-comments", "contents/content", "contents/weibo-comments",
			"create/weibo-comments", "home/channel-qa", "push/enable-push-for-android"));

	private Reply api(String path, Req r) throws Exception {
		Account a = sessions.get(sessionId(r.cookie));
		if (a == null && !OPEN.contains(path)) return fail(33, "session timeout");
		switch (path) {
		case "user/login": return login(r);
		case "user/register": return register(r);
		case "user/update-info": return updateInfo(r, a);
		case "user/set-nickname":
			if (r.get("nickname") == null) return fail(20, "no nickname");
			a.nickname = r.get("nickname");
			return Reply.json(ok());
		case "user/reset-password":
			return accounts.containsKey(r.get("username")) ? Reply.json(ok()) : fail(20, "no such user");
		case "user/get-info": return Reply.json(ok("userid", a.userid, "nickname", a.nickname, "user_channels", a.channels));
		case "user/binding-account": return bind(r, a);
		case "user/unbinding-account":
			String from = r.get("token_from") == null ? "0" : r.get("token_from");
			return a.tokens.remove(from) != null ? Reply.json(ok()) : fail(21, "not bound");
		case "channel/best-news": case "channel/news-list-for-channel":
		case "channel/news-list-for-keyword": case "channel/news-list-for-source":
			return newsList(path, r, a);
		case "channel/channel-exploration": case "channel/most-popular-channel":
		case "channel/recommend-channel": case "data/friend-apps": case "channel/search-channel":
			return channelList(path, r, a);
		case "channel/recommend-keyword": return recommendKeywords(r, a);
		case "channel/create": return createChannels(r, a);
		case "channel/update": return updateChannels(r, a);
		case "channel/delete": return deleteChannels(r, a);
		case "home/channel-qa": return channelQa(r, a);
		case "contents/content": return content(r, a);
		case "contents/weibo-comments": return Reply.json(ok("comments", comments(r.get("docid"))));
		case "create/weibo-comments": return postComment(r, a);
		case "channel/weibo-comments": return weiboList(r, a);
		case "keyword/popular-words": return Reply.json(ok("popularkeywords", popularWords()));
		case "interact/like-news": case "interact/dislike-news":
		case "interact/add-favorite": case "interact/del-favorite":
			return interact(path, r, a);
		case "interact/get-favorite": return favoriteList(r, a);
		case "interact/get-like": return likeList(r, a);
		case "config/systime-sync": return Reply.json(ok("systime", System.currentTimeMillis()));
		case "config/client-version": return clientVersion(r);
		case "config/society-role": return societyRoles();
		case "push/binding-token-for-android":
			if (r.get("token") == null) return fail(90, "no token");
			a.pushToken = r.get("token");
			if (devicePush.containsKey(a.pushToken)) a.pushEnabled = devicePush.remove(a.pushToken);
			return Reply.json(ok());
		case "push/enable-push-for-android":
			boolean enable = !"false".equals(r.get("enable", "enabled", "push"));
			if (a == null) a = tokenAccount(r.get("token"));
			if (a != null) a.pushEnabled = enable;
			else if (sessionId(r.cookie) != null) return fail(33, "session timeout");
			else if (r.get("token") != null) devicePush.put(r.get("token"), enable); // kept until the token is bound
			else return fail(90, "no token");
			return Reply.json(ok("enable", enable));
		case "push/clear-unread-for-android":
			a.unread = 0;
			return Reply.json(ok());
		case "push/push-news-for-android": return pushNews(a);
		default: return notFound();
		}
	}

	private Account tokenAccount(String token) {
		for (Account x : accounts.values()) if (token != null && token.equals(x.pushToken)) return x;
		return null;
	}

	static String sessionId(String cookie) {
		if (cookie == null) return null;
		for (String part : cookie.split(";")) {
			part = part.trim();
			if (part.startsWith("JSESSIONID=")) return part.substring("JSESSIONID=".length());
		}
		return null;
	}

	private Reply loggedIn(Account a, boolean newSession) {
		String sid = null;
		if (!newSession) {
			for (Map.Entry<String, Account> e : sessions.entrySet()) if (e.getValue() == a) sid = e.getKey();
		}
		if (sid == null) {
			sid = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
			sessions.put(sid, a);
		}
		Reply r = Reply.json(ok("userid", a.userid, "username", a.username, "nickname", a.nickname,
				"tokens", new ArrayList<>(a.tokens.values()), "cookie", "JSESSIONID=" + sid));
		if (newSession) r.setCookie = "JSESSIONID=" + sid + "; Path=/";
		return r;
	}

	private Reply login(Req r) {
		Account a = accounts.get(r.get("username"));
		if (a == null || !a.password.equals(r.get("password"))) return fail(31, "用户名或密码错误");
		return loggedIn(a, true);
	}

	private Reply register(Req r) {
		String name = r.get("username"), pwd = r.get("password");
		if (name == null || pwd == null) return fail(30, "用户名或密码为空");
		if (accounts.containsKey(name)) return fail(32, "Username has been used");
		Account a = new Account();
		a.userid = nextUserId++;
		a.username = name;
		a.password = pwd;
		a.guest = name.startsWith("HG_") && !name.contains("@");
		a.nickname = a.guest ? "游客" + a.userid : name.split("@")[0];
		// a guest starts with no channels: it holds what it picks in the guide
		for (Map<String, Object> c : seedChannels.values()) {
			if (!a.guest && Boolean.TRUE.equals(c.get("default"))) a.channels.add(channelJson(c));
		}
		accounts.put(name, a);
		return loggedIn(a, true);
	}

	private Reply updateInfo(Req r, Account a) {
		String name = r.get("username"), pwd = r.get("password"), nick = r.get("nickname");
		if (name != null && !name.equals(a.username)) {
			if (accounts.containsKey(name)) return fail(32, "Username has been used");
			accounts.remove(a.username);
			a.username = name;
			a.guest = name.startsWith("HG_") && !name.contains("@");
			accounts.put(name, a);
			if (nick == null) a.nickname = name.split("@")[0];
		}
		if (pwd != null) a.password = pwd;
		if (nick != null) a.nickname = nick;
		return loggedIn(a, false);
	}

	private Reply bind(Req r, Account a) {
		String token = r.get("access_token"), sid = r.get("sid");
		if (token == null || sid == null) return fail(20, "no token");
		String from = r.get("token_from") == null ? "0" : r.get("token_from");
		String wbName = "weibo_" + sid;
		for (Object u : weiboUsers) {
			if (sid.equals(((Map<String, Object>) u).get("idstr"))) wbName = (String) ((Map<String, Object>) u).get("name");
		}
		a.tokens.put(from, obj("userid", sid, "token_from", Integer.parseInt(from), "access_token", token,
				"expires_in", r.get("expires_in"), "username", wbName));
		// the channels this account might like: the question items of the channels it lacks
		return Reply.json(ok("channels", openQuestions(a, Collections.emptySet(), Collections.emptySet(), 6)));
	}

	// ---------------------------------------------------------------- channels

	private Map<String, Object> channelJson(Map<String, Object> seed) {
		List<Object> words = new ArrayList<>();
		for (Object w : (List<Object>) seed.get("words")) {
			words.add(obj("word_id", w, "display", w, "type", "token", "weight", 1.0, "selected", true));
		}
		Map<String, Object> c = obj("channel_id", seed.get("channel_id"), "name", seed.get("name"), "type",
				seed.get("type"), "image", origin(seed.get("image")), "selected_words", words,
				"top_words", new ArrayList<>((List<Object>) seed.get("words")));
		c.put("checksum", checksum(c));
		return c;
	}

	static String checksum(Map<String, Object> c) {
		return c.get("channel_id") + Integer.toHexString((c.get("name") + "" + c.get("selected_words")).hashCode());
	}

	private Map<String, Object> userChannel(Account a, String id) {
		if (a != null) for (Map<String, Object> c : a.channels) if (c.get("channel_id").equals(id)) return c;
		return null;
	}

	/** The words a channel stands for: its selected words, else its name. */
	private List<String> channelWords(Account a, String id) {
		Map<String, Object> c = userChannel(a, id);
		if (c == null && seedChannels.containsKey(id)) c = channelJson(seedChannels.get(id));
		List<String> words = new ArrayList<>();
		if (c == null) return words;
		for (Object w : (List<Object>) c.getOrDefault("selected_words", List.of())) {
			Map<String, Object> k = (Map<String, Object>) w;
			if (k.get("display") != null) words.add((String) k.get("display"));
			if (k.get("word_id") != null) words.add((String) k.get("word_id"));
		}
		if (words.isEmpty() && c.get("name") != null) words.add((String) c.get("name"));
		return words;
	}

	private Reply channelList(String path, Req r, Account a) {
		List<Map<String, Object>> list = new ArrayList<>();
		String word = r.get("word") == null ? null : dec(r.get("word")); // sent URL-encoded twice
		for (Map<String, Object> seed : seedChannels.values()) {
			if (path.equals("channel/recommend-channel") && userChannel(a, (String) seed.get("channel_id")) != null) continue;
			if (word != null && !seed.get("name").toString().contains(word) && !((List<Object>) seed.get("words")).contains(word)) continue;
			list.add(channelJson(seed));
		}
		if (path.equals("channel/most-popular-channel")) {
			Map<Object, Integer> subscribers = new HashMap<>();
			for (Account x : accounts.values()) for (Map<String, Object> c : x.channels) subscribers.merge(c.get("channel_id"), 1, Integer::sum);
			list.sort((x, y) -> subscribers.getOrDefault(y.get("channel_id"), 0) - subscribers.getOrDefault(x.get("channel_id"), 0));
		}
		return Reply.json(ok("channels", list));
	}

	private Reply recommendKeywords(Req r, Account a) {
		List<String> words = channelWords(a, r.get("channel_id"));
		Map<String, Integer> freq = new LinkedHashMap<>();
		for (Map<String, Object> n : news.values()) {
			if (!matches(n, words)) continue;
			for (Object k : (List<Object>) n.get("keywords")) freq.merge((String) k, 1, Integer::sum);
		}
		List<Map.Entry<String, Integer>> sorted = new ArrayList<>(freq.entrySet());
		sorted.sort((x, y) -> y.getValue() - x.getValue());
		List<Object> out = new ArrayList<>();
		for (Map.Entry<String, Integer> e : sorted) {
			out.add(obj("word_id", e.getKey(), "display", e.getKey(), "type", "token", "weight",
					(double) e.getValue() / sorted.get(0).getValue(), "selected", false));
		}
		return Reply.json(ok("words", out));
	}

	private Map<String, Object> bodyJson(Req r) {
		String t = r.bodyText().trim();
		if (t.startsWith("data=")) t = t.substring(5);
		try {
			return (Map<String, Object>) Json.parse(t);
		} catch (RuntimeException e) {
			return (Map<String, Object>) Json.parse(dec(t));
		}
	}

	private Reply createChannels(Req r, Account a) {
		List<Object> asked = (List<Object>) bodyJson(r).getOrDefault("created_channels", List.of());
		List<Map<String, Object>> created = new ArrayList<>(), added = new ArrayList<>();
		for (Object o : asked) {
			Map<String, Object> e = (Map<String, Object>) o;
			String id = (String) e.get("channel_id");
			if (id != null && !id.isEmpty()) {
				Map<String, Object> c = userChannel(a, id);
				if (c == null && seedChannels.containsKey(id)) added.add(c = channelJson(seedChannels.get(id)));
				if (c != null) created.add(c);
			} else if (e.get("name") != null && !e.get("name").toString().isEmpty()) {
				List<Object> words = new ArrayList<>();
				for (Object w : (List<Object>) e.getOrDefault("selected_words", List.of())) {
					Map<String, Object> k = (Map<String, Object>) w;
					Object display = k.get("display") != null ? k.get("display") : k.get("word_id");
					words.add(obj("word_id", k.get("word_id") != null ? k.get("word_id") : display, "display", display,
							"type", k.getOrDefault("type", "token"), "weight", 1.0, "selected", true));
				}
				Map<String, Object> c = obj("channel_id", "c" + nextChannelId++, "name", e.get("name"), "type", "keyword",
						"selected_words", words);
				c.put("checksum", checksum(c));
				added.add(c);
				created.add(c);
			}
		}
		if (a.channels.size() + added.size() > MAX_CHANNELS) return fail(40, "频道数量已达上限");
		a.channels.addAll(added);
		return Reply.json(ok("created_channels", created));
	}

	private Reply updateChannels(Req r, Account a) {
		List<Object> ids = new ArrayList<>();
		for (Object o : (List<Object>) bodyJson(r).getOrDefault("updated_channels", List.of())) {
			Map<String, Object> e = (Map<String, Object>) o;
			Map<String, Object> c = userChannel(a, (String) e.get("channel_id"));
			if (c == null) continue;
			if (e.get("name") != null) c.put("name", e.get("name"));
			List<Object> words = new ArrayList<>();
			for (Object w : (List<Object>) e.getOrDefault("selected_words", List.of())) {
				Map<String, Object> k = new LinkedHashMap<>((Map<String, Object>) w);
				k.putIfAbsent("weight", 1.0);
				k.put("selected", true);
				words.add(k);
			}
			c.put("selected_words", words);
			c.put("checksum", checksum(c));
			ids.add(c.get("channel_id"));
		}
		if (ids.isEmpty()) return fail(41, "no such channel");
		return Reply.json(ok("updated_channels", ids));
	}

	private Reply deleteChannels(Req r, Account a) {
		List<Object> deleted = new ArrayList<>();
		for (Object id : (List<Object>) bodyJson(r).getOrDefault("deleted_channels", List.of())) {
			Map<String, Object> c = userChannel(a, (String) id);
			if (c != null) {
				a.channels.remove(c);
				deleted.add(id);
			}
		}
		return Reply.json(ok("deleted_channels", deleted));
	}

	/** Question items (also usable as channels) for channels the account lacks, role channels first. */
	private List<Object> openQuestions(Account a, Set<String> answered, Set<String> roleChannels, int max) {
		List<Object> first = new ArrayList<>(), rest = new ArrayList<>();
		for (Object o : questions) {
			Map<String, Object> q = (Map<String, Object>) o;
			if (answered.contains(q.get("qid")) || userChannel(a, (String) q.get("id")) != null) continue;
			Map<String, Object> seed = seedChannels.get(q.get("id"));
			Map<String, Object> item = obj("id", q.get("id"), "channel_id", q.get("id"), "qid", q.get("qid"),
					"name", q.get("name"), "type", "category", "image", origin(seed.get("image")), "top_words", q.get("top_words"));
			(roleChannels.contains(q.get("id")) ? first : rest).add(item);
		}
		first.addAll(rest);
		return first.subList(0, Math.min(max, first.size()));
	}

	private Reply channelQa(Req r, Account a) {
		Map<String, Object> data = bodyJson(r);
		Set<String> answered = new LinkedHashSet<>(), roleChannels = new LinkedHashSet<>();
		for (Object o : (List<Object>) data.getOrDefault("ans", List.of())) answered.addAll(((Map<String, Object>) o).keySet());
		for (Object role : (List<Object>) data.getOrDefault("roles", List.of())) {
			String id = dec(String.valueOf(role)); // each role id is URL-encoded by the client
			for (Object o : roles) {
				Map<String, Object> x = (Map<String, Object>) o;
				if (id.equals(x.get("word_id")) || id.equals(x.get("display"))) for (Object c : (List<Object>) x.get("channels")) roleChannels.add((String) c);
			}
		}
		if (a != null) a.answers = data;
		// a user with no session yet gets the questions of every channel
		return Reply.json(ok("questions", openQuestions(a, answered, roleChannels, 4)));
	}

	// ---------------------------------------------------------------- news

	private static boolean matches(Map<String, Object> n, List<String> words) {
		for (String w : words) {
			if (w == null || w.isEmpty()) continue;
			if (((List<Object>) n.get("keywords")).contains(w) || n.get("title").toString().contains(w)
					|| n.get("body").toString().contains(w)) return true;
		}
		return false;
	}

	private Map<String, Object> topicOf(String docid) {
		for (Object o : topics) {
			Map<String, Object> t = (Map<String, Object>) o;
			if (((List<Object>) t.get("docs")).get(0).equals(docid)) return t;
		}
		return null;
	}

	private Map<String, Object> item(Map<String, Object> n, Account a, boolean full) {
		String docid = (String) n.get("docid");
		List<Object> images = new ArrayList<>();
		for (Object img : (List<Object>) n.get("images")) images.add(origin(img));
		Map<String, Object> seedChannel = seedChannels.get(n.get("channel"));
		Map<String, Object> m = obj("docid", docid, "title", n.get("title"), "source", n.get("source"),
				"date", n.get("date"), "url", origin(docid + ".html"), "category", seedChannel.get("name"),
				"image_urls", images, "like", likeCount.get(docid),
				"comment_count", comments(docid).size(),
				"is_like", a != null && a.likes.contains(docid), "is_favorite", a != null && a.favorites.contains(docid),
				"channel_id", n.get("channel"), "channel_name", seedChannel.get("name"));
		if (!images.isEmpty()) m.put("image", images.get(0));
		if (!full) return m;
		List<Object> related = new ArrayList<>();
		for (Map<String, Object> o : news.values()) {
			if (related.size() < 3 && o != n && matches(o, (List<String>) (List<?>) n.get("keywords"))) related.add(item(o, a, false));
		}
		m.put("related_docs", related);
		Map<String, Object> t = topicOf(docid);
		if (t != null) {
			m.put("topic", obj("id", t.get("id"), "title", t.get("title"), "cover_image", origin(t.get("cover_image"))));
			List<Object> docs = (List<Object>) t.get("docs");
			m.put("related", new ArrayList<>(docs.subList(1, docs.size()))); // the topic's news: the rest after its lead
		}
		return m;
	}

	private Reply newsList(String path, Req r, Account a) {
		List<Map<String, Object>> list = new ArrayList<>();
		List<String> words = null;
		String source = null;
		if (path.endsWith("for-channel")) words = channelWords(a, r.get("channel_id"));
		if (path.endsWith("for-keyword")) words = List.of(String.valueOf(r.get("word_id", "keywords", "keyword", "word", "words", "display")));
		if (path.endsWith("for-source")) source = String.valueOf(r.get("source", "word_id", "display"));
		for (Map<String, Object> n : news.values()) {
			if (a != null && a.deleted.contains(n.get("docid"))) continue;
			if (words != null && !matches(n, words)) continue;
			if (source != null && !source.equals(n.get("source"))) continue;
			list.add(n);
		}
		list.sort((x, y) -> y.get("date").toString().compareTo(x.get("date").toString()));
		if (path.endsWith("best-news")) list.sort((x, y) -> likeCount.get(y.get("docid")) - likeCount.get(x.get("docid")));
		List<Object> out = page(list, r.getInt("cstart", 0), r.getInt("cend", 50), a);
		// a channel's first page carries, as row 4, up to 3 channels the account has not booked
		if (path.endsWith("for-channel") && r.getInt("cstart", 0) == 0 && out.size() >= 4) {
			List<Object> chans = new ArrayList<>();
			for (Map<String, Object> c : seedChannels.values()) {
				if (chans.size() < 3 && userChannel(a, (String) c.get("channel_id")) == null && !c.get("channel_id").equals(r.get("channel_id"))) {
					chans.add(obj("id", c.get("channel_id"), "name", c.get("name"), "image", origin(c.get("image")), "user_channel", c.get("type")));
				}
			}
			if (!chans.isEmpty()) out.add(4, obj("docid", "recommend_channel", "channel_name", Json.write(obj("channels", chans))));
		}
		return Reply.json(ok("result", out));
	}

	private List<Object> page(List<Map<String, Object>> list, int start, int end, Account a) {
		List<Object> out = new ArrayList<>();
		for (int i = Math.max(0, start); i < Math.min(end, list.size()); i++) out.add(item(list.get(i), a, true));
		return out;
	}

	private String html(Map<String, Object> n, boolean highlight) {
		String docid = (String) n.get("docid");
		StringBuilder b = new StringBuilder();
		List<Object> images = (List<Object>) n.get("images");
		List<Object> body = (List<Object>) n.get("body");
		for (int i = 0; i < body.size(); i++) {
			String p = (String) body.get(i);
			if (highlight) {
				for (Object k : (List<Object>) n.get("keywords")) {
					String kw = (String) k;
					int at = p.indexOf(kw);
					if (at >= 0) {
						p = p.substring(0, at) + "<a href=\"" + NEWS_LINK + "?display=" + enc(kw) + "&word_id=" + enc(kw)
								+ "&type=token\">" + kw + "</a>" + p.substring(at + kw.length());
					}
				}
			}
			b.append("<p>").append(p).append("</p>\n");
			if (i == 0) {
				for (Object img : images) {
					String src = base + "/image.php?type=thumbnail_640x390&amp;url=" + origin(img) + "&amp;news_id=" + docid;
					b.append("<p><a href=\"").append(src).append("\"><img src=\"").append(src).append("\"/></a></p>\n");
				}
			}
		}
		Map<String, Object> t = topicOf(docid);
		if (t != null) {
			b.append("<p>相关新闻：</p>\n");
			for (Object d : (List<Object>) t.get("docs")) {
				if (!d.equals(docid)) b.append("<p><a href=\"" + NEWS_LINK + d + "&type=news\">" + news.get(d).get("title") + "</a></p>\n");
			}
		}
		return b.toString();
	}

	private Reply content(Req r, Account a) {
		boolean full = "full".equals(r.get("content_type"));
		String fields = String.join("&fields=", r.q.getOrDefault("fields", List.of()));
		boolean withContent = full || fields.contains("content");
		boolean highlight = "true".equals(r.get("highlight"));
		List<Object> docs = new ArrayList<>();
		for (String id : String.valueOf(r.get("docid")).split(",")) {
			Map<String, Object> n = news.get(id.trim());
			if (n == null) continue;
			Map<String, Object> d = item(n, a, true);
			if (withContent) d.put("content", html(n, highlight));
			if ("true".equals(r.get("bottom_channels"))) {
				List<Object> chans = new ArrayList<>();
				for (Map<String, Object> c : seedChannels.values()) {
					if (chans.size() < 3 && userChannel(a, (String) c.get("channel_id")) == null && matches(n, (List<String>) (List<?>) c.get("words"))) {
						chans.add(channelJson(c));
					}
				}
				d.put("bottom_channels", Json.write(chans));
			}
			docs.add(d);
		}
		return Reply.json(ok("documents", docs));
	}

	private Reply interact(String path, Req r, Account a) {
		String docid = r.get("docid");
		if (!news.containsKey(docid)) return fail(50, "no such document");
		switch (path) {
		case "interact/like-news": // lists also send like-news to take a like back
			if (a.likes.remove(docid)) likeCount.merge(docid, -1, Integer::sum);
			else {
				a.likes.addFirst(docid);
				likeCount.merge(docid, 1, Integer::sum);
			}
			break;
		case "interact/dislike-news":
			if (a.likes.remove(docid)) likeCount.merge(docid, -1, Integer::sum);
			boolean delete = r.get("reason") != null || "false".equals(r.get("in_content"));
			if (delete) a.deleted.add(docid);
			Map<String, String> d = new LinkedHashMap<>();
			for (String k : new String[] {"docid", "channelid", "data_type", "reason", "in_content", "topic_id"}) {
				if (r.get(k) != null) d.put(k, r.get(k));
			}
			a.dislikes.add(d);
			break;
		case "interact/add-favorite":
			if (!a.favorites.contains(docid)) a.favorites.addFirst(docid);
			return Reply.json(ok());
		default:
			return a.favorites.remove(docid) ? Reply.json(ok()) : fail(51, "not a favorite");
		}
		return Reply.json(ok("like", likeCount.get(docid)));
	}

	private Reply favoriteList(Req r, Account a) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (String id : a.favorites) list.add(news.get(id));
		return Reply.json(ok("result", page(list, r.getInt("cstart", 0), r.getInt("cend", 50), a)));
	}

	private Reply likeList(Req r, Account a) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (String id : a.likes) list.add(news.get(id));
		int start = a.likes.indexOf(r.get("docid", "last_docid")) + 1; // 0 without a cursor
		return Reply.json(ok("result", page(list, start, start + r.getInt("count", 50), a)));
	}

	private List<Object> popularWords() {
		Map<String, Integer> score = new HashMap<>();
		for (Map<String, Object> n : news.values()) {
			for (Object k : (List<Object>) n.get("keywords")) score.merge((String) k, likeCount.get(n.get("docid")) + 1, Integer::sum);
		}
		List<Object> words = new ArrayList<>(hotWords);
		words.removeIf(w -> !score.containsKey(w));
		words.sort((x, y) -> score.get(y) - score.get(x));
		List<Object> out = new ArrayList<>();
		for (Object w : words) out.add(obj("word_id", w, "display", w, "type", "token"));
		return out;
	}

	private Reply clientVersion(Req r) {
		if (!"android".equals(r.get("type"))) return fail(52, "unknown client type");
		Map<String, Object> v = new LinkedHashMap<>(version);
		v.put("url", base + "/" + v.get("url"));
		return Reply.json(ok("result", obj("latest_version", v)));
	}

	private Reply societyRoles() {
		List<Object> out = new ArrayList<>();
		for (Object o : roles) {
			Map<String, Object> x = (Map<String, Object>) o;
			out.add(obj("icon", origin(x.get("icon")), "display", x.get("display"), "word_id", x.get("word_id")));
		}
		return Reply.json(ok("result", out));
	}

	private Reply pushNews(Account a) {
		if (!a.pushEnabled || a.pushes.isEmpty()) return Reply.json(ok());
		Map<String, Object> p = a.pushes.removeFirst();
		a.unread++;
		return Reply.json(ok("payload", obj("rid", p.get("rid"), "rtype", p.get("rtype"),
				"aps", obj("alert", p.get("alert"), "badge", a.unread, "sound", "default"))));
	}

	// ---------------------------------------------------------------- Weibo data

	private Map<String, Object> weiboUser(Object idstr) {
		for (Object u : weiboUsers) {
			Map<String, Object> m = (Map<String, Object>) u;
			if (m.get("idstr").equals(idstr)) {
				return obj("id", m.get("idstr"), "idstr", m.get("idstr"), "name", m.get("name"),
						"screen_name", m.get("name"), "profile_image_url", origin(m.get("profile_image_url")));
			}
		}
		return obj("id", idstr, "idstr", idstr, "name", "weibo_" + idstr, "screen_name", "weibo_" + idstr,
				"profile_image_url", origin("avatar.png"));
	}

	private List<Object> comments(String docid) {
		List<Object> out = new ArrayList<>();
		for (Object o : (List<Object>) weiboComments.getOrDefault(docid, List.of())) {
			Map<String, Object> c = (Map<String, Object>) o;
			out.add(obj("text", c.get("text"), "created_at", c.get("created_at"), "user", weiboUser(c.get("user"))));
		}
		out.addAll(postedComments.getOrDefault(docid, List.of()));
		return out;
	}

	static String weiboTime() {
		return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
	}

	/** The app's own API sends times as its news do. */
	static String newsTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private Reply postComment(Req r, Account a) {
		if ("POST".equals(r.method)) parseForm(r.bodyText(), r.q);
		String docid = r.get("docid"), text = r.get("status");
		if (!news.containsKey(docid) || text == null) return fail(50, "no document or text");
		String name = a == null ? "游客" : a.tokens.containsKey("0") ? (String) a.tokens.get("0").get("username") : a.nickname;
		postedComments.computeIfAbsent(docid, k -> new ArrayList<>()).add(obj("text", text, "created_at", newsTime(),
				"user", obj("name", name, "profile_image_url", origin("avatar.png"))));
		return Reply.json(ok());
	}

	private Reply weiboList(Req r, Account a) {
		List<String> words = new ArrayList<>();
		if (r.get("channel_id") != null) words = channelWords(a, r.get("channel_id"));
		else if (r.get("keywords") != null) words.add(dec(r.get("keywords"))); // sent URL-encoded twice
		else if (r.get("source") != null) {
			for (Map<String, Object> n : news.values()) {
				if (r.get("source").equals(n.get("source"))) for (Object k : (List<Object>) n.get("keywords")) words.add((String) k);
			}
		}
		List<Object> all = new ArrayList<>(weiboPosts);
		Collections.reverse(all);
		all.addAll(weiboStatuses);
		List<Object> hits = new ArrayList<>();
		for (Object o : all) {
			Map<String, Object> s = (Map<String, Object>) o;
			boolean hit = false;
			for (String w : words) hit |= s.get("text").toString().contains(w) || ((List<Object>) s.getOrDefault("keywords", List.of())).contains(w);
			if (hit) hits.add(obj("_id", s.get("_id"), "reposts_count", s.get("reposts_count"), "comments_count",
					s.get("comments_count"), "text", s.get("text"), "created_at", s.get("created_at"), "links", List.of(),
					"user", s.get("user") instanceof Map ? s.get("user") : weiboUser(s.get("user"))));
		}
		int start = r.getInt("start", 0), count = r.getInt("count", 30);
		return Reply.json(ok("statuses", hits.subList(Math.min(start, hits.size()), Math.min(start + count, hits.size()))));
	}

	// ---------------------------------------------------------------- Weibo open API

	private Account tokenOwner(String token) {
		for (Account a : accounts.values()) {
			for (Map<String, Object> t : a.tokens.values()) if (t.get("access_token").equals(token)) return a;
		}
		return null;
	}

	private static Reply weiboError(int status, int code, String error, String request) {
		Reply r = Reply.json(obj("error", error, "error_code", code, "request", request));
		r.status = status;
		return r;
	}

	private Reply weibo(String path, Req r) {
		String token = r.get("access_token");
		// Only the presence of access_token is checked here, so any non-empty value passes for
		// both calls below, whereas the Weibo open API rejects a token it did not issue.
		if (token == null) return weiboError(403, 21301, "auth faild!", "/" + path);
		// The list is every seed user except uid itself, with both cursors fixed at 0 and no count
		// or cursor argument read, whereas the Weibo open API returns only the users that uid
		// follows, a page at a time.
		if (path.equals("2/friendships/friends.json")) {
			String uid = r.get("uid");
			List<Object> users = new ArrayList<>();
			for (Object u : weiboUsers) {
				Object id = ((Map<String, Object>) u).get("idstr");
				if (!id.equals(uid)) users.add(weiboUser(id));
			}
			return Reply.json(obj("users", users, "next_cursor", 0, "previous_cursor", 0, "total_number", users.size()));
		}
		if (path.equals("2/statuses/update.json") && "POST".equals(r.method)) {
			String text = r.get("status");
			if (text == null) return weiboError(400, 10016, "miss required parameter (status)", "/" + path);
			Account a = tokenOwner(token);
			Map<String, Object> t = a == null ? null : a.tokens.get("0");
			long id = 3570000000000000L + weiboPosts.size() + 1;
			Set<Object> keywords = new LinkedHashSet<>();
			for (Map<String, Object> n : news.values()) for (Object k : (List<Object>) n.get("keywords")) if (text.contains((String) k)) keywords.add(k);
			Map<String, Object> s = obj("id", id, "idstr", String.valueOf(id), "_id", String.valueOf(id), "text", text,
					"created_at", weiboTime(), "reposts_count", 0, "comments_count", 0, "keywords", new ArrayList<>(keywords),
					"user", weiboUser(t == null ? "0" : t.get("userid")));
			weiboPosts.add(s);
			return Reply.json(s);
		}
		return notFound();
	}

	// ---------------------------------------------------------------- images, log, feedback, issues

	private Reply originFile(String name) throws IOException {
		if (name.endsWith(".html") && news.containsKey(name.substring(0, name.length() - 5))) {
			Map<String, Object> n = news.get(name.substring(0, name.length() - 5));
			Reply r = new Reply();
			r.type = "text/html; charset=utf-8";
			r.body = ("<html><head><meta charset=\"utf-8\"><title>" + n.get("title") + "</title></head><body><h1>" + n.get("title")
					+ "</h1>\n" + html(n, false) + "</body></html>").getBytes(StandardCharsets.UTF_8);
			return r;
		}
		File f = new File(new File(dataDir, "images"), name);
		if (name.contains("/") || name.contains("..") || !f.isFile()) return notFound();
		Reply r = new Reply();
		r.type = "image/png";
		r.body = Files.readAllBytes(f.toPath());
		return r;
	}

	/** The update the client version offers: a small stand-in for the latest version's package. */
	private Reply latestPackage() {
		Reply r = new Reply();
		r.type = "application/vnd.android.package-archive";
		r.body = ("stand-in package of version " + version.get("version")).getBytes(StandardCharsets.UTF_8);
		return r;
	}

	/** image.php?[type=thumbnail_WxH&]url=RAW[&news_id=..]: the url is everything after "url=". */
	private Reply image(Req r) throws IOException {
		String q = r.rawQuery == null ? "" : r.rawQuery;
		int u = q.indexOf("url=");
		if (u < 0) return notFound();
		String url = q.substring(u + 4);
		if (url.contains("&news_id=")) url = url.substring(0, url.indexOf("&news_id="));
		String name = url.substring(url.lastIndexOf('/') + 1);
		Reply orig = originFile(name);
		if (orig.status != 200 || !orig.type.startsWith("image")) return orig;
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("type=thumbnail_(\\d+)x(\\d+)").matcher(q.substring(0, u));
		if (m.find()) {
			try {
				System.setProperty("java.awt.headless", "true");
				BufferedImage src = ImageIO.read(new ByteArrayInputStream(orig.body));
				int w = Integer.parseInt(m.group(1)), h = Integer.parseInt(m.group(2));
				BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = dst.createGraphics();
				g.drawImage(src, 0, 0, w, h, null);
				g.dispose();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(dst, "png", out);
				orig.body = out.toByteArray();
			} catch (Throwable t) {
				// no image support in this JVM: serve the original size
			}
		}
		return orig;
	}

	private Reply log(Req r) {
		if (!"POST".equals(r.method)) return fail(60, "POST expected");
		String text = r.bodyText().trim();
		if (text.isEmpty()) return fail(61, "empty log");
		List<Map<String, Object>> events = new ArrayList<>();
		try {
			for (String line : text.split("\n")) {
				if (!line.trim().isEmpty()) events.add((Map<String, Object>) Json.parse(line.trim()));
			}
		} catch (RuntimeException e) {
			return fail(62, "bad log line");
		}
		logEvents.addAll(events);
		return Reply.json(ok("received", events.size()));
	}

	private Reply feedback(Req r) {
		String text = r.get("feedback");
		if (text == null) return fail(70, "empty feedback");
		// both values arrive URL-encoded twice
		feedbacks.add(obj("feedback", dec(text), "username", r.get("username") == null ? null : dec(r.get("username")),
				"source", r.get("source")));
		return Reply.json(ok());
	}

	private Reply issueReport(Req r) {
		if (r.body.length > 0) {
			Object o;
			try {
				o = Json.parse(r.bodyText());
			} catch (RuntimeException e) {
				return fail(80, "bad report");
			}
			if (o instanceof List) issueReports.addAll((List<Object>) o);
			else issueReports.add(o);
		} else {
			Map<String, Object> params = new LinkedHashMap<>();
			for (Map.Entry<String, List<String>> e : r.q.entrySet()) if (!e.getKey().equals("version")) params.put(e.getKey(), e.getValue().get(0));
			issueReports.add(params);
		}
		return Reply.json(ok());
	}
}
