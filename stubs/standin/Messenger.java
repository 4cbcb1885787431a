package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's messenger: rosters of groups and contacts per service and user, the
 * accounts of service 1, who is online, and messages kept for users who are not.
 */
public class Messenger {
	public static class Roster {
		public final Map<Integer, String> groups = new LinkedHashMap<>();
		public final Map<String, String> nicks = new LinkedHashMap<>();
		public final Map<String, Integer> groupOf = new LinkedHashMap<>();
	}

	public static class Offline {
		public final String from;
		public final String text;
		public final long time;

		Offline(String from, String text, long time) {
			this.from = from;
			this.text = text;
			this.time = time;
		}
	}

	private final Map<String, Roster> rosters = new HashMap<>();
	private final Map<String, String[]> accounts = new HashMap<>();
	private final Map<String, PortalServer.Session> online = new HashMap<>();
	private final Map<String, List<Offline>> offline = new HashMap<>();

	public Messenger(File data) throws IOException {
		if (!data.exists()) {
			return;
		}
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (line.startsWith("#") || f.length < 5) {
				continue;
			}
			int service = Integer.parseInt(f[0]);
			if (f[2].equals("account")) {
				accounts.put(f[1], new String[] {f[3], f[4]});
			} else if (f[2].equals("group")) {
				roster(service, f[1]).groups.put(Integer.parseInt(f[3]), f[4]);
			} else if (f[2].equals("contact")) {
				Roster r = roster(service, f[1]);
				r.nicks.put(f[3], f[4]);
				r.groupOf.put(f[3], Integer.parseInt(f[5]));
			}
		}
	}

	static String key(int service, String uin) {
		return service + ":" + uin;
	}

	public synchronized Roster roster(int service, String uin) {
		return rosters.computeIfAbsent(key(service, uin), k -> new Roster());
	}

	/** The error text of a service 1 login, "" when it is right. */
	public synchronized String check(String uin, String password) {
		String[] a = accounts.get(uin);
		return a == null ? "Нет такого UIN" : a[0].equals(password) ? "" : "Неправильный пароль";
	}

	public synchronized boolean isOnline(int service, String uin) {
		return online.containsKey(key(service, uin));
	}

	public synchronized PortalServer.Session session(int service, String uin) {
		return online.get(key(service, uin));
	}

	/** Marks the user on or off line and returns the online users who have them in their list. */
	public synchronized List<PortalServer.Session> setOnline(int service, String uin, PortalServer.Session s) {
		if (s != null) {
			online.put(key(service, uin), s);
		} else {
			online.remove(key(service, uin));
		}
		List<PortalServer.Session> watchers = new ArrayList<>();
		for (Map.Entry<String, PortalServer.Session> e : online.entrySet()) {
			String[] k = e.getKey().split(":", 2);
			if (Integer.parseInt(k[0]) == service && rosters.containsKey(e.getKey()) && rosters.get(e.getKey()).nicks.containsKey(uin)) {
				watchers.add(e.getValue());
			}
		}
		return watchers;
	}

	public synchronized void keep(int service, String to, Offline message) {
		offline.computeIfAbsent(key(service, to), k -> new ArrayList<>()).add(message);
	}

	/** The messages kept for the user; they are handed over once. */
	public synchronized List<Offline> take(int service, String uin) {
		List<Offline> list = offline.remove(key(service, uin));
		return list == null ? new ArrayList<>() : list;
	}

	public static Offline message(String from, String text) {
		return new Offline(from, text, System.currentTimeMillis());
	}
}
