package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in portal server's accounts, kept in a tab-separated data file: ID, password, name,
 * kind. New accounts (registered or guest) are appended to the file.
 */
public class Accounts {
	public static class Account {
		public final int id;
		public final String password;
		public final String name;
		public final boolean guest;

		Account(int id, String password, String name, boolean guest) {
			this.id = id;
			this.password = password;
			this.name = name;
			this.guest = guest;
		}
	}

	private final File file;
	private final Map<Integer, Account> accounts = new LinkedHashMap<>();
	private int nextId = 1001;

	/** Reads the data file, or copies the shipped one there first if it does not exist yet. */
	public Accounts(File file, File shipped) throws IOException {
		this.file = file;
		if (!file.exists() && shipped != null && shipped.exists()) {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			Files.copy(shipped.toPath(), file.toPath());
		}
		if (file.exists()) {
			List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
			for (String line : lines) {
				String[] f = line.split("\t");
				if (line.startsWith("#") || f.length < 4) {
					continue;
				}
				put(new Account(Integer.parseInt(f[0]), f[1], f[2], f[3].equals("guest")));
			}
		}
	}

	private void put(Account a) {
		accounts.put(a.id, a);
		nextId = Math.max(nextId, a.id + 1);
	}

	public synchronized Account get(int id) {
		return accounts.get(id);
	}

	/** The account with this ID and password, or null. */
	public synchronized Account check(int id, String password) {
		Account a = accounts.get(id);
		return a != null && a.password.equals(password) ? a : null;
	}

	public synchronized Account create(String password, String name, boolean guest) throws IOException {
		return add(nextId, password, name, guest);
	}

	public synchronized Account add(int id, String password, String name, boolean guest) throws IOException {
		Account a = new Account(id, password, name, guest);
		put(a);
		String line = a.id + "\t" + a.password + "\t" + a.name + "\t" + (guest ? "guest" : "user") + "\n";
		Files.write(file.toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		return a;
	}
}
