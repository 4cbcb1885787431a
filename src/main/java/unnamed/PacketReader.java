package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import ru.belrivex.mobile.Belrivex;
import ru.belrivex.mobile.MainCanvas;

public final class PacketReader implements Runnable, CommandListener {
    public static volatile boolean running = true;
    public static DataInputStream input;
    private static PacketReader instance = null;
    private static int progress = 0;
    private static int loadCounter = 0;
    private static short messageType = 0;
    private static String accountName;

    static {
        new Vector();
    }

    public PacketReader() {
        instance = this;
        Thread thread = new Thread(this);
        thread.start();
    }

    public static int getProgress() {
        return progress;
    }

    public static void closeInput() {
        if (input != null) {
            try {
                input.close();
                input = null;
            } catch (IOException ignored) {
            }
        }
    }

    public static short getMessageType() {
        return messageType;
    }

    public final void run() {
        while (running) {
            if (input != null && !PacketSender.needsReconnect) {
                int stamp = Config.connectionStamp;
                try {
                    // each message: type, payload length, compressed payload
                    messageType = input.readShort();
                    progress = 0;
                    int length = input.readInt();
                    if (length < 0) {
                        throw new IOException();
                    }
                    byte[] buffer = new byte[length];
                    int kb = buffer.length / 1024 == 0 ? 1 : buffer.length / 1024;
                    for (int pos = 0; pos < buffer.length; ) {
                        int size = 1024;
                        if (buffer.length - pos < 1024) {
                            size = buffer.length - pos;
                        }
                        int count = input.read(buffer, pos, size);
                        if (count < 0) {
                            throw new EOFException();
                        }
                        pos += count;
                        if (messageType != 100) {
                            progress = pos * 100 / buffer.length;
                            Screen.setBusyProgress(progress);
                            String info = new StringBuffer().append(pos / 1024).append("/").append(kb).append(Lang.getString(Lang.KB_UNIT)).toString();
                            Screen.setBusyText(info);
                            SplashScreen.setProgress(progress);
                            Screen.repaintNeeded = true;
                            Belrivex.canvas.repaint();
                        }
                    }
                    Screen.setBusyProgress(100);
                    if (buffer.length > 0) {
                        buffer = Compression.decompress(buffer);
                    }
                    dispatchMessage(messageType, buffer);
                    messageType = 0;
                } catch (EOFException eof) {
                    PageStack.refresh();
                    PacketSender.connected = false;
                    closeInput();
                } catch (Exception ex) {
                    PageStack.refresh();
                    ex.printStackTrace();
                    synchronized (PacketSender.connectionLock) {
                        // only flag the failure if the connection was not replaced meanwhile
                        if (stamp == Config.connectionStamp) {
                            PacketSender.needsReconnect = true;
                            PacketSender.connected = false;
                        }
                    }
                }
            }
            try {
                Thread.sleep(200L);
            } catch (InterruptedException ignored) {
            }
        }
        closeInput();
    }

    private static void handleHandshake(DataInputStream in) throws IOException {
        byte flag = in.readByte();
        accountName = in.readUTF();
        if (flag > 0) {
            Config.sessionId = in.readInt();
            Config.minPageDelay = in.readInt();
            try {
                Config.timeZoneId = in.readUTF();
                MainCanvas.instance.calendar.setTimeZone(TimeZone.getTimeZone(Config.timeZoneId));
            } catch (Exception ignored) {
            }
            if (Belrivex.guestMode) {
                Config.userId = in.readInt();
                Config.password = in.readUTF();
                Dialogs.writeInt("Options", 24, Config.userId);
                Dialogs.writeString("Options", 25, Config.password);
            }
            MainCanvas.vibrate();
            if (!Belrivex.loggedIn) {
                loadCounter = 0;
                MainCanvas.pageStack.clearPages();
                Belrivex.loggedIn = true;
                if (accountName != null) {
                    MainCanvas.setCurrentScreen(new SplashScreen(accountName));
                }
                SplashScreen.setProgress(1);
                PacketBuilder builder = new PacketBuilder((short) 78);
                if (Config.sendDeviceInfo) {
                    builder.write((byte) 1);
                    builder.write(Screen.screenWidth);
                    builder.write(Screen.screenHeight);
                    String prop = System.getProperty("microedition.platform");
                    builder.write(prop == null ? "" : prop);
                    prop = System.getProperty("device.model");
                    builder.write(prop == null ? "" : prop);
                    builder.write(Config.clientBuild);
                    builder.write(MobileUtils.getMediaCapabilities());
                    builder.write(MobileUtils.getAvailableApis());
                    builder.write(Initializer.getImsi());
                    builder.write(Initializer.getImei());
                    builder.write(Config.captureSupported ? (byte) 1 : (byte) 0);
                    builder.write(MainCanvas.instance.hasPointerEvents() ? (byte) 1 : (byte) 0);
                } else {
                    builder.write((byte) 0);
                }
                builder.write(Config.imageIdOffset);
                builder.write(Config.installId);
                Runtime runtime = Runtime.getRuntime();
                builder.write(runtime.totalMemory());
                builder.write(runtime.freeMemory());
                builder.write(25);
                int[] ids = Initializer.getParsedValues();
                for (int i = 0; i < ids.length; i++) {
                    builder.write(ids[i]);
                }
                PacketSender.enqueue(builder);
            } else {
                PageStack.refresh();
            }
        } else {
            Belrivex.loggedIn = false;
            Config.userId = 0;
            Config.password = "";
            MainCanvas.addDialog(Lang.getString(Lang.errorTitle), accountName, (byte) 1);
            MainCanvas.playSound(2);
            Screen.busy = false;
            showOptionsForm();
        }
    }

    private static void dispatchMessage(int type, byte[] data) {
        if (type == 100) {
            switch (data[0]) {
                case 1:
                    Initializer.forceRefresh = true;
                case 0:
                default:
            }
        } else {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream di = new DataInputStream(bais);
                switch (type) {
                    case 2:
                        new SmsSender(di.readUTF(), di.readUTF(), true);
                        break;
                    case 3:
                        Belrivex.instance.platformRequest(new StringBuffer().append("tel:").append(di.readUTF()).toString());
                        break;
                    case 4: {
                        if (MainCanvas.pageStack.popupMenu != null) {
                            MainCanvas.pageStack.popupMenu.expanded = false;
                        }
                        String sender = di.readUTF();
                        String text = di.readUTF();
                        String header = di.readUTF();
                        String footer = di.readUTF();
                        if (footer.equals("")) {
                            footer = null;
                        }
                        byte flags = di.readByte();
                        byte[] icon = readOptionalBytes(di);
                        new MediaItem(sender, text, flags, icon, header, footer);
                        Screen.busy = false;
                        MainCanvas.playSound(2);
                        break;
                    }
                    case 7: {
                        byte[] image;
                        int loadId = di.readInt();
                        if ((image = CameraCanvas.getSnapshot(loadId - Config.imageIdOffset)) != null && image.length > 0) {
                            Screen.repaintNeeded = true;
                            MobileUtils.sleepQuietly(100L);
                            PacketBuilder ub = new PacketBuilder((short) 5502);
                            ub.write(loadId);
                            ub.write(image.length);
                            ub.write(image);
                            PacketSender.enqueue(ub);
                            Screen.busy = true;
                        }
                        break;
                    }
                    case 21: {
                        short id = di.readShort();
                        byte[] buffer = new byte[readLength(di)];
                        di.read(buffer);
                        if (buffer.length > 0) {
                            Screen.busy = false;
                            Belrivex.recorder.playBytes(buffer, id);
                        }
                        break;
                    }
                    case 36: {
                        String text = di.readUTF();
                        String leftText = di.readUTF();
                        String rightText = di.readUTF();
                        byte[] leftCommand = Message.readBytes(di);
                        byte[] rightCommand = Message.readBytes(di);
                        MainCanvas.addPopup(new Popup(text, leftText, rightText, leftCommand, rightCommand));
                        try {
                            switch (di.readByte()) {
                                case 1:
                                    MainCanvas.pageStack.popPage(false);
                                    break;
                                case 2:
                                    MainCanvas.pageStack.goHome();
                                    break;
                                case 3:
                                    MainCanvas.pageStack.popPage(true);
                                    break;
                                default:
                            }
                        } catch (Exception ignored) {
                        }
                        PageStack.refresh();
                        break;
                    }
                    case 37: {
                        String text = di.readUTF();
                        long timeout = di.readLong();
                        int alignment = di.readInt();
                        MainCanvas.addPopup(new Popup(text, timeout, alignment));
                        try {
                            switch (di.readByte()) {
                                case 1:
                                    MainCanvas.pageStack.popPage(false);
                                    break;
                                case 2:
                                    MainCanvas.pageStack.goHome();
                                    break;
                                case 3:
                                    MainCanvas.pageStack.popPage(true);
                                    break;
                                default:
                            }
                        } catch (Exception ignored) {
                        }
                        PageStack.refresh();
                        break;
                    }
                    case 38: {
                        int listenerId = di.readInt();
                        int value = di.readInt();
                        String text = di.readUTF();
                        if (listenerId <= 0) {
                            Screen.setBusyProgress(value);
                            Screen.setBusyText(text);
                        } else {
                            MainCanvas.dispatchToListener(listenerId, value);
                        }
                        break;
                    }
                    case 66: {
                        int step = 0;
                        try {
                            long start = System.currentTimeMillis();
                            Page page1 = new Page(null);
                            step = 1;
                            page1.parse(di);
                            step = 2;
                            MainCanvas.pageStack.clearPanel();
                            step = 3;
                            long elapsed = System.currentTimeMillis() - start;
                            if (SplashScreen.getProgress() > 0 && elapsed < (long) Config.minPageDelay) {
                                MobileUtils.sleepQuietly((long) Config.minPageDelay - elapsed);
                            }
                            step = 4;
                            MainCanvas.pageStack.addWebPage(page1);
                            if (page1.root != null) {
                                MainCanvas.pageStack.setMenu(page1.root);
                            }
                            step = 5;
                            if (SplashScreen.getProgress() > 0) {
                                SplashScreen.setProgress(0);
                            }
                            if (page1.logging) {
                                Dialogs.writeRecord("Book", 1, data);
                                Dialogs.writeInt("Book", 2, 0);
                            }
                            step = 6;
                            if (!Belrivex.guestMode && loadCounter == 0 && Belrivex.loggedIn) {
                                ServiceCard.getInstance((byte) 0).sendPing();
                            }
                            step = 7;
                            ++loadCounter;
                        } catch (Exception exc) {
                            exc.printStackTrace();
                            Screen.reset();
                            MainCanvas.dialogs.addElement(
                                    new MediaItem(
                                            Lang.getString(Lang.PAGE_ERROR),
                                            new StringBuffer()
                                                    .append(step)
                                                    .append("\n")
                                                    .append(exc.toString())
                                                    .toString(),
                                            (byte) 1
                                    )
                            );
                            MainCanvas.playSound(2);
                        }
                        break;
                    }
                    case 67: {
                        Message changed = Page.parseComponent(di, null);
                        if (changed != null) {
                            MainCanvas.pageStack.setHandler(changed);
                        }
                        PageStack.refresh();
                        Belrivex.images.requestFlush();
                        break;
                    }
                    case 68: {
                        int sIndex = di.readInt();
                        MenuItem sMenu = new MenuItem("popup");
                        sMenu.loadChildren(di);
                        sMenu.targetId = sIndex;
                        sMenu.hasIcon = true;
                        MainCanvas.pageStack.getCurPage().showMenu(sMenu);
                        PageStack.refresh();
                        break;
                    }
                    case 70: {
                        short replyType = di.readShort();
                        if (replyType == 5502) {
                            if (MainCanvas.dialogs.size() == 1) {
                                MainCanvas.dialogs.removeElementAt(0);
                            }
                            MainCanvas.addPopupText(Lang.getString(Lang.UPLOAD_DONE));
                        }
                        switch (di.readByte()) {
                            case 1:
                                MainCanvas.pageStack.popPage(false);
                                break;
                            case 2:
                                MainCanvas.pageStack.goHome();
                                break;
                            case 3:
                                MainCanvas.pageStack.popPage(true);
                                break;
                            default:
                        }
                        PageStack.refresh();
                        break;
                    }
                    case 71: {
                        short code = 0;
                        try {
                            code = di.readShort();
                        } catch (Exception ignored) {
                        }
                        MainCanvas.addPopupText(new StringBuffer().append(Lang.getString(Lang.ERROR_CODE)).append(code).toString());
                        PageStack.refresh();
                        break;
                    }
                    case 72: {
                        short count = di.readShort();
                        for (int i = 0; i < count; i++) {
                            if (di.readInt() == 0) {
                                Belrivex.theme.deleteStore();
                            }
                        }
                        break;
                    }
                    case 77:
                        handleHandshake(di);
                        break;
                    case 400: {
                        short count = di.readShort();
                        for (int i = 0; i < count; i++) {
                            ImageCache.onImageLoaded(di.readInt(), readByteArray(di));
                            MobileUtils.sleepQuietly(10L);
                        }
                        if (MainCanvas.pageStack.getCurPage() != null) {
                            MainCanvas.pageStack.getCurPage().relayout();
                        }
                        PageStack.refresh();
                        break;
                    }
                    case 401: {
                        int step = 0;
                        try {
                            int fileCount = di.readShort();
                            MainMenu2.statusText = Lang.getString(Lang.loadingResourcesMsg);
                            progress = 0;
                            step = -1;
                            Belrivex.theme.createStore(fileCount * 30);
                            step = -2;
                            for (int i = 0; i < fileCount; i++) {
                                int hash = di.readInt();
                                if ("lang.txt".hashCode() == hash) {
                                    int len = readLength(di);
                                    if (len > 0) {
                                        byte[] langData = new byte[len];
                                        di.read(langData);
                                        Lang.saveLang(langData);
                                        ServiceCard.serviceNames = new String[]{Lang.getString(Lang.FIRST_SERVICE), Lang.getString(Lang.SECOND_SERVICE)};
                                    }
                                } else if ("schemes.txt".hashCode() == hash) {
                                    int len = readLength(di);
                                    if (len > 0) {
                                        byte[] schemeData = new byte[len];
                                        di.read(schemeData);
                                        ColorSchemes.saveSchemes(schemeData);
                                    }
                                    ColorSchemes.loadSchemes();
                                    MainCanvas.loadImages();
                                } else {
                                    byte[] resImage = readByteArray(di);
                                    Belrivex.theme.putEntry(hash, resImage, 0L, 1, false);
                                    progress = i * 100 / fileCount;
                                    if (progress > 100) {
                                        progress = 100;
                                    }
                                    Screen.repaintNeeded = true;
                                    MobileUtils.sleepQuietly(10L);
                                }
                                step = i;
                            }
                        } catch (Exception ex) {
                            MainCanvas.addPopup(new Popup(new StringBuffer().append("Ошибка получения файлов\nшаг ").append(step).toString(), 10000));
                        }
                        progress = 100;
                        Belrivex.theme.saveTable();
                        Belrivex.optionsStamp = System.currentTimeMillis();
                        Dialogs.writeLong("Options", 6, Belrivex.optionsStamp);
                        PageStack.refresh();
                        // The first run's download is stored: the splash and then the login form.
                        if (MainCanvas.getCurrentScreen() instanceof MainMenu2) {
                            new Thread(new Runnable() {
                                public void run() {
                                    MainMenu2.preload();
                                }
                            }).start();
                        }
                        break;
                    }
                    case 1001: {
                        PageStack.refresh();
                        String base = di.readUTF();
                        if (base.length() > 0) {
                            try {
                                boolean success = Belrivex.instance.platformRequest(base);
                                if (success || di.readByte() == 1) {
                                    Belrivex.instance.shutdown();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        break;
                    }
                    default: {
                        PageStack.refresh();
                        ServiceCard service = ServiceCard.getInstance(di.readByte());
                        if (service != null) {
                            switch (type) {
                                case 101:
                                    service.connect(di);
                                    break;
                                case 103:
                                    service.onIncoming(di);
                                    break;
                                case 107:
                                    service.onMyStatus(di);
                                    break;
                                case 113:
                                    service.onLoginReply(di);
                                    break;
                                case 119:
                                    break;
                                default:
                                    ContactList3 list = (ContactList3) service.getConnection();
                                    if (list != null) {
                                        switch (type) {
                                            case 104:
                                                list.readContactRemoveByName(di);
                                                break;
                                            case 105:
                                                list.readContactStatus(di);
                                                break;
                                            case 106:
                                                list.readContactRemove(di);
                                                break;
                                            case 108:
                                                list.readContactAdd(di);
                                                break;
                                            case 109:
                                                list.readContactGroupChange(di);
                                                break;
                                            case 110:
                                                list.readContactRename(di);
                                                break;
                                            case 111:
                                                list.readGroupAdd(di);
                                                break;
                                            case 112:
                                                list.readGroupRemove(di);
                                                break;
                                            case 117:
                                                list.readGroupName(di);
                                                break;
                                            case 125:
                                                service.onLogout();
                                                break;
                                            case 151:
                                                list.readMessages(di, false);
                                                break;
                                            case 152:
                                                list.readContactNick(di);
                                                break;
                                            case 171:
                                                list.readMessages(di, true);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    PageStack.refresh();
                                    break;
                            }
                        }
                        break;
                    }
                }
            } catch (IOException io) {
                io.printStackTrace();
            }
        }
    }

    public static void handlePacket(byte[] input) {
        ByteArrayInputStream bais = new ByteArrayInputStream(input);
        DataInputStream dis = new DataInputStream(bais);
        try {
            byte protoFlag = dis.readByte();
            byte[] payload = new byte[input.length - 1];
            dis.readFully(payload);

            if (protoFlag == 0) {
                PacketSender.enqueue(new PacketBuilder(payload));
                Screen.busy = true;
            } else {
                handleCommand(payload);
            }
            Screen.repaintNeeded = true;
        } catch (Exception ignored) {
        }
    }

    private static void handleCommand(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dataInputStream = new DataInputStream(bais);
        short cmd = dataInputStream.readShort();
        System.out.println(new StringBuffer().append("OUT: ").append(cmd).toString());
        switch (cmd) {
            case 2: {
                dataInputStream.readInt();
                String message = dataInputStream.readUTF();
                String link = dataInputStream.readUTF();
                new SmsSender(message, link, true);
                Screen.busy = false;
                break;
            }
            case 3: {
                dataInputStream.readInt();
                String phone = dataInputStream.readUTF();
                Belrivex.instance.platformRequest(new StringBuffer().append("tel:").append(phone).toString());
                break;
            }
            case 5:
                new CameraCanvas();
                break;
            case 6:
                MainCanvas.pageStack.addWebPage(CameraCanvas.buildSnapshotBundle());
                break;
            case 8: {
                MainCanvas.switchScreen(1);
                PageStack stack = MainCanvas.pageStack;
                if (stack.stacks.size() > 1) {
                    stack.currentIndex = 1;
                } else {
                    stack.currentIndex = 0;
                }
                break;
            }
            case 9: {
                int page = dataInputStream.readInt();
                int mIndex = dataInputStream.readInt();
                int mVal = dataInputStream.readInt();
                byte sign = dataInputStream.readByte();
                int cmdId = dataInputStream.readInt();
                int menuId = dataInputStream.readInt();
                PacketBuilder pb = new PacketBuilder((short) 5501);
                pb.write(page);
                pb.write(mIndex);
                pb.write(mVal);
                pb.write(sign);
                pb.write(cmdId);
                pb.write(menuId);
                PacketSender.enqueue(pb);
                break;
            }
            case 10:
                if (Config.userId < 0) {
                    MainCanvas.addDialog(Lang.getString(Lang.guestLogin), Lang.getString(Lang.LOGIN_REQUIRED));
                } else {
                    showSimpleForm();
                }
                break;
            case 11: {
                Page curPage = MainCanvas.pageStack.getCurPage();
                Message editor = (Message) curPage.components.elementAt(2);
                String num = editor.getLabel();
                if (num == null || !MobileUtils.isNumber(num)) {
                    break;
                }
                new SmsSender(num, "10000", Lang.getString(Lang.SMS_NOTICE));
                PacketBuilder sb = new PacketBuilder((short) 69);
                sb.write((byte) 1);
                sb.write(num);
                PacketSender.enqueue(sb);
                break;
            }
            case 12:
                if (Config.userId < 0) {
                    MainCanvas.addDialog(Lang.getString(Lang.guestLogin), Lang.getString(Lang.LOGIN_REQUIRED));
                } else {
                    showExtendedForm();
                }
                break;
            case 13: {
                Page curPage = MainCanvas.pageStack.getCurPage();
                String recipient = ((Message) curPage.components.elementAt(2)).getLabel();
                String message = ((Message) curPage.components.elementAt(4)).getLabel();
                if (recipient == null || !MobileUtils.isNumber(recipient)) {
                    return;
                }
                new SmsSender(recipient, message);
                PacketBuilder packetBuilder = new PacketBuilder((short) 69);
                packetBuilder.write((byte) 0);
                packetBuilder.write(recipient);
                PacketSender.enqueue(packetBuilder);
                break;
            }
            case 14: {
                Page page = MainCanvas.pageStack.getCurPage();
                EditField time = (EditField) page.getMessage(1);
                Belrivex.recorder.startRecord(time.getLine(time.getCursorLine()), 300000L);
                Page page1 = Belrivex.recorder.buildMenu(true);
                MainCanvas.pageStack.addWebPage(page1);
                break;
            }
            case 15: {
                Belrivex.recorder.stopRecord();
                Page page = Belrivex.recorder.buildMenu(true);
                MainCanvas.pageStack.addWebPage(page);
                break;
            }
            case 16: {
                int page = dataInputStream.readInt();
                Belrivex.recorder.playClip(page);
                Page page1 = Belrivex.recorder.buildMenu(true);
                MainCanvas.pageStack.addWebPage(page1);
                break;
            }
            case 17: {
                Belrivex.recorder.stopPlayback();
                Page page = Belrivex.recorder.buildMenu(true);
                MainCanvas.pageStack.addWebPage(page);
                break;
            }
            case 18: {
                Page page = Belrivex.recorder.buildMenu(false);
                page.enabled = true;
                MainCanvas.pageStack.addWebPage(page);
                break;
            }
            case 19: {
                Page page = Belrivex.recorder.buildMenu(true);
                MainCanvas.pageStack.addWebPage(page);
                break;
            }
            case 20: {
                int index = dataInputStream.readInt();
                byte[] rawData = Belrivex.recorder.getClip(index);
                if (rawData != null && rawData.length > 0) {
                    Screen.repaintNeeded = true;
                    MobileUtils.sleepQuietly(100L);
                    PacketBuilder packetBuilder = new PacketBuilder((short) 5502);
                    packetBuilder.write(index);
                    packetBuilder.write(rawData.length);
                    packetBuilder.write(rawData);
                    PacketSender.enqueue(packetBuilder);
                    Screen.busy = true;
                }
                break;
            }
            case 22: {
                int start = dataInputStream.readInt();
                int duration = dataInputStream.readInt();
                MenuItem clip = AudioRecorder.createClipItem(start, duration);
                MainCanvas.pageStack.getCurPage().showMenu(clip);
                PageStack.refresh();
                break;
            }
            case 23: {
                Belrivex.recorder.removeClip(dataInputStream.readInt());
                Page page = Belrivex.recorder.buildMenu(true);
                MainCanvas.pageStack.addWebPage(page);
                break;
            }
            case 30:
                MainCanvas.popScreen();
                break;
            case 35: {
                Page page = new Page(Lang.getString(Lang.ABOUT_TITLE));
                page.addComponent(new TextItem(Lang.getString(Lang.ABOUT_TEXT)));
                MainCanvas.pageStack.addWebPage(page);
                break;
            }
            case 36: {
                String title = dataInputStream.readUTF();
                String subTitle = dataInputStream.readUTF();
                String text = dataInputStream.readUTF();
                byte[] icon = Message.readBytes(dataInputStream);
                byte[] raw = Message.readBytes(dataInputStream);
                MainCanvas.addPopup(new Popup(title, subTitle, text, icon, raw));
                try {
                    switch (dataInputStream.readByte()) {
                        case 1:
                            MainCanvas.pageStack.popPage(false);
                            break;
                        case 2:
                            MainCanvas.pageStack.goHome();
                            break;
                        case 3:
                            MainCanvas.pageStack.popPage(true);
                            break;
                        default:
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 40: {
                MainCanvas.setCurrentScreen(new OptionsScreen());
                Page page = MainCanvas.pageStack.getCurPage();
                EditField fontSize = (EditField) page.getMessage(1);
                switch (fontSize.getCursorLine()) {
                    case 0:
                        MainCanvas.setFontSizeIndex((short) 0);
                        break;
                    case 1:
                        MainCanvas.setFontSizeIndex((short) 3);
                        break;
                    case 2:
                        MainCanvas.setFontSizeIndex((short) 6);
                        break;
                    default:
                }
                Dialogs.writeShort("Options", 4, MainCanvas.getFontSizeIndex());
                MenuCheckBox lightingCheckBox = (MenuCheckBox) page.getMessage(2);
                Bootstrap.lightingEnabled = lightingCheckBox.checked && System.getProperty("microedition.platform").indexOf("SAGEM") < 0;
                Dialogs.writeBoolean("Options", 5, Bootstrap.lightingEnabled);
                if (Bootstrap.lightingEnabled) {
                    String brightness = page.getMessage(3).getLabel();
                    Bootstrap.setBrightness(Integer.parseInt(brightness.substring(0, brightness.length() - 1)));
                }
                EditField captureFormatField = (EditField) page.getMessage(4);
                String captureFormat = captureFormatField.getLabel();
                if (captureFormat == null) {
                    captureFormat = "";
                }
                Dialogs.writeString("Options", 21, captureFormat);
                MenuCheckBox soundCheckBox = (MenuCheckBox) page.getMessage(5);
                Config.soundEnabled = soundCheckBox.checked;
                Dialogs.writeBoolean("Options", 9, Config.soundEnabled);
                MenuCheckBox vibrationCheckBox = (MenuCheckBox) page.getMessage(6);
                Config.vibrationEnabled = vibrationCheckBox.checked;
                Dialogs.writeBoolean("Options", 10, Config.vibrationEnabled);
                MenuCheckBox rememberPasswordCheckBox = (MenuCheckBox) page.getMessage(7);
                Dialogs.writeBoolean("Options", 27, !rememberPasswordCheckBox.checked);
                ServiceCard card = ServiceCard.getCurrent();
                if (card != null) {
                    MenuCheckBox hideOfflineCheckBox = (MenuCheckBox) page.getMessage(8);
                    ServiceCard.setHideOffline(hideOfflineCheckBox.checked);
                    card.setRefreshList(!((MenuCheckBox) page.getMessage(9)).checked);
                    MenuCheckBox flatListCheckBox = (MenuCheckBox) page.getMessage(10);

                    ContactList3 contactList = card.getSession();
                    if (contactList != null && (contactList.isGrouped() && flatListCheckBox.checked || !contactList.isGrouped() && !flatListCheckBox.checked)) {
                        card.toggleLayout();
                    }
                }
                EditField scrollSpeedEditor = (EditField) page.getMessage(11);
                int index = scrollSpeedEditor.getCursorLine();
                Config.scrollSpeed = Config.scrollSpeeds[index];
                Dialogs.writeInt("Options", 23, index);
                MenuCheckBox hintsCheckBox = (MenuCheckBox) page.getMessage(12);
                Config.showHints = hintsCheckBox.checked;
                Dialogs.writeBoolean("Options", 26, Config.showHints);
                MainCanvas.loadImages();
                MainCanvas.pageStack.stacks.removeElementAt(MainCanvas.pageStack.currentIndex);
                for (int i = 0; i < MainCanvas.pageStack.stacks.size(); i++) {
                    Vector vector = (Vector) MainCanvas.pageStack.stacks.elementAt(i);
                    for (int j = 0; j < vector.size(); j++) {
                        Page curPage = (Page) vector.elementAt(j);
                        curPage.prepared = false;
                        curPage.scrollY = 0;
                        curPage.prepare();
                    }
                }
                MainCanvas.addPopupText(Lang.getString(Lang.OPTIONS_SAVED));
                MainCanvas.refreshAll();
                break;
            }
            case 41:
                ImageCache.reset();
                MainCanvas.addPopupText(Lang.getString(Lang.CACHE_CLEARED));
                break;
            case 51:
                if (PageStack.sharedPage == null) {
                    byte[] firstPage = Dialogs.readRecord("Book", 1);
                    if (firstPage != null && firstPage.length > 1) {
                        Page page = new Page(null);
                        ByteArrayInputStream pageStream = new ByteArrayInputStream(firstPage);
                        DataInputStream dataInput = new DataInputStream(pageStream);
                        try {
                            page.parse(dataInput);
                            page.prepare();
                            page.scrollY = Dialogs.readInt("Book", 2);
                            PageStack.sharedPage = page;
                            MainCanvas.pageStack.addWebPage(PageStack.sharedPage);
                        } catch (Exception ignored) {
                        }
                    } else {
                        Page page = new Page(Lang.getString(Lang.BOOK_TITLE));
                        page.visible = false;
                        page.addComponent(new TextItem(Lang.getString(Lang.BOOK_EMPTY)));
                        MainCanvas.pageStack.addWebPage(page);
                    }
                } else {
                    MainCanvas.pageStack.addWebPage(PageStack.sharedPage);
                }
                break;
            case 52:
                try {
                    showGeneralSettings();
                } catch (Exception ex) {
                    Logger.log(new StringBuffer().append(ex.getMessage()).append("\n").append(ex.toString()).toString());
                    MainCanvas.addDialog(ex.getMessage(), ex.toString(), (byte) 1);
                }
                break;
            case 53:
                MainCanvas.shutdownRequested = true;
                break;
            case 54:
                Belrivex.pauseAll();
                break;
            case 76: {
                dataInputStream.readInt();
                byte paramByte = dataInputStream.readByte();
                switch (paramByte) {
                    case 1:
                        MainCanvas.pageStack.popPage(false);
                        break;
                    case 2:
                        MainCanvas.pageStack.goHome();
                        break;
                    case 3:
                        MainCanvas.pageStack.popPage(true);
                        break;
                    default:
                }
                break;
            }
            case 79:
                showOptionsForm();
                break;
            case 80: {
                dataInputStream.readInt();
                int serviceId = dataInputStream.readInt();
                ServiceCard.switchTo(serviceId);
                break;
            }
            case 94:
                dataInputStream.readByte();
                try {
                    if (dataInputStream.available() > 0) {
                        dataInputStream.readUTF();
                    }
                } catch (Exception ignored) {
                }

                MainCanvas.setCurrentScreen(new MainMenu((byte) 1));
                MainCanvas.addPopupText(Lang.getString(Lang.UPDATE_NOTICE));
                break;
            case 95: {
                int storedId = Dialogs.readInt("Options", 24);
                Config.userId = storedId != -1 ? storedId : 0;
                Config.password = storedId != -1 ? Dialogs.readString("Options", 25) : "";
                Belrivex.guestMode = true;
                PacketBuilder sPacket = new PacketBuilder((short) 77);
                sPacket.write(Config.userId);
                sPacket.write(Config.password);
                sPacket.write((byte) 3);
                sPacket.write((byte) 3);
                sPacket.write(Belrivex.bufferSize);
                sPacket.write(Belrivex.refId);
                sPacket.write(Belrivex.optionsStamp);
                sPacket.write(PacketSender.getLocalAddress());
                PacketSender.enqueue(sPacket);
                Screen.busy = true;
                break;
            }
            case 96: {
                Page page = new Page("");
                page.visible = false;
                page.addComponent(new TextItem(Lang.getString(Lang.NOTICE_TEXT)));
                MainCanvas.pageStack.addWebPage(page);
                break;
            }
            case 97: {
                int splashHash = "splash.png".hashCode();
                Page splashPage = new Page(Lang.getString(Lang.SPLASH_TITLE));
                splashPage.visible = false;
                if (Belrivex.theme.containsEntry(splashHash)) {
                    splashPage.title = Lang.getString(Lang.LOGIN_LABEL);
                    splashPage.extraData = new byte[]{1, 0, 79};
                    splashPage.caption = "";
                    splashPage.rawData = new byte[]{1, 0, 100};
                } else {
                    splashPage.title = Lang.getString(Lang.exitLabel);
                    splashPage.extraData = new byte[]{1, 0, 53};
                    splashPage.caption = "";
                    splashPage.rawData = new byte[]{1, 0, 100};
                }
                splashPage.addComponent(new TextItem(Lang.getString(Lang.SPLASH_TEXT)));
                MainCanvas.pageStack.addWebPage(splashPage);
                break;
            }
            case 98: {
                int size = dataInputStream.readInt();
                short bType = dataInputStream.readShort();
                dataInputStream.readInt();
                if (size < 6 || size - 6 > dataInputStream.available()) {
                    throw new EOFException();
                }
                byte[] content = new byte[size - 6];
                dataInputStream.read(content);
                PacketBuilder forward = new PacketBuilder(bType);
                forward.write(content);
                DataOutputStream dataOut = forward.getOutputStream();
                Page curPage = MainCanvas.pageStack.getCurPage();
                synchronized (curPage.components) {
                    Message msg = curPage.getCurrentMessage();
                    msg.owner.writeTo(dataOut);
                }
                PacketSender.enqueue(forward);
                Screen.busy = true;
                Screen.refresh();
                break;
            }
            case 99: {
                Page page = MainCanvas.pageStack.getCurPage();
                try {
                    Config.userId = Integer.parseInt(page.getMessage(1).getLabel());
                    Config.password = page.getMessage(2).getLabel();
                } catch (Exception ignored) {
                    Config.userId = 0;
                }
                // A form login is not a guest login, whatever was tried before it.
                Belrivex.guestMode = false;
                boolean forgetPassword = Dialogs.readBoolean("Options", 27);
                if (!forgetPassword) {
                    Dialogs.writeInt("Options", 2, Config.userId);
                    Dialogs.writeString("Options", 3, new StringBuffer().append("").append(Config.password).toString());
                }
                PacketBuilder pkt = new PacketBuilder((short) 77);
                pkt.write(Config.userId);
                pkt.write(Config.password);
                pkt.write((byte) 3);
                pkt.write((byte) 3);
                pkt.write(Belrivex.bufferSize);
                pkt.write(Belrivex.refId);
                pkt.write(Belrivex.optionsStamp);
                pkt.write(PacketSender.getLocalAddress());
                PacketSender.enqueue(pkt);
                Screen.busy = true;
                break;
            }
            case 101: {
                ListSession sessionHolder = (ListSession) ServiceCard.getCurrentSession();
                Page page = sessionHolder.getPage();
                Message[] msgs = new Message[page.components.size()];
                for (int i = 0; i < msgs.length; i++) {
                    msgs[i] = (Message) page.components.elementAt(i);
                }
                boolean saveAccount = ((MenuCheckBox) msgs[4]).checked;
                String userId = "";
                byte base = ServiceCard.getCurrentService();
                if (msgs[1].getLabel() != null) {
                    userId = msgs[1].getLabel();
                }
                int idKey = base + 11;
                Dialogs.writeString("Options", idKey, userId);
                String password = "";
                if (msgs[3].getLabel() != null) {
                    int l = msgs[3].getLabel().length();
                    int maxLen = 8;
                    if (l <= 8) {
                        maxLen = l;
                    }
                    if (maxLen <= 0) {
                        maxLen = 0;
                    }
                    password = msgs[3].getLabel().substring(0, maxLen);
                }
                if (saveAccount) {
                    int passwordKey = base + 13;
                    Dialogs.writeString("Options", passwordKey, password);
                } else {
                    int passwordKey = base + 13;
                    Dialogs.writeString("Options", passwordKey, "");
                }
                ServiceCard service = ServiceCard.getCurrent();
                service.sendLogin(userId, password);
                Screen.busy = true;
                break;
            }
            case 120: {
                byte[] extra = new byte[data.length - 2];
                dataInputStream.read(extra);
                PacketSender.enqueueRaw(extra);
                PageStack.refresh();
                break;
            }
            case 160: {
                dataInputStream.readInt();
                int contactId = dataInputStream.readInt();
                String contactKey = Integer.toString(contactId);
                ServiceCard jcard = ServiceCard.getInstance((byte) 0);
                ContactList3 contactList = (ContactList3) jcard.getConnection();
                if (contactList != null) {
                    Contact2 contact = contactList.findContact(contactKey);
                    if (contact == null) {
                        Group unlistedGroup = contactList.getUnlistedGroup();
                        contact = new Contact2(jcard, contactKey, contactKey, unlistedGroup.getGroupId(), (byte) 13);
                        unlistedGroup.applyTo(contact);
                    }
                    if (contact != null) {
                        contactList.selectEntry((Contact4) contact);
                        MainCanvas.setCurrentScreen(new ListScreen());
                        jcard.openChat(contact.buildChat());
                    }
                } else {
                    // No roster yet: the messenger screen, whose list comes with it.
                    MainCanvas.switchScreen(2);
                }
                Screen.busy = false;
                break;
            }
            case 161: {
                String response = dataInputStream.readUTF();
                String hint = dataInputStream.readUTF();
                ServiceCard service = ServiceCard.getCurrent();
                if (service != null) {
                    String initialText = null;
                    if (dataInputStream.readByte() > 0) {
                        Form3 chatWindow = (Form3) service.chatWindow;
                        Page page = chatWindow.getCurrentPage();
                        Message message = page.getCurrentMessage();
                        if (message != null) {
                            initialText = message.getLabel();
                        }
                        if (initialText == null && message != null) {
                            initialText = message.toString();
                        }
                    }
                    service.chatUin = response;
                    TextBox box = new TextBox(hint, initialText, 1024, 0);
                    box.addCommand(Commands.okCommand);
                    box.addCommand(Commands.extraCommand);
                    box.addCommand(Commands.clearCommand);
                    box.setCommandListener(service);
                    Belrivex.display.setCurrent(box);
                }
                break;
            }
            case 500:
                MainCanvas.pushScreen(new ContactListScreen());
                break;
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            case 506:
            case 507:
            case 508: {
                ContactListScreen contactListScreen = (ContactListScreen) MainCanvas.getCurrentScreen();
                contactListScreen.handleCommand(cmd);
                break;
            }
            case 515: {
                TextBox box = new TextBox(Lang.getString(Lang.INPUT_TITLE), "", 128, 4);
                Command confirm = new Command(Lang.getString(Lang.okLabel), Command.OK, 1);
                Command cancel = new Command(Lang.getString(Lang.cancelLabel), Command.CANCEL, 2);
                box.addCommand(confirm);
                box.addCommand(cancel);
                box.setCommandListener(instance);
                Belrivex.display.setCurrent(box);
                break;
            }
            case 516:
                MainCanvas.pageStack.goHome();
                break;
            case 666:
                MainCanvas.pageStack.addWebPage((Page) null);
                break;
            case 667: {
                Page page = new Page("Test");
                page.addComponent(new TestItem(page));
                MainCanvas.pageStack.addWebPage(page);
                Belrivex.images.requestFlush();
                break;
            }
            case 703: {
                dataInputStream.readInt();
                int callbackId = dataInputStream.readInt();
                PacketBuilder mpb = new PacketBuilder((short) 703);
                mpb.write(callbackId);
                mpb.write(Runtime.getRuntime().freeMemory());
                PacketSender.enqueue(mpb);
                Screen.busy = true;
                break;
            }
            case 1001: {
                dataInputStream.readInt();
                String uri = dataInputStream.readUTF();
                if (uri.length() > 0) {
                    try {
                        boolean allowed = Belrivex.instance.platformRequest(uri);
                        if (allowed || dataInputStream.readByte() == 1) {
                            Belrivex.instance.shutdown();
                        }
                    } catch (Exception ignored) {
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private static byte[] readByteArray(DataInputStream di) throws IOException {
        int size = di.readInt();
        if (size <= 0) {
            return null;
        }
        try {
            if (size > di.available()) {
                throw new EOFException();
            }
            byte[] data = new byte[size];
            di.readFully(data);
            return data;
        } catch (Exception ex) {
            ex.printStackTrace();
            MainCanvas.addPopupText(new StringBuffer().append(Lang.getString(Lang.errorTitle)).append("\n").append(Lang.getString(Lang.LOAD_FAILED)).toString());
            return null;
        }
    }

    private static byte[] readOptionalBytes(DataInputStream di) {
        try {
            int length = di.readInt();
            if (length <= 0 || length > di.available()) {
                return null;
            }
            byte[] buffer = new byte[length];
            di.read(buffer);
            return buffer;
        } catch (Exception ignored) {
            return null;
        }
    }

    private static int readLength(DataInputStream di) throws IOException {
        int length = di.readInt();
        if (length < 0 || length > di.available()) {
            throw new EOFException();
        }
        return length;
    }

    public static void showAlert(String title, String message) {
        MainCanvas.addDialog(title, message, (byte) 0);
        MainCanvas.playSound(2);
    }

    public static void showOptionsForm() {
        MainCanvas.pageStack.clearPages();
        Page page = new Page(Config.versionName);
        Bubble header = new Bubble(-1, -1, 3, 0);
        header.setTitle(Lang.getString(Lang.guestQuestion));
        header.addChild(new TextItem(Lang.getString(Lang.guestInfo)));
        header.addChild(new MenuCommand(Lang.getString(Lang.guestLogin), new byte[]{1, 0, 95}));
        page.addComponent(header);

        LinkText forgotLink = new LinkText(Lang.getString(Lang.forgotDataLabel), new byte[]{0, 6, -91, 0, 0, 0, 0});
        page.addComponent(forgotLink);
        forgotLink.hint = Lang.getString(Lang.cannotLoginMsg);

        int storedId = Dialogs.readInt("Options", 2);
        String storedPassword = Dialogs.readString("Options", 3);
        if (storedPassword == null) {
            storedPassword = "";
        }

        page.addComponent(new TextItem(Lang.getString(Lang.idLabel)));
        FieldEditor login = new FieldEditor(Lang.getString(Lang.ID_FIELD), storedId > 0 ? Integer.toString(storedId) : "", javax.microedition.lcdui.TextField.NUMERIC);
        login.index = 1;
        page.addComponent(login);

        page.addComponent(new TextItem(Lang.getString(Lang.passwordLabel)));
        FieldEditor account = new FieldEditor(Lang.getString(Lang.PASSWORD_FIELD), storedPassword.length() > 0 ? storedPassword : "", javax.microedition.lcdui.TextField.PASSWORD);
        account.index = 2;
        account.maxSize = 32;
        page.addComponent(account);

        page.addComponent(new MenuCommand(Lang.getString(Lang.connectLabel), new byte[]{1, 0, 99}));

        LinkText registerLink = new LinkText(Lang.getString(Lang.registerLabel), new byte[]{0, 6, -79, 0, 0, 0, 0});
        page.addComponent(registerLink);

        page.selectedIndex = storedId > 0 ? 6 : 3;
        MainCanvas.pageStack.addWebPage(page);
    }

    private static void showGeneralSettings() {
        Page page = new Page(Lang.getString(Lang.SETTINGS_TITLE));
        page.visible = false;
        page.enabled = true;

        TabPanel tabs = new TabPanel(new String[]{Lang.getString(Lang.TAB_MAIN), Lang.getString(Lang.TAB_EXTRA)});
        Block displayTab = new Block(tabs);

        String fontLabel = Lang.getString(Lang.FONT_SMALL);
        switch (MainCanvas.getFontSizeIndex()) {
            case 0:
                fontLabel = Lang.getString(Lang.FONT_SMALL);
                break;
            case 3:
                fontLabel = Lang.getString(Lang.FONT_MEDIUM);
                break;
            case 6:
                fontLabel = Lang.getString(Lang.FONT_LARGE);
                break;
            default:
        }
        displayTab.addChild(new TextItem(new StringBuffer().append(Lang.getString(Lang.FONT)).append(":").toString()));
        EditField fontSelector = new EditField(Lang.getString(Lang.FONT), fontLabel, 0, new String[]{
                Lang.getString(Lang.FONT_SMALL), Lang.getString(Lang.FONT_MEDIUM), Lang.getString(Lang.FONT_LARGE)
        });
        fontSelector.index = 1;
        // Positions 0, 1 and 2 stand for the sizes 0, 3 and 6.
        fontSelector.selectIndex(MainCanvas.getFontSizeIndex() / 3);
        displayTab.addChild(fontSelector);

        MenuCheckBox lightingCheckBox = new MenuCheckBox(Lang.getString(Lang.LIGHTING), Bootstrap.lightingEnabled);
        lightingCheckBox.index = 2;
        displayTab.addChild(lightingCheckBox);

        EditField brightnessSelector = new EditField(
                Lang.getString(Lang.BRIGHTNESS),
                new StringBuffer().append(Integer.toString(Bootstrap.getBrightness())).append("%").toString(),
                0,
                new String[]{
                        "0%", "10%", "20%", "30%", "40%", "50%", "60%",
                        "70%", "80%", "90%", "100%"
                }
        );
        brightnessSelector.index = 3;
        displayTab.addChild(brightnessSelector);
        brightnessSelector.hint = Lang.getString(Lang.BRIGHTNESS_HINT);

        displayTab.addChild(new MenuSpacer(5, 5, -2));

        EditField captureFormatSelector = new EditField(
                Lang.getString(Lang.CAMERA_MODE),
                null,
                0,
                CameraCanvas.getModes()
        );
        captureFormatSelector.index = 4;
        String captureFormat = Dialogs.readString("Options", 21);
        if (captureFormat == null) {
            captureFormat = "";
        }
        captureFormatSelector.setText(captureFormat);
        captureFormatSelector.hint = Lang.getString(Lang.CAMERA_MODE_HINT);
        displayTab.addChild(captureFormatSelector);

        MenuCheckBox soundCheckBox = new MenuCheckBox(Lang.getString(Lang.SOUND), Config.soundEnabled);
        soundCheckBox.index = 5;
        displayTab.addChild(soundCheckBox);
        soundCheckBox.hint = Lang.getString(Lang.SOUND_HINT);

        MenuCheckBox vibrationCheckBox = new MenuCheckBox(Lang.getString(Lang.VIBRATION), Config.vibrationEnabled);
        vibrationCheckBox.index = 6;
        displayTab.addChild(vibrationCheckBox);

        MenuCheckBox rememberPasswordCheckBox = new MenuCheckBox(Lang.getString(Lang.SAVE_PASSWORD), !Dialogs.readBoolean("Options", 27));
        rememberPasswordCheckBox.index = 7;
        displayTab.addChild(rememberPasswordCheckBox);

        displayTab.addChild(new MenuSpacer(5, 5, -2));
        displayTab.addChild(new TextItem(Lang.getString(Lang.MESSENGER)));

        MenuCheckBox hideOffline = new MenuCheckBox(Lang.getString(Lang.HIDE_OFFLINE), ServiceCard.isHidingOffline());
        hideOffline.index = 8;
        displayTab.addChild(hideOffline);

        MenuCheckBox refreshList = new MenuCheckBox(Lang.getString(Lang.REFRESH_LIST), ServiceCard.isRefreshingList());
        refreshList.index = 9;
        displayTab.addChild(refreshList);

        ServiceCard currentService = ServiceCard.getCurrent();
        ContactList3 contacts = currentService != null ? currentService.getSession() : null;
        if (contacts != null) {
            MenuCheckBox flatList = new MenuCheckBox(
                    new StringBuffer()
                            .append(Lang.getString(Lang.FLAT_LIST))
                            .append(currentService.getServiceName())
                            .append(")")
                            .toString(),
                    !contacts.isGrouped()
            );
            flatList.index = 10;
            displayTab.addChild(flatList);
        }

        displayTab.addChild(new TextItem(Lang.getString(Lang.SCROLL_SPEED_HEADER)));

        String[] scrollSpeedOptions = new String[]{
                Lang.getString(Lang.SPEED_VERY_SLOW),
                Lang.getString(Lang.SPEED_SLOW),
                Lang.getString(Lang.SPEED_NORMAL),
                Lang.getString(Lang.SPEED_FAST),
                Lang.getString(Lang.SPEED_VERY_FAST)
        };
        EditField scrollSpeedSelector = new EditField(
                Lang.getString(Lang.SCROLL_SPEED),
                fontLabel,
                0,
                scrollSpeedOptions
        );

        int selectedSize = Dialogs.readInt("Options", 23);
        if (selectedSize < 0) {
            selectedSize = 3;
        }
        scrollSpeedSelector.selectIndex(selectedSize);
        scrollSpeedSelector.index = 11;
        displayTab.addChild(scrollSpeedSelector);

        MenuCheckBox showHints = new MenuCheckBox(Lang.getString(Lang.SHOW_HINTS), Config.showHints);
        showHints.index = 12;
        displayTab.addChild(showHints);

        displayTab.addChild(new MenuCommand(Lang.getString(Lang.saveLabel), new byte[]{1, 0, 40}));
        displayTab.addChild(new MenuSpacer(20, 2, -2));
        displayTab.addChild(new TextItem(displayTab, Lang.getString(Lang.SETTINGS_NOTE)));
        displayTab.addChild(new MenuCommand(Lang.getString(Lang.CLEAR_CACHE), new byte[]{1, 0, 41}));

        tabs.setChild(displayTab);
        page.addComponent(tabs);
        page.selectedIndex = 0;
        MainCanvas.pageStack.addWebPage(page);
    }

    private static void showSimpleForm() {
        Page page = new Page(Config.versionName);
        page.addComponent(new TextItem(Lang.getString(Lang.INVITE_HEADER)));
        page.addComponent(new TextItem(Lang.getString(Lang.PHONE_HINT)));
        FieldEditor mobile = new FieldEditor(Lang.getString(Lang.PHONE), "", javax.microedition.lcdui.TextField.PHONENUMBER);
        page.addComponent(mobile);
        page.addComponent(new MenuSpacer(20, 3, -2));
        page.addComponent(new MenuSpacer(Screen.screenWidth - 5, 1, ColorSchemes.getColor(14)));
        page.addComponent(new MenuCommand(Lang.getString(Lang.sendLabel), new byte[]{1, 0, 11}));
        page.selectedIndex = 2;
        MainCanvas.pageStack.addWebPage(page);
    }

    private static void showExtendedForm() {
        Page page = new Page(Config.versionName);
        page.addComponent(new TextItem(Lang.getString(Lang.SMS_HEADER)));
        page.addComponent(new TextItem(Lang.getString(Lang.PHONE_HINT)));
        FieldEditor mobile = new FieldEditor(Lang.getString(Lang.PHONE), "", javax.microedition.lcdui.TextField.PHONENUMBER);
        page.addComponent(mobile);
        page.addComponent(new TextItem(Lang.getString(Lang.MESSAGE)));
        FieldEditor message = new FieldEditor("", "", javax.microedition.lcdui.TextField.ANY);
        page.addComponent(message);
        page.addComponent(new MenuSpacer(20, 3, -2));
        page.addComponent(new MenuSpacer(Screen.screenWidth - 5, 1, ColorSchemes.getColor(14)));
        page.addComponent(new MenuCommand(Lang.getString(Lang.sendLabel), new byte[]{1, 0, 13}));
        page.selectedIndex = 2;
        MainCanvas.pageStack.addWebPage(page);
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd.getCommandType() == Command.OK) {
            PacketBuilder packetBuilder = new PacketBuilder((short) 5802);
            packetBuilder.write(((TextBox) displayable).getString());
            PacketSender.enqueue(packetBuilder);
            Belrivex.display.setCurrent(MainCanvas.instance);
        } else if (cmd.getCommandType() == Command.CANCEL) {
            Belrivex.display.setCurrent(MainCanvas.instance);
        }
    }
}
