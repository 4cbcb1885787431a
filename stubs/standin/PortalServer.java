package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;

/**
 * Stand-in for the portal server, which cannot be had: a small working server, written from the
 * client's code, that speaks the client's socket protocol on a loopback port. Client frames are
 * {int n, short type, int session, int length, body}; server frames are {short type, int length,
 * payload}, every non-empty payload zlib-compressed.
 *
 * Start: java -cp target/classes standin.PortalServer [port [accounts file]]  (from the project
 * root: the messenger's data is stubs/standin/roster.txt)
 * (default 17777, the JAD's PORT, and target/standin-accounts.txt, first copied from the
 * shipped stubs/standin/accounts.txt).
 */
public class PortalServer {
	private final ServerSocket socket;
	final Accounts accounts;
	final Messenger messenger;
	/** Uploads (5502) per account: id and size of each, in arrival order. */
	private final Map<Integer, List<int[]>> uploads = new HashMap<>();

	/** The uploads an account made: {id, size} each. */
	public synchronized List<int[]> uploads(int account) {
		return new ArrayList<>(uploads.computeIfAbsent(account, k -> new ArrayList<>()));
	}

	synchronized void keepUpload(int account, int id, int size) {
		uploads.computeIfAbsent(account, k -> new ArrayList<>()).add(new int[] {id, size});
	}

	/** Debug log lines (16201) clients sent, in arrival order. */
	private final List<String> logLines = new ArrayList<>();

	public synchronized List<String> logLines() {
		return new ArrayList<>(logLines);
	}

	synchronized void keepLogLine(String line) {
		logLines.add(line);
	}

	/** SMS reports (69) per account: [free SMS, invites]. */
	private final Map<Integer, int[]> smsReports = new HashMap<>();

	/** The SMS reports (69) an account made: [free SMS, invites]. */
	public synchronized int[] smsReports(int account) {
		return smsReports.computeIfAbsent(account, k -> new int[2]).clone();
	}

	synchronized void countSms(int account, int kind) {
		smsReports.computeIfAbsent(account, k -> new int[2])[kind == 1 ? 1 : 0]++;
	}

	/** A server on the given port (0: any free one) with the given accounts and messenger data. */
	public PortalServer(int port, Accounts accounts, Messenger messenger) throws IOException {
		this.accounts = accounts;
		this.messenger = messenger;
		socket = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	/** Accepts clients on a thread of its own, one thread per client. */
	public void start() {
		Thread accept = new Thread(() -> {
			while (!socket.isClosed()) {
				try {
					Socket client = socket.accept();
					new Thread(new Session(this, client)).start();
				} catch (IOException e) {
					return;
				}
			}
		}, "accept");
		accept.setDaemon(true);
		accept.start();
	}

	public void close() throws IOException {
		socket.close();
	}

	static void log(String line) {
		System.out.println("[server] " + line);
	}

	/** A file the client asks for with 401, or null when the server has none. */
	byte[] resource(String name) throws IOException {
		if (name.endsWith(".png")) {
			return png(16, 16);
		}
		if (name.equals("lang.txt")) {
			return read(PortalServer.class.getResourceAsStream("/lang.txt"));
		}
		return null;
	}

	/** A short sound: half a second of a 660 Hz tone, WAV, 8 kHz, 8 bit. */
	static byte[] tone() throws IOException {
		int samples = 4000;
		ByteArrayOutputStream wav = new ByteArrayOutputStream();
		DataOutputStream le = new DataOutputStream(wav);
		wav.write("RIFF".getBytes("US-ASCII"));
		le.writeInt(Integer.reverseBytes(36 + samples));
		wav.write("WAVEfmt ".getBytes("US-ASCII"));
		le.writeInt(Integer.reverseBytes(16));
		le.writeShort(Short.reverseBytes((short) 1));
		le.writeShort(Short.reverseBytes((short) 1));
		le.writeInt(Integer.reverseBytes(8000));
		le.writeInt(Integer.reverseBytes(8000));
		le.writeShort(Short.reverseBytes((short) 1));
		le.writeShort(Short.reverseBytes((short) 8));
		wav.write("data".getBytes("US-ASCII"));
		le.writeInt(Integer.reverseBytes(samples));
		for (int i = 0; i < samples; i++) {
			wav.write((int) (128 + 60 * Math.sin(2 * Math.PI * 660 * i / 8000.0)));
		}
		return wav.toByteArray();
	}

	static byte[] read(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0; ) {
			out.write(chunk, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** A blank (transparent) placeholder image. */
	static byte[] png(int width, int height) throws IOException {
		return png(width, height, 0);
	}

	/** A blank placeholder image of one colour (ARGB). */
	static byte[] png(int width, int height, int argb) throws IOException {
		BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, argb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static byte[] deflate(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		while (!deflater.finished()) {
			out.write(chunk, 0, deflater.deflate(chunk));
		}
		deflater.end();
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		File data = new File(args.length > 1 ? args[1] : "target/standin-accounts.txt");
		PortalServer server = new PortalServer(args.length > 0 ? Integer.parseInt(args[0]) : 17777,
				new Accounts(data, new File("stubs/standin/accounts.txt")), new Messenger(new File("stubs/standin/roster.txt")));
		log("listening on localhost:" + server.getPort());
		server.start();
		Thread.currentThread().join();
	}

	/** One connected client. */
	static class Session implements Runnable {
		private final PortalServer server;
		private final Socket socket;
		private DataOutputStream out;
		private Accounts.Account account;
		private int counter = 0;
		// The messenger user of each service once it is online (service 0: the portal account).
		private final String[] uin = new String[2];
		private final String[] pendingUin = new String[2];

		Session(PortalServer server, Socket socket) {
			this.server = server;
			this.socket = socket;
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				out = new DataOutputStream(socket.getOutputStream());
				while (true) {
					int n = in.readInt();
					byte[] frame = new byte[n];
					in.readFully(frame);
					DataInputStream f = new DataInputStream(new java.io.ByteArrayInputStream(frame));
					short type = f.readShort();
					f.readInt(); // session id
					byte[] body = new byte[0];
					if (f.available() >= 4) {
						body = new byte[Math.min(f.readInt(), f.available())];
						f.readFully(body);
					}
					handle(type, new DataInputStream(new java.io.ByteArrayInputStream(body)));
				}
			} catch (IOException e) {
				log("client gone: " + e);
			} finally {
				for (int service = 0; service < uin.length; service++) {
					if (uin[service] != null) {
						presence(service, uin[service], false);
					}
				}
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}

		synchronized void send(int type, byte[] payload) throws IOException {
			byte[] packed = payload.length > 0 ? deflate(payload) : payload;
			out.writeShort(type);
			out.writeInt(packed.length);
			out.write(packed);
			out.flush();
		}

		void handle(short type, DataInputStream in) throws IOException {
			PageWriter.Packet reply = new PageWriter.Packet();
			switch (type) {
				case 100:
					log("100: keep-alive");
					reply.writeByte(0);
					send(100, reply.bytes());
					break;
				case 401: {
					in.readInt(); // refId
					in.readInt(); // width
					in.readInt(); // height
					int count = in.readShort();
					reply.writeShort(count);
					for (int i = 0; i < count; i++) {
						String name = in.readUTF();
						byte[] data = server.resource(name);
						reply.writeInt(name.hashCode());
						reply.writeInt(data == null ? 0 : data.length);
						if (data != null) {
							reply.write(data);
						}
					}
					log("401: " + count + " files");
					send(401, reply.bytes());
					break;
				}
				case 400: {
					int count = in.readShort();
					reply.writeShort(count);
					for (int i = 0; i < count; i++) {
						String url = in.readUTF();
						int w = 16, h = 16;
						String key = url;
						if (in.readByte() == 1) {
							w = in.readInt();
							h = in.readInt();
							key = url + "?" + w + "x" + h;
						}
						byte[] data = png(w, h, 0xFFD8D8D8);
						reply.writeInt(key.hashCode());
						reply.writeInt(data.length);
						reply.write(data);
					}
					log("400: " + count + " images");
					send(400, reply.bytes());
					break;
				}
				case 77:
					login(in);
					break;
				case 78:
					if (account != null) {
						send(66, home(account));
					}
					break;
				case 101: {
					int service = in.readByte();
					String user = in.readUTF();
					String error = server.messenger.check(user, in.readUTF());
					log("101: service " + service + " login " + user + (error.isEmpty() ? " ok" : ": " + error));
					if (error.isEmpty()) {
						pendingUin[service] = user;
					}
					reply.writeByte(service);
					reply.writeUTF(error);
					send(113, reply.bytes());
					break;
				}
				case 103:
					roster(in.readByte());
					break;
				case 104: {
					int service = in.readByte();
					String to = in.readUTF();
					String text = in.readUTF();
					reply.writeByte(service);
					send(119, reply.bytes());
					if (uin[service] == null) {
						break;
					}
					Session target = server.messenger.session(service, to);
					log("104: " + uin[service] + " -> " + to + (target != null ? "" : " (kept)") + ": " + text);
					if (target != null) {
						PageWriter.Packet m = new PageWriter.Packet();
						m.writeByte(service);
						m.writeShort(0);
						m.writeShort(1);
						m.writeUTF(uin[service]);
						m.writeUTF(text);
						m.writeLong(System.currentTimeMillis());
						target.send(151, m.bytes());
					} else {
						server.messenger.keep(service, to, Messenger.message(uin[service], text));
					}
					break;
				}
				case 105: case 106: case 107: case 108: case 109: case 111: case 112:
					contactRequest(type, in);
					break;
				case 115: {
					int service = in.readInt();
					String who = in.readUTF();
					Accounts.Account a = service == 0 && who.matches("\\d+") ? server.accounts.get(Integer.parseInt(who)) : null;
					send(66, new PageWriter("Анкета").text("UIN: " + who).text("Имя: " + (a != null ? a.name : "-"))
							.text("В сети: " + (server.messenger.isOnline(service, who) ? "да" : "нет")).bytes());
					break;
				}
				case 2100:
					if (account != null) {
						send(66, home(account));
					}
					break;
				case 2101:
					send(66, new PageWriter("Текст и ссылки").flag(20).text("Эта страница - закладка (меню, \"Закладка\"). "
							+ "Обычный текст, \t0xFF0000;красный текст\t0x656565; и снова обычный.")
							.link("Ссылка на главную", PageWriter.send(2100, new byte[0]))
							.row("Строка с подписью", "Нижняя строка: откроет форму", PageWriter.send(2102, new byte[0])).bytes());
					break;
				case 2102:
					send(66, new PageWriter("Форма").text("Имя:").field(1, "", "Ваше имя", 0)
							.choice(2, "Город", 2, "Москва", "Минск", "Киев").check(3, "Подписка", true, -1)
							.check(4, "Муж.", true, 1).check(5, "Жен.", false, 1)
							.number(6, "Число (отправляется сразу)", 3, 10, 2113)
							.button("Отправить", PageWriter.submit(2103)).bytes());
					break;
				case 2103: {
					String name = in.readUTF();
					int cityId = in.readInt();
					String city = in.readUTF();
					boolean subscribed = in.readBoolean();
					int radio = in.available() > 0 ? in.readByte() : -1;
					log("form: " + name + ", " + cityId + "/" + city + ", " + subscribed + ", " + radio);
					send(66, new PageWriter("Форма отправлена").text("Имя: " + name).text("Город: " + city + " (" + cityId + ")")
							.text("Подписка: " + (subscribed ? "да" : "нет")).text("Пол: " + (radio == 0 ? "муж." : radio == 1 ? "жен." : "-"))
							.link("На главную", PageWriter.send(2100, new byte[0])).bytes());
					break;
				}
				case 2113:
					notice("Число: " + in.readInt(), 2000);
					break;
				case 2119:
					send(66, new PageWriter("Элементы").bar(7, 1, "Громкость (влево/вправо)", 5, 10)
							.check(12, 2, "Флажок", false, -1)
							.choice(20, 66, 3, "Цвет (влево/вправо)", 1, "Красный", "Зелёный", "Синий")
							.bar(17, 4, "Шкала", 60, 100).bar(18, 5, "Загрузка", 30, 100)
							.ticker(16, "Бегущая строка: долгое нажатие \"влево\" открывает меню прокрутки")
							.ticker(19, "Тикер: новости сервера")
							.scrollMenu(new PageWriter("Меню прокрутки").link("Главная", PageWriter.send(2100, new byte[0]))
									.link("Форма", PageWriter.send(2102, new byte[0])).link("Команды", PageWriter.send(2120, new byte[0])))
							.button("Отправить", PageWriter.submit(2124)).bytes());
					break;
				case 2124: {
					int volume = in.readInt();
					boolean flag = in.readBoolean();
					int colorId = in.readInt();
					String color = in.readUTF();
					log("elements: " + volume + ", " + flag + ", " + colorId + "/" + color);
					send(66, new PageWriter("Элементы отправлены").text("Громкость: " + volume).text("Флажок: " + (flag ? "да" : "нет"))
							.text("Цвет: " + color + " (" + colorId + ")").link("На главную", PageWriter.send(2100, new byte[0])).bytes());
					break;
				}
				case 2120:
					send(66, new PageWriter("Команды").link("Статус", PageWriter.send(2121, new byte[0]))
							.link("Позвонить", PageWriter.send(2122, new byte[0])).link("Открыть адрес", PageWriter.send(2123, new byte[0]))
							.link("О программе", new byte[] {1, 0, 35}).link("Приветствие", new byte[] {1, 0, 97})
							.link("Домой", new byte[] {1, 0x02, 0x04}).link("Назад", new byte[] {1, 0, 30}).bytes());
					break;
				case 2121: {
					// 38 with no current step: the busy bar shows the step count and the status text.
					reply.writeInt(0);
					reply.writeInt(50);
					reply.writeUTF("Сервер обрабатывает запрос");
					send(38, reply.bytes());
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						return;
					}
					send(66, new PageWriter("Статус").text("Запрос обработан.").link("На главную", PageWriter.send(2100, new byte[0])).bytes());
					break;
				}
				case 2122:
					reply.writeUTF("+375000000000");
					send(3, reply.bytes());
					notice("Звонок: +375000000000", 2000);
					break;
				case 2123:
					reply.writeUTF("http://localhost:" + server.getPort() + "/");
					reply.writeByte(0);
					send(1001, reply.bytes());
					break;
				case 2104:
					send(66, new PageWriter("Меню страницы").text("Левая клавиша открывает меню этой страницы.")
							.menu("Главная", PageWriter.send(2100, new byte[0]), "Форма", PageWriter.send(2102, new byte[0])).bytes());
					break;
				case 2105:
					send(66, new PageWriter("Меню и обновление").text(7, "Счётчик: " + counter)
							.button(8, "Меню у кнопки", PageWriter.send(2106, new byte[0]))
							.button(9, "Обновить счётчик", PageWriter.send(2114, new byte[0])).bytes());
					break;
				case 2106: {
					PageWriter.Packet menu = new PageWriter.Packet();
					menu.writeInt(8);
					menu.write(PageWriter.menuTree("Главная", PageWriter.send(2100, new byte[0]), "Форма", PageWriter.send(2102, new byte[0])));
					send(68, menu.bytes());
					break;
				}
				case 2114:
					counter++;
					send(67, new PageWriter("").text(7, "Счётчик: " + counter).component());
					break;
				case 2107:
					send(66, new PageWriter("Окна").button("Окно с кнопками", PageWriter.send(2108, new byte[0]))
							.button("Окно на время", PageWriter.send(2109, new byte[0]))
							.button("Карточка", PageWriter.send(2115, new byte[0])).bytes());
					break;
				case 2108: {
					PageWriter.Packet popup = new PageWriter.Packet();
					popup.writeUTF("Перейти на главную?");
					popup.writeUTF("Да");
					popup.writeUTF("Нет");
					popup.writeBytes(PageWriter.send(2100, new byte[0]));
					popup.writeInt(0);
					popup.writeByte(0);
					send(36, popup.bytes());
					break;
				}
				case 2109:
					notice("Это окно закроется само", 3000);
					break;
				case 2115: {
					PageWriter.Packet card = new PageWriter.Packet();
					card.writeUTF("Сервер");
					card.writeUTF("Карточка без картинки. Клавиша 5 закрывает её, другая - открывает главную.");
					card.writeUTF("");
					card.writeUTF("");
					card.writeByte(5);
					card.writeBytes(PageWriter.send(2100, new byte[0]));
					send(4, card.bytes());
					break;
				}
				case 2110:
					send(66, new PageWriter("Картинки").image(1, "http://standin.example/pic1.png", 64, 48, PageWriter.send(2100, new byte[0]))
							.image(2, "http://standin.example/pic2.png", 32, 32, null).bytes());
					break;
				case 2111:
					send(66, new PageWriter("Вкладка").flag(21).text("Эта страница открыта в новой вкладке.")
							.link("Главная", PageWriter.send(2100, new byte[0])).bytes());
					break;
				case 2112:
					send(66, new PageWriter("Раскладка")
							.section("Раздел", true, new PageWriter("").text("Текст в разделе").link("Главная", PageWriter.send(2100, new byte[0])))
							.spacer(100, 2, 0x888888)
							.grid(2, 2, new PageWriter("").iconButton("Форма", PageWriter.send(2102, new byte[0]))
									.iconButton("Окна", PageWriter.send(2107, new byte[0]))
									.iconButton("Текст", PageWriter.send(2101, new byte[0]))
									.iconButton("Меню", PageWriter.send(2104, new byte[0])))
							.bytes());
					break;
				case 5802: {
					String text = in.readUTF();
					log("5802: text \"" + text + "\"");
					send(66, new PageWriter("Ваш текст").text("Сервер получил: " + text).bytes());
					break;
				}
				case 703: {
					int callback = in.readInt();
					long free = in.readLong();
					log("703: callback " + callback + ", free memory " + free);
					notice("Свободно памяти: " + free / 1024 + " КБ", 3000);
					break;
				}
				case 16201: {
					in.readShort();
					String line = in.readUTF();
					server.keepLogLine(line);
					log("16201: " + (account != null ? account.id : "-") + ": " + line);
					break;
				}
				case 69: {
					int kind = in.readByte();
					String number = in.readUTF();
					if (account != null) {
						server.countSms(account.id, kind);
						log("69: " + (kind == 1 ? "invite" : "SMS") + " to " + number + " from " + account.id + ", reports " + java.util.Arrays.toString(server.smsReports(account.id)));
					}
					break;
				}
				case 5502: {
					int id = in.readInt();
					int size = in.readInt();
					in.readFully(new byte[size]);
					if (account != null) {
						server.keepUpload(account.id, id, size);
					}
					log("5502: upload " + id + ", " + size + " bytes");
					PageWriter.Packet done = new PageWriter.Packet();
					done.writeShort(5502);
					done.writeByte(0);
					send(70, done.bytes());
					break;
				}
				case 6201: {
					PageWriter files = new PageWriter("Мои файлы");
					List<int[]> list = account == null ? new ArrayList<>() : server.uploads(account.id);
					if (list.isEmpty()) {
						files.text("Загруженных файлов нет.");
					}
					for (int i = 0; i < list.size(); i++) {
						files.text("Файл " + (i + 1) + " (номер " + list.get(i)[0] + "): " + list.get(i)[1] + " байт");
					}
					send(66, files.bytes());
					break;
				}
				case 2117: {
					PageWriter.Packet ask = new PageWriter.Packet();
					ask.writeInt(0);
					send(7, ask.bytes());
					break;
				}
				case 2118: {
					byte[] wav = tone();
					PageWriter.Packet clip = new PageWriter.Packet();
					clip.writeShort(5);
					clip.writeInt(wav.length);
					clip.write(wav);
					send(21, clip.bytes());
					break;
				}
				case 2116: {
					PageWriter.Packet sms = new PageWriter.Packet();
					sms.writeUTF("5550001");
					sms.writeUTF("Тестовое SMS от портала");
					send(2, sms.bytes());
					break;
				}
				case 1701:
					send(66, new PageWriter("Забыли свои данные?").text("Введите свой ID, и мы напомним, на чьё имя он записан.")
							.field(1, "", "Ваш ID", 2).button("Напомнить", PageWriter.submit(1702)).bytes());
					break;
				case 1702: {
					String id = in.readUTF();
					Accounts.Account a = id.matches("\\d+") ? server.accounts.get(Integer.parseInt(id)) : null;
					send(66, new PageWriter("Забыли свои данные?").text(a == null ? "ID " + id + " не найден." : "ID " + id + " записан на имя: " + a.name).bytes());
					break;
				}
				case 1713:
					send(66, new PageWriter("Регистрация").text("ID (цифры):").field(1, "", "Новый ID", 2).text("Пароль:")
							.field(2, "", "Пароль", 65536).text("Имя:").field(3, "", "Имя", 0)
							.button("Зарегистрироваться", PageWriter.submit(1714)).bytes());
					break;
				case 1714:
					register(in.readUTF(), in.readUTF(), in.readUTF());
					break;
				default:
					log("packet " + type + " not handled");
			}
		}

		/** A popup (37) with the text that closes itself after the given time. */
		void notice(String text, long millis) throws IOException {
			PageWriter.Packet popup = new PageWriter.Packet();
			popup.writeUTF(text);
			popup.writeLong(millis);
			popup.writeInt(0);
			popup.writeByte(0);
			send(37, popup.bytes());
		}

		/** 77: int id, UTF password, byte, byte, short, int refId, long stamp, UTF address. */
		void login(DataInputStream in) throws IOException {
			int id = in.readInt();
			String password = in.readUTF();
			Accounts.Account a = server.accounts.check(id, password);
			if (a == null && id == 0) {
				a = server.accounts.create(Long.toString(System.nanoTime() % 1000000), "Гость", true);
			}
			PageWriter.Packet reply = new PageWriter.Packet();
			if (a == null) {
				log("77: login " + id + " refused");
				reply.writeByte(0);
				reply.writeUTF("Неверный ID или пароль");
			} else {
				log("77: " + a.id + " (" + a.name + ") logged in");
				account = a;
				reply.writeByte(1);
				reply.writeUTF(a.name);
				reply.writeInt(new java.util.Random().nextInt(Integer.MAX_VALUE));
				reply.writeInt(500);
				reply.writeUTF("Europe/Moscow");
				if (a.guest) {
					reply.writeInt(a.id);
					reply.writeUTF(a.password);
				}
			}
			send(77, reply.bytes());
		}

		void register(String id, String password, String name) throws IOException {
			String result;
			if (!id.matches("\\d{1,9}") || password.isEmpty() || name.isEmpty()) {
				result = "Заполните все поля; ID - только цифры.";
			} else if (server.accounts.get(Integer.parseInt(id)) != null) {
				result = "ID " + id + " уже занят.";
			} else {
				server.accounts.add(Integer.parseInt(id), password, name, false);
				log("registered " + id + " (" + name + ")");
				result = "Готово: ID " + id + " записан на имя " + name + ". Войдите с ним.";
			}
			send(66, new PageWriter("Регистрация").text(result).bytes());
		}

		/** 103: the user's roster, and the user is online from now on. */
		void roster(int service) throws IOException {
			if (service == 0 && account != null) {
				uin[0] = Integer.toString(account.id);
			} else if (service == 1 && pendingUin[1] != null) {
				uin[1] = pendingUin[1];
			}
			if (uin[service] == null) {
				return;
			}
			Messenger.Roster r = server.messenger.roster(service, uin[service]);
			PageWriter.Packet p = new PageWriter.Packet();
			p.writeByte(service);
			p.writeUTF("");
			synchronized (server.messenger) {
				p.writeShort(r.groups.size());
				for (Map.Entry<Integer, String> g : r.groups.entrySet()) {
					p.writeInt(g.getKey());
					p.writeUTF(g.getValue());
				}
				p.writeShort(r.nicks.size());
				for (Map.Entry<String, String> c : r.nicks.entrySet()) {
					p.writeUTF(c.getKey());
					p.writeUTF(c.getValue());
					p.writeByte(server.messenger.isOnline(service, c.getKey()) ? 1 : 0);
					p.writeInt(r.groupOf.get(c.getKey()));
				}
			}
			List<Messenger.Offline> kept = server.messenger.take(service, uin[service]);
			p.writeShort(kept.size());
			for (Messenger.Offline m : kept) {
				p.writeUTF(m.from);
				p.writeUTF(m.text);
				p.writeLong(m.time);
			}
			log("101: roster of " + uin[service] + " (service " + service + "), " + kept.size() + " kept messages");
			send(101, p.bytes());
			presence(service, uin[service], true);
		}

		/** Tells the online users who list this one that it came or went (105). */
		void presence(int service, String who, boolean on) {
			for (Session watcher : server.messenger.setOnline(service, who, on ? this : null)) {
				try {
					PageWriter.Packet p = new PageWriter.Packet();
					p.writeByte(service);
					p.writeUTF(who);
					p.writeByte(on ? 1 : 0);
					watcher.send(105, p.bytes());
				} catch (IOException e) {
					log("presence: " + e);
				}
			}
		}

		/** The contact and group requests, applied to the roster, with their replies. */
		void contactRequest(short type, DataInputStream in) throws IOException {
			int service = in.readByte();
			if (uin[service] == null) {
				return;
			}
			Messenger.Roster r = server.messenger.roster(service, uin[service]);
			PageWriter.Packet p = new PageWriter.Packet();
			p.writeByte(service);
			int replyType;
			synchronized (server.messenger) {
				switch (type) {
					case 105: {
						int group = in.readInt();
						String who = in.readUTF();
						r.groupOf.put(who, group);
						p.writeUTF("");
						p.writeUTF(who);
						p.writeInt(group);
						replyType = 109;
						break;
					}
					case 106: {
						String who = in.readUTF();
						r.nicks.remove(who);
						r.groupOf.remove(who);
						p.writeUTF("");
						p.writeUTF(who);
						replyType = 106;
						break;
					}
					case 107: {
						int status = in.readByte();
						p.writeUTF("");
						p.writeByte(status);
						replyType = 107;
						break;
					}
					case 108: {
						String who = in.readUTF();
						int group = in.readInt();
						Accounts.Account a = service == 0 && who.matches("\\d+") ? server.accounts.get(Integer.parseInt(who)) : null;
						String nick = a != null ? a.name : who;
						r.nicks.put(who, nick);
						r.groupOf.put(who, group);
						p.writeUTF("");
						p.writeInt(group);
						p.writeUTF(who);
						p.writeUTF(nick);
						p.writeByte(server.messenger.isOnline(service, who) ? 1 : 0);
						replyType = 108;
						break;
					}
					case 109: {
						String who = in.readUTF();
						String nick = in.readUTF();
						r.nicks.put(who, nick);
						p.writeUTF("");
						p.writeUTF(who);
						p.writeUTF(nick);
						replyType = 110;
						break;
					}
					case 111: {
						int group = in.readInt();
						int moveTo = in.readInt();
						r.groups.remove(group);
						for (String who : new ArrayList<>(r.groupOf.keySet())) {
							if (r.groupOf.get(who) == group) {
								if (moveTo < 0) {
									r.groupOf.remove(who);
									r.nicks.remove(who);
								} else {
									r.groupOf.put(who, moveTo);
								}
							}
						}
						p.writeUTF("");
						p.writeInt(group);
						p.writeInt(moveTo);
						replyType = 112;
						break;
					}
					default: {
						int group = in.readInt();
						String name = in.readUTF();
						r.groups.put(group, name);
						p.writeUTF("");
						p.writeInt(group);
						p.writeUTF(name);
						replyType = 117;
					}
				}
			}
			log(type + ": request of " + uin[service] + " -> " + replyType);
			send(replyType, p.bytes());
		}

		/** The portal home page of an account. */
		byte[] home(Accounts.Account a) {
			return new PageWriter("Belrivex").text("Здравствуйте, " + a.name + "!").text("Ваш ID: " + a.id)
					.link("Текст и ссылки", PageWriter.send(2101, new byte[0]))
					.link("Форма", PageWriter.send(2102, new byte[0]))
					.link("Меню страницы", PageWriter.send(2104, new byte[0]))
					.link("Меню и обновление", PageWriter.send(2105, new byte[0]))
					.link("Окна", PageWriter.send(2107, new byte[0]))
					.link("Картинки", PageWriter.send(2110, new byte[0]))
					.link("Новая вкладка", PageWriter.send(2111, new byte[0]))
					.link("Раскладка", PageWriter.send(2112, new byte[0]))
					.link("Элементы", PageWriter.send(2119, new byte[0]))
					.link("Команды", PageWriter.send(2120, new byte[0]))
					.link("Ввести текст", new byte[] {1, 0x02, 0x03})
					.link("Сообщить память", PageWriter.local(703, new byte[] {0, 0, 0, 7}))
					.link("Пейджер", PageWriter.local(80, new byte[] {0, 0, 0, 0}))
					.link("Пригласить друга", new byte[] {1, 0, 10})
					.link("Бесплатное SMS", new byte[] {1, 0, 12})
					.link("Прислать мне тестовое SMS", PageWriter.send(2116, new byte[0]))
					.link("Загрузить файл", new byte[] {1, 0, 94, 0})
					.link("Камера", new byte[] {1, 0, 5})
					.link("Снимки", new byte[] {1, 0, 6})
					.link("Диктофон", new byte[] {1, 0, 18})
					.link("Телефонная книга", new byte[] {1, 0x01, (byte) 0xF4})
					.link("Мои файлы", PageWriter.send(6201, new byte[] {0, 2}))
					.link("Попросить снимок", PageWriter.send(2117, new byte[0]))
					.link("Прислать звук", PageWriter.send(2118, new byte[0]))
					.link("Написать Тесту (1002)", PageWriter.local(160, new byte[] {0, 0, 0x03, (byte) 0xEA})).bytes();
		}
	}
}
