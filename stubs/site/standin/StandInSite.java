// Stand-in for the news site used in tests: a small working copy of every host the app reads, on port 80 of the loopback address the hosts file gives www.cnbeta.com.
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/*
 * What the site expects (the app's SendCommentTask and SupportCommentTask follow it):
 *
 * POST http://www.cnbeta.com/Ajax.comment.php?ver=new&randum=<ms>, Cookie PHPSESSID=<id from validate1.php>.
 *   Body: either k=v&k=v (values raw or URL-encoded in UTF-8; the body counts as URL-encoded when it is all
 *   printable ASCII without spaces and every % starts a %XX, and a field ends only at an & followed by a known
 *   key and =), or the app's multipart form (delimiter = the body's first line, parts without a
 *   Content-Disposition skipped, closing delimiter optional). Keys: tid, sid, valimg_main, nowname, comment,
 *   nowsubject, nowpage, nowemail.
 *   Reply: always HTTP 200, text/plain; charset=utf-8, the body only the ASCII code, first that applies:
 *   1009 maintenance on (setMaintenance); 1010 sid, valimg_main or comment missing, or sid not a number;
 *   1003 no article sid (sid=0 too); 1008 comments closed on it; 1001 PHPSESSID empty/unknown or code wrong
 *   (the session and its code are dropped); 1002 comment blank; 1005 comment over 1000 characters;
 *   1006 comment holds a banned word (data/site.properties, case-insensitive); 1004 the same text on the same
 *   article less than 30 s ago; 1007 stored hidden for moderation (holds http:// or https://), code used up;
 *   1 stored and shown with the next floor, code used up. Other errors keep the session's code.
 * GET http://www.cnbeta.com/Ajax.vote.php?tid=<comment id>&support=1 (or against=1): text/plain, body 1 when
 *   that comment's support (against) went up by one, 0 for an unknown tid or neither flag. Never empty.
 * GET Ajax.dig.php?sid=<id>: 1 and one more recommend, or 0. GET rpc.php?sid=<id>&type=event|quality&score=1..5:
 *   当前平均分: <strong>A</strong> (共 N 次打分), A the new average of that type with one decimal, N its count; 0 if invalid.
 */
public final class StandInSite {
	private static final String KEY = "standin.server";
	private static final Object LOCK = new Object();
	private static final Charset GBK = Charset.forName("GBK");
	private static final String[] TOP = { "本周十大争论新闻", "本周十大人气新闻", "本周十大推荐新闻", "本月十大争论新闻", "本月十大人气新闻" };
	private static final int PAGE = 10, GOOD_SUPPORT = 5;
	private static HttpServer server;
	private static ExecutorService executor;
	private static Store store;

	private record Reply(int code, String type, byte[] body, Map<String, String> headers) {
	}

	private StandInSite() {
	}

	/**
	 * Unlike the real site, one HttpServer on port 80 of a loopback address answers for every host
	 * name and tells them apart by the Host header. A server that an earlier start left in the
	 * system properties is stopped and replaced unless it is this class's own. Every start also
	 * clears the data.
	 */
	public static synchronized void start() {
		reset();
		Object running = System.getProperties().get(KEY);
		if (server == null || running != server) {
			if (running instanceof HttpServer)
				((HttpServer) running).stop(0);
			try {
				server = HttpServer.create(new InetSocketAddress(address(), 80), 0);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			executor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin-site");
				t.setDaemon(true);
				return t;
			});
			server.setExecutor(executor);
			server.createContext("/", StandInSite::handle);
			server.start();
			System.getProperties().put(KEY, server);
		}
	}

	/** Where www.cnbeta.com resolves (jdk.net.hosts.file), if that is a loopback address; else 127.0.0.1. */
	private static InetAddress address() throws IOException {
		try {
			InetAddress a = InetAddress.getByName("www.cnbeta.com");
			if (a.isLoopbackAddress())
				return a;
		} catch (UnknownHostException e) {
		}
		return InetAddress.getByName("127.0.0.1");
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			System.getProperties().remove(KEY, server);
			server = null;
		}
	}

	/**
	 * The site's data lives only in memory and begins again from a new Store on each reset,
	 * whereas the real site keeps its articles, comments and counts.
	 */
	public static void reset() {
		Store fresh = new Store();
		synchronized (LOCK) {
			store = fresh;
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("Stand-in news site (test double, not the real site) on " + server.getAddress() + "; stop with Ctrl-C");
		new CountDownLatch(1).await();
	}

	/** The four-digit code the verify image of that session shows, or null once it is used or dropped. */
	public static String verifyCode(String phpSessionId) {
		synchronized (LOCK) {
			return store.sessions.get(phpSessionId);
		}
	}

	public static String lastSessionId() {
		synchronized (LOCK) {
			return store.lastSession;
		}
	}

	/** Reads of an article, -1 if there is no such article. */
	public static int readCount(int articleId) {
		synchronized (LOCK) {
			Store.Article a = store.articles.get(articleId);
			return a == null ? -1 : a.reads;
		}
	}

	/** Recommends (digs) of an article, -1 if there is no such article. */
	public static int digCount(int articleId) {
		synchronized (LOCK) {
			Store.Article a = store.articles.get(articleId);
			return a == null ? -1 : a.digs;
		}
	}

	/** The texts of an article's shown comments, by floor. */
	public static List<String> comments(int articleId) {
		synchronized (LOCK) {
			return store.comments(articleId).stream().map(c -> c.text).toList();
		}
	}

	/** {support, against} of a comment, or null. */
	public static int[] votes(int commentId) {
		synchronized (LOCK) {
			Store.Comment c = store.comment(commentId);
			return c == null ? null : new int[] { c.support, c.against };
		}
	}

	/** The comment field of the last comment POST as the site read it. */
	public static String lastPostedComment() {
		synchronized (LOCK) {
			return store.lastComment;
		}
	}

	/** The body of the last comment POST, bytes as UTF-8 text. */
	public static String lastPostBody() {
		synchronized (LOCK) {
			return store.lastBody;
		}
	}

	public static void setMaintenance(boolean on) {
		synchronized (LOCK) {
			store.maintenance = on;
		}
	}

	/** Every request since the last reset, as "METHOD host/path?query". */
	public static List<String> requests() {
		synchronized (LOCK) {
			return new ArrayList<>(store.requests);
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
			String query = ex.getRequestURI().getRawQuery();
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (LOCK) {
				store.requests.add(ex.getRequestMethod() + " " + host + ex.getRequestURI().getRawPath() + (query == null ? "" : "?" + query));
				reply = route(ex.getRequestMethod(), host, ex.getRequestURI().getPath(), query(query), ex.getRequestHeaders(), body);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = text(500, "server error");
		}
		byte[] data = reply.body;
		Headers out = ex.getResponseHeaders();
		reply.headers.forEach(out::set);
		out.set("Content-Type", reply.type);
		String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
		if (reply.type.startsWith("text/") && data.length > 0 && accept != null && accept.contains("gzip")) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
				gz.write(data);
			}
			data = bos.toByteArray();
			out.set("Content-Encoding", "gzip");
		}
		ex.sendResponseHeaders(reply.code, data.length == 0 ? -1 : data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	private static Reply route(String method, String host, String path, Map<String, String> q, Headers h, byte[] body) {
		Matcher m;
		switch (host) {
		case "www.cnbeta.com":
		// Requests to localhost get the main site's pages as well, which only this server does.
		case "localhost":
			if (path.equals("/pagedata0.php"))
				return list(null, num(q.get("pageID"), 1));
			if (path.equals("/topicdata.php"))
				return list(num(q.get("topicid"), -1), num(q.get("pageID"), 1));
			if ((m = Pattern.compile("/articles/(\\d{1,9})\\.htm").matcher(path)).matches())
				return article(Integer.parseInt(m.group(1)));
			if (path.equals("/top10.html"))
				return top10();
			if ((m = Pattern.compile("/comment/(normal|g_content)/(\\d{1,9})\\.html").matcher(path)).matches())
				return comments(Integer.parseInt(m.group(2)), m.group(1).equals("g_content"));
			if (path.equals("/goodcomment.php"))
				return good(num(q.get("pageID"), 1));
			if (path.equals("/validate1.php")) {
				String session = store.newSession();
				return new Reply(200, "image/png", Art.verify(store.sessions.get(session)), Map.of("Set-Cookie", "PHPSESSID=" + session + "; path=/", "Cache-Control", "no-cache"));
			}
			if (path.equals("/Ajax.comment.php"))
				return method.equals("POST") ? postComment(h, body) : text(405, "POST only");
			if (path.equals("/Ajax.vote.php"))
				return vote(q);
			if (path.equals("/Ajax.dig.php")) {
				Store.Article a = store.articles.get(num(q.get("sid"), -1));
				if (a != null)
					a.digs++;
				return text(200, a == null ? "0" : "1");
			}
			if (path.equals("/rpc.php"))
				return score(q);
			break;
		case "m.cnbeta.com":
			if (path.equals("/marticle.php"))
				return mobile(num(q.get("sid"), -1));
			break;
		case "img.cnbeta.com":
			if ((m = Pattern.compile("/topics/(\\d{1,9})\\.gif").matcher(path)).matches() && store.topics.containsKey(Integer.parseInt(m.group(1))))
				return new Reply(200, "image/gif", Art.topic(Integer.parseInt(m.group(1))), Map.of());
			if ((m = Pattern.compile("/newsimg/(\\d{1,9})/(\\d{1,3})\\.png").matcher(path)).matches()) {
				Store.Article a = store.articles.get(Integer.parseInt(m.group(1)));
				int n = Integer.parseInt(m.group(2));
				if (a != null && n >= 1 && n <= a.images())
					return new Reply(200, "image/png", Art.newsImage(a.id, n), Map.of());
			}
			break;
		// Names under .example are reserved and never resolve publicly, so the cover host and the
		// skin host exist only on this server.
		case "cover.example":
			if (path.equals("/cnbeta/cnBetaReaderCover.jpg"))
				return new Reply(200, "image/jpeg", Art.cover(), Map.of());
			break;
		case "www.skinhost.example":
			if (path.equals("/cnbeta/skin/1.0/skin.json"))
				return skinList();
			for (Store.Skin k : store.skins)
				if (path.equals("/cnbeta/skin/1.0/" + k.file + ".apk"))
					return apk(k.data, h.getFirst("Range"));
			break;
		default:
		}
		return text(404, "not found");
	}

	private static Reply list(Integer topic, int page) {
		List<Store.Article> all = store.newestFirst(topic);
		StringBuilder sb = new StringBuilder("<html><head><title>cnBeta.COM</title></head><body>\n");
		for (Store.Article a : all.subList(Math.min(all.size(), Math.max(0, page - 1) * PAGE), Math.min(all.size(), Math.max(1, page) * PAGE))) {
			String name = store.topics.get(a.topic);
			sb.append("<div class=\"newslist\"><dl>\n<dt><a href=\"/articles/").append(a.id).append(".htm\" target=\"_blank\"><strong>").append(a.title)
				.append("</strong></a></dt>\n<dd class=\"author\"><span>作者 editor 发布于").append(a.date).append(" | ").append(a.reads).append(" 次阅读 | ")
				.append(a.digs).append("次推荐</span></dd>\n<dd class=\"desc\"><a href=\"/topics/").append(a.topic).append(".htm\" target=\"_blank\"><img src=\"http://img.cnbeta.com/topics/")
				.append(a.topic).append(".gif\" alt=\"").append(name).append("\" /></a><span>").append(a.brief()).append("</span></dd>\n<dd class=\"detail\">已有")
				.append(store.comments(a.id).size()).append(" 个意见 | ").append(Math.max(a.evN, a.qN)).append("次打分 | 事件分:").append(avg(a.evSum, a.evN))
				.append("分 | 质量分:").append(avg(a.qSum, a.qN)).append("分</dd>\n</dl></div>\n");
		}
		return gbk(sb.append("</body></html>\n"));
	}

	private static long avg(int sum, int n) {
		return n == 0 ? 0 : Math.round(sum / (double) n);
	}

	private static Reply article(int id) {
		Store.Article a = store.articles.get(id);
		if (a == null)
			return text(404, "not found");
		a.reads++;
		return gbk(new StringBuilder("<html><head><title>").append(a.title).append("_cnBeta.COM</title></head><body><div id=\"news\">\n<h3 id=\"news_title\">").append(a.title)
			.append("</h3>\n<div class=\"date\">发布于 ").append(a.date).append("| ").append(a.reads).append(" 次阅读 | ").append(store.topics.get(a.topic))
			.append("</div>\n<div id=\"news_content\"><a href=\"/topics/").append(a.topic).append(".htm\"><img src=\"http://img.cnbeta.com/topics/").append(a.topic)
			.append(".gif\" alt=\"").append(store.topics.get(a.topic)).append("\" /></a>").append(a.html()).append("<div class=\"digbox\">").append(a.digs)
			.append("</div></div>\n</div></body></html>\n"));
	}

	private static Reply mobile(int id) {
		Store.Article a = store.articles.get(id);
		if (a == null)
			return text(404, "not found");
		a.reads++;
		return utf8("<html><head><title>cnBeta.COM</title></head><body><a href=\"/\">cnBeta.COM</a><br/><br/><b>" + a.title + "</b><br/><b>新闻发布日期：</b>" + a.date
			+ "<br/><b>新闻主题：</b>" + store.topics.get(a.topic) + "<br/><br/>" + a.html() + "<a href=\"hcomment.php?sid=" + a.id + "\">查看评论(" + store.comments(a.id).size()
			+ ")</a><br/></body></html>\n");
	}

	private static Reply top10() {
		StringBuilder sb = new StringBuilder("<html><head><title>cnBeta.COM</title></head><body>\n");
		int[][] kinds = { { 0, 7 }, { 1, 7 }, { 2, 7 }, { 0, 30 }, { 1, 30 } };
		for (int i = 0; i < kinds.length; i++) {
			sb.append("<div class=\"top10\"><h4>").append(TOP[i]).append("</h4><ul>\n");
			for (Store.Article a : store.top(kinds[i][0], kinds[i][1]))
				sb.append("<li><a href=\"/articles/").append(a.id).append(".htm\" target=\"_blank\">").append(esc(a.title)).append("</a>(")
					.append(store.count(a, kinds[i][0])).append(")</li>\n");
			sb.append("</ul></div>\n");
		}
		return gbk(sb.append("</body></html>\n"));
	}

	private static Reply comments(int id, boolean hot) {
		if (!store.articles.containsKey(id))
			return text(404, "not found");
		List<Store.Comment> list = store.comments(id);
		if (hot) {
			list = new ArrayList<>(list.stream().filter(c -> c.support > 0).toList());
			list.sort(Comparator.comparingInt((Store.Comment c) -> -c.support).thenComparingInt(c -> c.id));
			list = list.subList(0, Math.min(10, list.size()));
		}
		String h = hot ? "h" : "";
		StringBuilder sb = new StringBuilder("<html><head><title>cnBeta.COM</title></head><body><div class=\"commt_list\">\n");
		for (Store.Comment c : list)
			sb.append("<dl>\n<dt class=\"re_author\"><span>").append(hot ? "" : "<strong>第" + c.floor + "楼</strong> ").append(esc(c.name).replace("发", "&#21457;"))
				.append(" 发表于 ").append(c.date).append("</span></dt>\n<dd class=\"re_detail\">").append(esc(c.text)).append("</dd>\n<dd class=\"re_mark\"><a href=\"javascript:;\">支持</a>(<span id=\"support")
				.append(h).append(c.id).append("\">").append(c.support).append("</span>) <a href=\"javascript:;\">反对</a>(<span id=\"against").append(h).append(c.id).append("\">")
				.append(c.against).append("</span>)</dd>\n</dl>\n");
		return utf8(sb.append("</div></body></html>\n").toString());
	}

	private static Reply good(int page) {
		List<Store.Comment> list = new ArrayList<>(store.comments.stream().filter(c -> !c.hidden && c.support >= GOOD_SUPPORT && !c.text.isBlank()).toList());
		list.sort(Comparator.comparing((Store.Comment c) -> c.date).thenComparingInt(c -> c.id).reversed());
		StringBuilder sb = new StringBuilder("<html><head><title>cnBeta.COM</title></head><body>\n");
		for (Store.Comment c : list.subList(Math.min(list.size(), Math.max(0, page - 1) * PAGE), Math.min(list.size(), Math.max(1, page) * PAGE)))
			sb.append("<div class=\"goodcomment\"><dl><dd>").append(esc(c.text)).append("</dd>\n<dt>来自 ").append(esc(c.name).replace("对", "&#23545;"))
				.append(" 对新闻:<strong><a href=\"/articles/").append(c.article).append(".htm\" target=\"_blank\">").append(store.articles.get(c.article).title)
				.append("</a></strong></dt></dl></div>\n");
		return gbk(sb.append("</body></html>\n"));
	}

	private static Reply postComment(Headers h, byte[] raw) {
		String body = new String(raw, StandardCharsets.UTF_8);
		store.lastBody = body;
		String session = null;
		Matcher m = Pattern.compile("(?:^|;)\\s*PHPSESSID=([^;]*)").matcher(String.valueOf(h.getFirst("Cookie")));
		if (m.find() && !m.group(1).isBlank())
			session = m.group(1).trim();
		return text(200, String.valueOf(store.post(form(String.valueOf(h.getFirst("Content-Type")), body), session)));
	}

	private static Map<String, String> form(String type, String body) {
		Map<String, String> p = new LinkedHashMap<>();
		if (type.contains("multipart") || body.startsWith("--")) {
			String delim = body.split("\r?\n", 2)[0];
			for (String part : body.split(Pattern.quote(delim))) {
				Matcher m = Pattern.compile("(?s)^(?:--)?\r?\n?Content-Disposition:[^\r\n]*name=\"([^\"]*)\"[^\r\n]*\r?\n(?:[^\r\n]+\r?\n)*\r?\n(.*?)\r?\n?$").matcher(part);
				if (m.find())
					p.put(m.group(1), m.group(2));
			}
			return p;
		}
		// Unlike the standard form encoding, where every & separates fields and every value is
		// URL-decoded, this body is decoded only when it looks encoded, and it is split only
		// before a known key. So comment=a&b&sid=1 gives the comment "a&b" and the sid "1".
		boolean encoded = body.matches("[\\x21-\\x7e]*") && !Pattern.compile("%(?![0-9A-Fa-f]{2})").matcher(body).find();
		for (String pair : body.split("&(?=(?:tid|sid|valimg_main|nowname|comment|nowsubject|nowpage|nowemail)=)")) {
			int i = pair.indexOf('=');
			if (i > 0)
				p.put(pair.substring(0, i), encoded ? URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8) : pair.substring(i + 1));
		}
		return p;
	}

	private static Reply vote(Map<String, String> q) {
		String tid = String.valueOf(q.get("tid")).replaceFirst("^h", "");
		Store.Comment c = tid.matches("\\d{1,9}") ? store.comment(Integer.parseInt(tid)) : null;
		boolean up = "1".equals(q.get("support")), down = "1".equals(q.get("against"));
		if (c == null || !(up || down))
			return text(200, "0");
		if (up)
			c.support++;
		else
			c.against++;
		return text(200, "1");
	}

	private static Reply score(Map<String, String> q) {
		Store.Article a = store.articles.get(num(q.get("sid"), -1));
		int s = num(q.get("score"), 0);
		String type = String.valueOf(q.get("type"));
		if (a == null || s < 1 || s > 5 || !(type.equals("event") || type.equals("quality")))
			return text(200, "0");
		int n, sum;
		if (type.equals("event")) {
			n = ++a.evN;
			sum = a.evSum += s;
		} else {
			n = ++a.qN;
			sum = a.qSum += s;
		}
		return utf8("<div class=\"score\">当前平均分: <strong>" + String.format(java.util.Locale.ROOT, "%.1f", sum / (double) n) + "</strong> (共 " + n + " 次打分)</div>");
	}

	private static Reply skinList() {
		StringBuilder sb = new StringBuilder("{\"skins\":[");
		for (Store.Skin k : store.skins)
			sb.append(k == store.skins.get(0) ? "" : ",").append(String.format("\n{\"id\":\"%s\",\"name\":\"%s\",\"pkgname\":\"%s\",\"verstr\":\"%s\",\"version\":%d,"
				+ "\"apk\":\"http://www.skinhost.example/cnbeta/skin/1.0/%s.apk\",\"size\":%d,\"color\":\"%s\"}", k.id, k.name, k.pkg, k.verstr, k.version, k.file, k.data.length, k.color));
		return new Reply(200, "application/json; charset=utf-8", sb.append("\n]}\n").toString().getBytes(StandardCharsets.UTF_8), Map.of());
	}

	/**
	 * Only a single bytes=from-to or bytes=from- range is honoured. A suffix range such as
	 * bytes=-500, or a list of ranges, both of which HTTP allows, fails the pattern, and the whole
	 * file comes back with 200.
	 */
	private static Reply apk(byte[] data, String range) {
		String type = "application/vnd.android.package-archive";
		Matcher m = Pattern.compile("bytes=(\\d{1,18})-(\\d{0,18})").matcher(String.valueOf(range).trim());
		if (!m.matches())
			return new Reply(200, type, data, Map.of("Accept-Ranges", "bytes"));
		long from = Long.parseLong(m.group(1)), to = m.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Long.parseLong(m.group(2)));
		if (from >= data.length || from > to)
			return new Reply(416, type, new byte[0], Map.of("Content-Range", "bytes */" + data.length));
		return new Reply(206, type, Arrays.copyOfRange(data, (int) from, (int) to + 1), Map.of("Accept-Ranges", "bytes", "Content-Range", "bytes " + from + "-" + to + "/" + data.length));
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				q.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	private static int num(String s, int def) {
		return s != null && s.trim().matches("-?\\d{1,9}") ? Integer.parseInt(s.trim()) : def;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Reply text(int code, String s) {
		return new Reply(code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8), Map.of());
	}

	private static Reply utf8(String html) {
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), Map.of());
	}

	/** GBK bytes; a character GBK lacks goes out as a numeric entity. */
	private static Reply gbk(CharSequence html) {
		CharsetEncoder enc = GBK.newEncoder();
		StringBuilder sb = new StringBuilder();
		html.codePoints().forEach(cp -> {
			String ch = new String(Character.toChars(cp));
			sb.append(enc.canEncode(ch) ? ch : "&#" + cp + ";");
		});
		return new Reply(200, "text/html; charset=GBK", sb.toString().getBytes(GBK), Map.of());
	}
}
