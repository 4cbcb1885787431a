package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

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
	public static int tabWidth;
	private static byte[] indexMap = new byte[serviceCount];
	private static byte currentService = 0;
	private static boolean refreshList = Dialogs.readBoolean("Options", 20);
	private static boolean hideOffline = Dialogs.readBoolean("Options", 16);
	private final static ServiceCard[] instances = new ServiceCard[serviceCount];
	private Connection session;
	private final byte serviceId;
	private int unreadLabelId = 0;
	private boolean needsLogin;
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
	final ContactList2 marked = new ContactList2(8, (byte) 0);
	private int markedIndex;
	public String chatUin;
	public int unread = 0;

	static {
		try {
			defaultIcon = Belrivex.theme.loadImage("icqmsg-icon.png");
		} catch (Exception ex) {
		}
		for (int i = 0; i < serviceCount; ++i) {
			indexMap[i] = (byte)i;
		}
	}
	
	public final void handleKey(int labelId) {
		this.unreadLabelId = labelId;
	}
	public final int getKey() {
		return this.serviceId;
	}
	public final int getUnreadLabelId() {
		return this.unreadLabelId;
	}
	public static ServiceCard getInstance(byte service) {
		if (instances[service] == null) {
			try {
				instances[service] = new ServiceCard(service);
				MainCanvas.keyListeners.addElement(instances[service]);
			} catch (Exception exception) {
			}
		}
		return instances[service];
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
		byte previous = currentService;
		if (currentService <= 0) {
			currentService = (byte)instances.length;
		}
		--currentService;
		if (previous != currentService) {
			Page page;
			if ((page = getCurrent().buildContactMenu()) != null) {
				getInstance(ServiceCard.currentService).session = new ListSession(page);
				MainCanvas.switchScreen(2);
			}
		}
	}
	public static synchronized void nextService() {
		byte previous = currentService;
		if (++currentService >= instances.length) {
			currentService = 0;
		}
		if (previous != currentService) {
			Page page;
			if ((page = getCurrent().buildContactMenu()) != null) {
				getInstance(ServiceCard.currentService).session = new ListSession(page);
				MainCanvas.switchScreen(2);
			}
		}
	}
	public static synchronized void switchTo(int service) {
		setCurrentService(service);
		Page page;
		if ((page = getCurrent().buildContactMenu()) != null) {
			getInstance(ServiceCard.currentService).session = new ListSession(page);
		}
		MainCanvas.switchScreen(2);
	}
	public static synchronized void setCurrentService(int service) {
		if (service < 0 || service >= instances.length) {
			return;
		}
		if (Belrivex.guestMode) {
			if (service == 0) {
				service = 1;
			}
		}
		currentService = (byte)service;
	}
	public final void updateNeedsLogin() {
		needsLogin = currentService != 0 && getCurrentSession() == null;
	}
	public final void toggleLayout() {
		try {
			if (session != null) {
				session = ((ContactList3)session).toggleLayout();
			}
		} catch (Exception ex) {
		}
	}
	public final ContactList3 getSession() {
		return session instanceof ContactList3 ? (ContactList3)session : null;
	}
	public final void toggleUnreadList() {
		try {
			session = ((ContactList3)session).toggleUnreadList();
		} catch (Exception ex) {
		}
	}

	private ServiceCard(byte service) {
		serviceId = service;
		needsLogin = service != 0;
		myStatusFlag = service == 0 ? (byte)1 : 0;

		groupIcons = new Image[3];
		for (int i = 0; i < 3; ++i) {
			try {
				groupIcons[i] = Image.createImage(new StringBuffer().
						append("/comm/").append(networkNames[service]).
						append("/groups/").append(i).append(".png").toString());
			} catch (Exception ex) {
				if (service != 0) {
					groupIcons[i] = getInstance((byte)0).groupIcons[i];
				}
			}
		}

		int j = 0;
		Image[] loadedIcons = new Image[15];
		try {
			for (; j < 15; ++j) {
				loadedIcons[j] = Image.createImage(new StringBuffer().
						append("/comm/").append(networkNames[service]).append("/status/")
						.append(j).append(".png").toString());
			}
		} catch (Exception ex) {
		}
		if (j == 0) {
			if (service != 0) {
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
					append(networkNames[service]).append("/message.png").toString());
		} catch (Exception ex) {
			messageIcon = defaultIcon;
		}
		iconWidth = (short)statusIcons[0].getWidth();
		iconHeight = (short)statusIcons[0].getHeight();
	}
	final PacketBuilder createPacket(short type) {
		PacketBuilder pb = new PacketBuilder(type);
		pb.writeByte(serviceId);
	    return pb;
	}
	public final void sendLogin(String user, String password) {
		PacketBuilder pb = createPacket((short) 101);
		userName = user;
		this.password = password;
		pb.writeString(user);
		pb.writeString(password);
	    PacketSender.enqueue(pb);
	}

	public final void onLoginReply(DataInputStream dis) throws IOException {
		String error;
		if ((error = dis.readUTF()).equals("")) {
			if (serviceId != 0) {
				sendPing();
				myStatusFlag = 1;
			}
		} else {
			Screen.busy = false;
			if ((error.indexOf("Неправильный ") >= 0 ||
				 error.indexOf("Не правильный") >= 0) &&
				error.indexOf("пароль") >= 0)
			{
				Dialogs.writeRecord("Options", 13 + serviceId, "".getBytes());
				password = null;
			}
			MainCanvas.addDialog(Lang.getString(Lang.titleNotice), error, (byte) 1);
		}
	}
	public final void sendPing() {
		PacketSender.enqueue(createPacket((short) 103));
	}

	public final void connect(DataInputStream dis) {
		try {
			if (Dialogs.readBoolean("Options", 17 + serviceId)) {
				session = new ChoiceMenu(this, dis);
			} else {
				session = new SectionList(this, dis);
			}
			needsLogin = false;
		} catch (Exception ex) {
			MainCanvas.addDialog(Lang.getString(Lang.errorTitle), new StringBuffer().
				append(Lang.getString(Lang.errorConnect)).append(
				getServiceName()).toString(), (byte) 1);
		}
		Screen.busy = false;
	}

	/**
	 * The server ended the session (125): the roster goes, and a service with its own account
	 * shows its login page again.
	 */
	public final void onLogout() {
		session = null;
		myStatusFlag = 0;
		unread = 0;
		needsLogin = serviceId != 0;
		Screen.repaintNeeded = true;
	}

	public final String getServiceName() {
		return serviceNames[serviceId];
	}
	public final void onIncoming(DataInputStream dis) throws IOException {
		String error = null;
		boolean relogin;
		relogin = dis.readByte() > 0;
		if (dis.available() > 0) {
			error = dis.readUTF();
		}
		myStatusFlag = 0;
		if (serviceId != 0) { // Повторный вход с сохранёнными данными
			if (relogin && userName != null && password != null) {
				sendLogin(userName, password);
			} else {
				// The dead session goes, so the login page comes back.
				session = null;
				needsLogin = true;
			}
		}
		if (error != null) {
			MainCanvas.addDialog(Lang.getString(Lang.errorTitle), error, (byte) 1);
		}
	}
	public final void setStatusCode(byte status) {
		PacketBuilder pb = createPacket((short) 107);
		pb.writeByte(status);
	    PacketSender.enqueue(pb);
	}
	public final void setStatusWithText(byte code, String text) {
		PacketBuilder pb = createPacket((short) 107);
		pb.writeByte(code);
		pb.writeString(text);
	    PacketSender.enqueue(pb);
	}

	public final void onMyStatus(DataInputStream dis) throws IOException {
		if ("".equals(dis.readUTF())) {
			int status = dis.readByte();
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

	public final void toggleHideOffline() {
		hideOffline = !hideOffline;
		Dialogs.writeBoolean("Options", 16, hideOffline);
		if (hideOffline && session != null)
		{
			((ContactList3)session).selectNearestShown();
		}
	}
	public static void setHideOffline(boolean flag) {
		hideOffline = flag;
		Dialogs.writeBoolean("Options", 16, hideOffline);
	}
	public final void setRefreshList(boolean flag) {
		refreshList = flag;
		Dialogs.writeBoolean("Options", 20, refreshList);
		if (refreshList && session != null)
		{
			((ContactList3)session).selectNearestShown();
		}
	}
	public final void mark(Contact4 entry) {
		marked.addElement(entry);
	}
	public final void unmark(Contact4 entry) {
		int index;
		if ((index = marked.indexOf(entry)) >= 0) {
			if (index <= markedIndex && index != 0) {
				--markedIndex;
			}
			marked.removeElementAt(index);
		}
	}
	public final void selectMarked(boolean previous) {
		Contact4 entry;
		int index;
		ContactList3 list;
		if ((list = (ContactList3)session) != null && marked.size() > 0) {
			entry = list.getCurrentItem();
			if ((index = marked.indexOf(entry)) < 0) {
				index = 0;
			} else if (previous) {
				if (index <= 0) {
					index = marked.size();
				}
				--index;
			} else if (++index >= marked.size()) {
				index = 0;
			}
			list.selectEntry((Contact4)marked.elementAt(index));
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
	public static boolean isHidingOffline() {
		return hideOffline;
	}
	public static boolean isRefreshingList() {
		return !refreshList;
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
		updateNeedsLogin();
		if (!needsLogin) {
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
		page.addComponent(new FieldEditor(Lang.getString(Lang.fieldUin), text, javax.microedition.lcdui.TextField.NUMERIC));
		page.addComponent(new TextItem(Lang.getString(Lang.labelPassword)));
		page.addComponent(new FieldEditor(Lang.getString(Lang.fieldPassword), storedPassword, javax.microedition.lcdui.TextField.PASSWORD));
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

	public final boolean needsLogin() {
		return needsLogin;
	}
	public final void setNeedsLogin() {
		needsLogin = true;
	}
	public static int serviceAtColumn(int column) {
		int result;
		if ((result = column + ServiceCard.currentService - 1) > ServiceCard.serviceCount - 1) {
			result = 0;
		} else if (result < 0) {
			result = ServiceCard.serviceCount - 1;
		}
		return result;
	}
	public final void commandAction(final Command command, final Displayable displayable) {
		final TextBox box = (TextBox)displayable;
		final Contact2 contact = ((ContactList3)session).findContact(chatUin);
		if (command == Commands.okCommand) { // Отправка сообщения
			String text;
			if ((text = box.getString()) != null && text.length() > 0 && text.trim().length() > 0) {
				text = text.replace('~', '-');
				if (contact.service.myStatusFlag == 0) {
					MainCanvas.addDialog(Lang.getString(Lang.errorTitle),
						new StringBuffer().append(Lang.getString(Lang.msgSendPrefix)).
						append(contact.service.getServiceName()).append(Lang.getString(Lang.msgSendSuffix)).toString(),
						(byte) 1);
				} else {
					contact.sendMessage(text);
				}
				text = SmileTable.replaceSmiles(text);
				contact.addMessage(new ChatMessage(text, true, false, true, System.currentTimeMillis()));
			}
		} else if (command == Commands.extraCommand) {
			MainCanvas.setCurrentScreen(new ChatEditor(box, MainCanvas.getCurrentScreen()));
		}
		Belrivex.display.setCurrent(MainCanvas.instance);
	}
}
