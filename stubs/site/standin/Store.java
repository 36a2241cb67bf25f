// Stand-in for the news site used in tests: the data set read from stubs/site/standin/data and all the site remembers.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Store {
	static final File DIR = new File("stubs/site/standin/data");
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static final class Article {
		int id, topic, reads, digs, evN, evSum, qN, qSum;
		boolean closed;
		String date, title, body;
		LocalDateTime time() { return LocalDateTime.parse(date, DATE); }
		String brief() { return body.split("\\^")[0]; }
		int images() { int n = 0; while (body.contains("[img" + (n + 1) + "]")) n++; return n; }
		String html() {
			StringBuilder sb = new StringBuilder();
			for (String p : body.split("\\^"))
				sb.append("<p>").append(p.matches("\\[img\\d+\\]") ? "<img src=\"http://img.cnbeta.com/newsimg/" + id + "/" + p.substring(4, p.length() - 1) + ".png\" alt=\"\" />" : p).append("</p>");
			return sb.toString();
		}
	}

	static final class Comment {
		int id, article, floor, support, against;
		boolean hidden;
		String date, name, text;
	}

	static final class Skin {
		String id, name, pkg, verstr, file, color;
		int version;
		byte[] data;
	}

	final Map<Integer, Article> articles = new TreeMap<>();
	final Map<Integer, String> topics = new LinkedHashMap<>();
	final List<Comment> comments = new ArrayList<>();
	final List<Skin> skins = new ArrayList<>();
	final Map<String, String> sessions = new HashMap<>();
	final List<String> banned = new ArrayList<>();
	final List<String> requests = new ArrayList<>();
	boolean maintenance;
	String lastSession, lastBody, lastComment;

	Store() {
		try {
			Properties props = new Properties();
			try (Reader r = Files.newBufferedReader(new File(DIR, "site.properties").toPath(), StandardCharsets.UTF_8)) {
				props.load(r);
			}
			for (String k : props.stringPropertyNames())
				if (k.startsWith("topic."))
					topics.put(Integer.parseInt(k.substring(6)), props.getProperty(k));
			for (String w : props.getProperty("banned", "").split(","))
				if (!w.isBlank())
					banned.add(w.trim());
			for (String[] f : rows("articles.txt", 9)) {
				Article a = new Article();
				a.id = Integer.parseInt(f[0]);
				a.topic = Integer.parseInt(f[1]);
				a.date = f[2];
				a.reads = Integer.parseInt(f[3]);
				a.digs = Integer.parseInt(f[4]);
				String[] s = f[5].split(",");
				a.evN = Integer.parseInt(s[0]);
				a.evSum = Integer.parseInt(s[1]);
				a.qN = Integer.parseInt(s[2]);
				a.qSum = Integer.parseInt(s[3]);
				a.closed = f[6].equals("closed");
				a.title = f[7];
				a.body = f[8];
				articles.put(a.id, a);
			}
			for (String[] f : rows("comments.txt", 7)) {
				Comment c = new Comment();
				c.id = Integer.parseInt(f[0]);
				c.article = Integer.parseInt(f[1]);
				c.date = f[2];
				c.support = Integer.parseInt(f[3]);
				c.against = Integer.parseInt(f[4]);
				c.name = f[5];
				c.text = f[6];
				c.floor = comments(c.article).size() + 1;
				comments.add(c);
			}
			for (String[] f : rows("skins.txt", 8)) {
				Skin k = new Skin();
				k.id = f[0];
				k.name = f[1];
				k.pkg = f[2];
				k.verstr = f[3];
				k.version = Integer.parseInt(f[4]);
				k.file = f[5];
				k.color = f[7];
				k.data = pack(k, Integer.parseInt(f[6]) * 1024);
				skins.add(k);
			}
		} catch (IOException e) {
			throw new IllegalStateException("stand-in data set not found in " + DIR.getAbsolutePath(), e);
		}
	}

	private static List<String[]> rows(String name, int n) throws IOException {
		List<String[]> list = new ArrayList<>();
		for (String line : Files.readAllLines(new File(DIR, name).toPath(), StandardCharsets.UTF_8))
			if (!line.isBlank() && !line.startsWith("#"))
				list.add(line.split("\\|", n));
		return list;
	}

	/** A zip (as an APK is) holding the skin's identity and seeded filler, about the given size. */
	private static byte[] pack(Skin k, int size) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bos)) {
			ZipEntry e = new ZipEntry("META-INF/SKIN.txt");
			e.setTime(0);
			zip.putNextEntry(e);
			zip.write(("package=" + k.pkg + "\nversionCode=" + k.version + "\nversionName=" + k.verstr + "\n").getBytes(StandardCharsets.UTF_8));
			byte[] pad = new byte[size];
			new Random(k.pkg.hashCode()).nextBytes(pad);
			CRC32 crc = new CRC32();
			crc.update(pad);
			e = new ZipEntry("res/raw/skin.bin");
			e.setMethod(ZipEntry.STORED);
			e.setSize(size);
			e.setCrc(crc.getValue());
			e.setTime(0);
			zip.putNextEntry(e);
			zip.write(pad);
		}
		return bos.toByteArray();
	}

	List<Article> newestFirst(Integer topic) {
		List<Article> list = new ArrayList<>();
		for (Article a : articles.values())
			if (topic == null || a.topic == topic)
				list.add(a);
		list.sort(Comparator.comparing(Article::time).thenComparing(a -> a.id).reversed());
		return list;
	}

	List<Comment> comments(int article) {
		List<Comment> list = new ArrayList<>();
		for (Comment c : comments)
			if (c.article == article && !c.hidden)
				list.add(c);
		return list;
	}

	Comment comment(int id) {
		for (Comment c : comments)
			if (c.id == id && !c.hidden)
				return c;
		return null;
	}

	String newSession() {
		Random r = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 26; i++)
			sb.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(r.nextInt(36)));
		String code = String.format("%04d", r.nextInt(10000));
		sessions.put(sb.toString(), code);
		return lastSession = sb.toString();
	}

	/** Checks and stores a posted comment; the reply code of the contract in StandInSite. */
	int post(Map<String, String> p, String session) {
		lastComment = p.get("comment");
		if (maintenance)
			return 1009;
		String sid = p.get("sid"), code = p.get("valimg_main"), text = p.get("comment");
		if (sid == null || code == null || text == null || !sid.trim().matches("\\d{1,9}"))
			return 1010;
		Article a = articles.get(Integer.parseInt(sid.trim()));
		if (a == null)
			return 1003;
		if (a.closed)
			return 1008;
		if (session == null || !sessions.containsKey(session) || !sessions.get(session).equals(code.trim())) {
			if (session != null)
				sessions.remove(session);
			return 1001;
		}
		if (text.isBlank())
			return 1002;
		if (text.length() > 1000)
			return 1005;
		for (String w : banned)
			if (text.toUpperCase().contains(w.toUpperCase()))
				return 1006;
		for (Comment c : comments)
			if (c.article == a.id && c.text.equals(text) && !LocalDateTime.parse(c.date, DATE).isBefore(LocalDateTime.now().minusSeconds(30)))
				return 1004;
		sessions.remove(session);
		Comment c = new Comment();
		c.id = comments.stream().mapToInt(x -> x.id).max().orElse(5000) + 1;
		c.article = a.id;
		c.date = LocalDateTime.now().format(DATE);
		String name = p.getOrDefault("nowname", "").trim();
		c.name = name.isEmpty() ? "匿名" : name;
		c.text = text;
		c.hidden = text.contains("http://") || text.contains("https://");
		c.floor = c.hidden ? 0 : comments(a.id).size() + 1;
		comments.add(c);
		return c.hidden ? 1007 : 1;
	}

	List<Article> top(int metric, int days) {
		LocalDateTime from = articles.values().stream().map(Article::time).max(Comparator.naturalOrder()).get().minusDays(days);
		List<Article> list = new ArrayList<>(articles.values());
		list.sort(Comparator.<Article>comparingInt(a -> a.time().isBefore(from) ? 1 : 0)
			.thenComparing(Comparator.<Article>comparingInt(a -> count(a, metric)).reversed())
			.thenComparing(Comparator.<Article>comparingInt(a -> a.id).reversed()));
		return list.subList(0, Math.min(10, list.size()));
	}

	/** 0 comments, 1 reads, 2 digs. */
	int count(Article a, int metric) {
		return metric == 0 ? comments(a.id).size() : metric == 1 ? a.reads : a.digs;
	}
}
