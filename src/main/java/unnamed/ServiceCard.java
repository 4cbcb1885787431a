package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import ru.belrivex.mobile.Belrivex;
import ru.belrivex.mobile.MainCanvas;

public final class ServiceCard implements KeyListener, CommandListener {
	public static String[] serviceNames = {
		Lang.getString(Lang.FIRST_SERVICE), Lang.getString(Lang.SECOND_SERVICE)
	};
	private static String[] networkNames = {
		"Belrivex", "ICQ"
	};
	public final static int serviceCount = serviceNames.length;
	public static int sequence;
	private static byte[] indexMap = new byte[serviceCount];
	private static byte currentService = 0;
	private static boolean hideOffline = Dialogs.readBoolean("Options", 20);
	private static boolean soundEnabled = Dialogs.readBoolean("Options", 16);
	private final static ServiceCard[] instances = new ServiceCard[serviceCount];
	private Connection session;
	private final byte serviceId;
	private int status = 0;
	private boolean online;
	private String userName;
	private String password;
	private byte myStatusFlag;
	private byte myStatusAlt;
	private static Image defaultIcon;
	private final short iconHeight;
	private final short iconWidth;
	private Image[] statusIcons;
	public static ImageStrip xStatusIcons;
	private final Image[] groupIcons;
	private Image messageIcon;
	private static final Image blankIcon = Image.createImage(16, 16);
	public Screen chatWindow;
	final ContactList2 history = new ContactList2(8, (byte) 0);
	private int historyIndex;
	public String lastText;
	public int unread = 0;

	static {
		new Vector();
		try {
			defaultIcon = Belrivex.theme.loadImage("icqmsg-icon.png");
		} catch (Exception ex) {
		}
		for (int i = 0; i < serviceCount; ++i) {
			indexMap[i] = (byte)i;
		}
	}
	
	public final void handleKey(int status) {
		this.status = status;
	}
	public final int getKey() {
		return this.serviceId;
	}
	public final int getStatus() {
		return this.status;
	}
	public static ServiceCard getInstance(byte subtype) {
		if (instances[subtype] == null) {
			try {
				instances[subtype] = new ServiceCard(subtype);
				MainCanvas.keyListeners.addElement(instances[subtype]);
			} catch (Exception exception) {
			}
		}
		return instances[subtype];
	}
	public static int getCount() {
		return instances.length;
	}
	public static byte getCurrentService() {
		return currentService;
	}
	public static ServiceCard getCurrent() {
		if (Belrivex.guestMode && currentService == 0) {
			currentService = 1;
			MainCanvas.addDialog("Внимание!", "Служба обмена мгновенными сообщениями Belrivex-Live доступна только зарегистрированным пользователям.");
		}
		return getInstance(currentService);
	}
	public static Connection getCurrentSession() {
		return getInstance(currentService).session;
	}
	public static synchronized void previousService() {
		byte subtype = currentService;
		if (currentService <= 0) {
			currentService = (byte)instances.length;
		}
		--currentService;
		if (subtype != currentService) {
			Page page;
			if ((page = getCurrent().buildContactMenu()) != null) {
				ListSession listSession = new ListSession(page);
				getInstance(ServiceCard.currentService).session = listSession;
				MainCanvas.switchScreen(2);
			}
		}
	}
	public static synchronized void nextService() {
		byte b = currentService;
		if (++currentService >= instances.length) {
			currentService = 0;
		}
		if (b != currentService) {
			Page page;
			if ((page = getCurrent().buildContactMenu()) != null) {
				ListSession listSession = new ListSession(page);
				getInstance(ServiceCard.currentService).session = listSession;
				MainCanvas.switchScreen(2);
			}
		}
	}
	public static synchronized void switchTo(int subtype) {
		setCurrentService(subtype);
		Page page;
		if ((page = getCurrent().buildContactMenu()) != null) {
			ListSession listSession = new ListSession(page);
			getInstance(ServiceCard.currentService).session = listSession;
		}
		MainCanvas.switchScreen(2);
	}
	public static synchronized void setCurrentService(int subtype) {
		if (subtype < 0 || subtype >= instances.length) {
			return;
		}
		if (Belrivex.guestMode) {
			if (subtype == 0) {
				subtype = 1;
			}
		}
		currentService = (byte)subtype;
	}
	public final void updateOnline() {
		online = currentService != 0 && getCurrentSession() == null;
	}
	public final void detachSession() {
		try {
			if (session != null) {
				session = ((ContactList3)session).asBaseScreen();
			}
		} catch (Exception ex) {
		}
	}
	public final ContactList3 getSession() {
		return session instanceof ContactList3 ? (ContactList3)session : null;
	}
	public final void reattachSession() {
		try {
			session = ((ContactList3)session).getParentScreen();
		} catch (Exception ex) {
		}
	}

	private ServiceCard(byte subtype) {
		serviceId = subtype;
		online = subtype != 0;
		myStatusFlag = subtype == 0 ? (byte)1 : 0;

		groupIcons = new Image[3];
		for (int i = 0; i < 3; ++i) {
			try {
				groupIcons[i] = Image.createImage(new StringBuffer().
						append("/comm/").append(networkNames[subtype]).
						append("/groups/").append(i).append(".png").toString());
			} catch (Exception ex) {
				if (subtype != 0) {
					groupIcons[i] = getInstance((byte)0).groupIcons[i];
				}
			}
		}

		int j = 0;
		Image[] loadedIcons = new Image[15];
		try {
			for (; j < 15; ++j) {
				loadedIcons[j] = Image.createImage(new StringBuffer().
						append("/comm/").append(networkNames[subtype]).append("/status/")
						.append(j).append(".png").toString());
			}
		} catch (Exception ex) {
		}
		if (j == 0) {
			if (subtype != 0) {
				statusIcons = getInstance((byte)0).statusIcons;
			}
		} else {
			statusIcons = new Image[j];
			System.arraycopy(loadedIcons, 0, statusIcons, 0, j);
		}
		if (xStatusIcons == null) {
			xStatusIcons = new ImageStrip(new StringBuffer().append("/comm/")
					.append(networkNames[1]).append("/xstatus/xstatuses.png").toString(), 16, 16);
		}
		try {
			messageIcon = Image.createImage(new StringBuffer().append("/comm/").
					append(networkNames[subtype]).append("/message.png").toString());
		} catch (Exception ex) {
			messageIcon = defaultIcon;
		}
		iconWidth = (short)statusIcons[0].getWidth();
		iconHeight = (short)statusIcons[0].getHeight();
	}
	final PacketBuilder createPacket(short cmd) {
		PacketBuilder pb = new PacketBuilder(cmd);
		pb.writeByte(serviceId);
	    return pb;
	}
	public final void sendLogin(String aUser, String aPass) {
		PacketBuilder pb = createPacket((short) 101);
		userName = aUser;
		password = aPass;
		pb.writeString(aUser);
		pb.writeString(aPass);
	    PacketSender.enqueue(pb);
	}

	public final void onLoginReply(DataInputStream dis) throws IOException {
		String str;
		if ((str = dis.readUTF()).equals("")) {
			if (serviceId != 0) {
				sendPing();
				myStatusFlag = 1;
			}
		} else {
			Screen.editing = false;
			if ((str.indexOf("Неправильный ") >= 0 ||
				 str.indexOf("Не правильный") >= 0) &&
				str.indexOf("пароль") >= 0)
			{
				Dialogs.writeRecord("Options", 13 + serviceId, "".getBytes());
				password = null;
			}
			MainCanvas.addDialog(Lang.getString(Lang.titleNotice), str, (byte) 1);
		}
	}
	public final void sendPing() {
		PacketSender.enqueue(createPacket((short) 103));
	}

	public final void connect(DataInputStream dis) {
		try {
			boolean flag;
			if (flag = Dialogs.readBoolean("Options", 17 + serviceId)) {
				session = new ChoiceMenu(this, dis);
			} else {
				session = new SectionList(this, dis);
			}
			online = false;
		} catch (Exception ex) {
			MainCanvas.addDialog(Lang.getString(Lang.errorTitle), new StringBuffer().
				append(Lang.getString(Lang.errorConnect)).append(
				getServiceName()).toString(), (byte) 1);
		}
		Screen.editing = false;
	}

	/**
	 * The server ended the session (125): the roster goes, and a service with its own account
	 * shows its login page again.
	 */
	public final void onLogout() {
		session = null;
		myStatusFlag = 0;
		unread = 0;
		online = serviceId != 0;
		Screen.repaintNeeded = true;
	}

	public final String getServiceName() {
		return serviceNames[serviceId];
	}
	public final void onIncoming(DataInputStream dis) throws IOException {
		String str = null;
		boolean flag;
		flag = dis.readByte() > 0;
		if (dis.available() > 0) {
			str = dis.readUTF();
		}
		myStatusFlag = 0;
		if (serviceId != 0) { // Повторный вход с сохранёнными данными
			if (flag && userName != null && password != null) {
				sendLogin(userName, password);
			} else {
				// The dead session goes, so the login page comes back.
				session = null;
				online = true;
			}
		}
		if (str != null) {
			MainCanvas.addDialog(Lang.getString(Lang.errorTitle), str, (byte) 1);
		}
	}
	public final void setStatusCode(byte aStatus) {
		PacketBuilder pb = createPacket((short) 107);
		new StringBuffer().append("Setting status ").append(
			aStatus).toString();
		pb.writeByte(aStatus);
	    PacketSender.enqueue(pb);
	}
	public final void setStatusWithText(byte code, String text) {
		PacketBuilder pb = createPacket((short) 107);
		new StringBuffer().append("Setting status ").append(
			code).append(" ").append(text).toString();
		pb.writeByte(code);
		pb.writeString(text);
	    PacketSender.enqueue(pb);
	}

	public final void onMyStatus(DataInputStream dis) throws IOException {
		if ("".equals(dis.readUTF())) {
			int status = dis.readByte();
			new StringBuffer().append("MyStatus: ").append(status).toString();
			if (status >= 0) {
				myStatusFlag = (byte)status;
			} else {
				myStatusAlt = (byte)-status;
			}
		} else {
			MainCanvas.addPopupText(new StringBuffer().append(Lang.getString(
				Lang.errorTitle)).append(" ").append(
				107).toString());
		}
	}

	public final void toggleSound() {
		boolean flag = !soundEnabled;
		soundEnabled = flag;
		Dialogs.writeBoolean("Options", 16, flag);
		if (soundEnabled && session != null)
		{
			((ContactList3)session).loadContacts();
		}
	}
	public static void setSound(boolean flag) {
		soundEnabled = flag;
		Dialogs.writeBoolean("Options", 16, soundEnabled);
	}
	public final void setHideOffline(boolean flag) {
		hideOffline = !flag;
		boolean value = flag;
		hideOffline = flag;
		Dialogs.writeBoolean("Options", 20, value);
		if (hideOffline && session != null)
		{
			((ContactList3)session).loadContacts();
		}
	}
	public final void addEntry(Contact4 aEntry) {
		history.addElement(aEntry);
	}
	public final void removeEntry(Contact4 entry) {
		int index;
		if ((index = history.indexOf(entry)) >= 0) {
			if (index <= historyIndex && index != 0) {
				--historyIndex;
			}
			history.removeElementAt(index);
		}
	}
	public final void navigate(boolean b) {
		Contact4 entry;
		int index;
		ServiceCard serviceCard = this;
		ContactList3 cl3;
		if ((cl3 = (ContactList3)serviceCard.session) != null && history.size() > 0) {
			entry = cl3.getCurrentItem();
			if ((index = history.indexOf(entry)) < 0) {
				index = 0;
			} else if (b) {
				if (index <= 0) {
					index = history.size();
				}
				--index;
			} else if (++index >= history.size()) {
				index = 0;
			}
			cl3.applyFilter(entry = (Contact4)history.elementAt(index));
		}
	}
	public final byte getServiceType() {
		return serviceId;
	}
	public final Image getStatusIcon(int index) {
		try {
			return statusIcons[index];
		} catch (Exception ex) {
			return blankIcon;
		}
	}
	public final short getIconWidth() {
		return iconWidth;
	}
	public final short getIconHeight() {
		return iconHeight;
	}
	public final Image getGroupIcon(int index) {
		return groupIcons[index];
	}
	public final Connection getConnection() {
		return session;
	}
	public static boolean isSoundEnabled() {
		return soundEnabled;
	}
	public static boolean isHideOffline() {
		return !hideOffline;
	}
	public final Image getMessageIcon() {
		return messageIcon;
	}
	public final int getMyStatus() {
		return myStatusFlag;
	}
	public final int getMyStatusAlt() {
		return myStatusAlt;
	}
	public final void openChat(Screen chat) {
		chat.parentScreen = MainCanvas.getCurrentScreen();
		MainCanvas.setCurrentScreen(chat);
		chatWindow = chat;
	}
	public final boolean hasUnread() {
		return unread > 0;
	}

	private Page buildContactMenu() {
		updateOnline();
		if (!online) {
			return null;
		}
		Page page = new Page(getServiceName(), (byte) 2, serviceId);
		String text = Dialogs.readString("Options", 11 + serviceId);
		String storedPassword = Dialogs.readString("Options", 13 + serviceId);
		if (text == null || text.equals("\u0000")) {
			text = "";
		}
		if (storedPassword == null || storedPassword.equals("\u0000")) {
			storedPassword = "";
		}
		page.selectedIndex = 1;
		page.addComponent(new TextItem(Lang.getString(Lang.labelUin)));
		page.addComponent(new FieldEditor(Lang.getString(Lang.fieldUin), text, 2));
		page.addComponent(new TextItem(Lang.getString(Lang.labelPassword)));
		page.addComponent(new FieldEditor(Lang.getString(Lang.fieldPassword), storedPassword, 0x10000));
		page.addComponent(new MenuCheckBox(Lang.getString(Lang.checkSavePassword), storedPassword != null));
		page.addComponent(new MenuSpacer(20, 3, -2));
		page.addComponent(new MenuCommand(Lang.getString(Lang.commandConnect), new byte[]{1, 0, 101}));
		page.root = ListScreen.createDefaultHint();
		if (text.length() > 0) {
			page.selectedIndex = 6;
		}
		return page;
	}
	public static String getDisplayName() {
		try {
			final ServiceCard current;
			if ((current = ServiceCard.getCurrent()).userName == null || current.userName.length() == 0) {
				return current.getServiceName();
			}
			return new StringBuffer().append(current.getServiceName()).append(" - ").append(current.userName).toString();
		} catch (Exception ex) {
			return Lang.getString(Lang.unknownName);
		}
	}

	public final boolean isOnline() {
		return online;
	}
	public final void setOnline() {
		online = true;
	}
	public static int nextIndex(int index) {
		int result;
		if ((result = index + ServiceCard.currentService - 1) > ServiceCard.serviceCount - 1) {
			result = 0;
		} else if (result < 0) {
			result = ServiceCard.serviceCount - 1;
		}
		return result;
	}
	public final void commandAction(final Command command, final Displayable displayable) {
		final TextBox box = (TextBox)displayable;
		final Contact2 contact = ((ContactList3)session).findContact(lastText);
		if (command == Commands.okCommand) { // Отправка сообщения
			String st;
			if ((st = box.getString()) != null && st.length() > 0 && st.trim().length() > 0) {
				st = st.replace('~', '-');
				final ServiceCard service;
				if ((service = contact.screen).myStatusFlag == 0) {
					MainCanvas.addDialog(Lang.getString(Lang.errorTitle),
						new StringBuffer().append(Lang.getString(Lang.msgSendPrefix)).
						append(contact.screen.getServiceName()).append(Lang.getString(Lang.msgSendSuffix)).toString(),
						(byte) 1);
				} else {
					contact.sendAliasUpdate(st);
				}
				st = SmileTable.replaceSmiles(st);
				final ChatMessage message = new ChatMessage(st, true, false, true, System.currentTimeMillis());
				contact.addMessage(message);
			}
		} else if (command == Commands.extraCommand) {
			MainCanvas.setCurrentScreen(new ChatEditor(box, MainCanvas.getCurrentScreen()));
		}
		Belrivex.display.setCurrent(MainCanvas.instance);
	}
}
