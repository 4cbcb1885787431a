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
import ru.belrivex.mobile.UiManager;

public final class PacketReader implements Runnable, CommandListener {
    public static volatile boolean running = true;
    public static DataInputStream input;
    private PacketDispatcher dispatcher;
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
        dispatcher = new PacketDispatcher(this);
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
            if (input != null && !Connection.failed) {
                int stamp = Config.connectionStamp;
                try {
                    // each message: type, payload length, compressed payload
                    messageType = input.readShort();
                    new StringBuffer().append(">> ").append(messageType).toString();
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
                            Screen.setProgress(progress);
                            String info = new StringBuffer().append(pos / 1024).append("/").append(kb).append(Lang.get(Lang.KB_UNIT)).toString();
                            Screen.setProgressText(info);
                            SplashScreen.setProgress(progress);
                            Screen.dirty = true;
                            Belrivex.smileTable.repaint();
                        }
                    }
                    Screen.setProgress(100);
                    if (buffer.length > 0) {
                        buffer = Compression.decompress(buffer);
                    }
                    dispatchMessage(messageType, buffer);
                    messageType = 0;
                } catch (EOFException eof) {
                    PageStack.refresh();
                    Connection.connected = false;
                    closeInput();
                } catch (Exception ex) {
                    PageStack.refresh();
                    ex.printStackTrace();
                    synchronized (Connection.lock) {
                        // only flag the failure if the connection was not replaced meanwhile
                        if (stamp == Config.connectionStamp) {
                            Connection.failed = true;
                            Connection.connected = false;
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
        dispatcher.stop();
    }

    private static void handleHandshake(DataInputStream in) throws IOException {
        byte flag = in.readByte();
        accountName = in.readUTF();
        if (flag > 0) {
            Config.bufferSize = in.readInt();
            Config.minPageDelay = in.readInt();
            try {
                Config.timeZoneId = in.readUTF();
                UiManager.instance.calendar.setTimeZone(TimeZone.getTimeZone(Config.timeZoneId));
            } catch (Exception ignored) {
            }
            if (Belrivex.autoLogin) {
                Config.userId = in.readInt();
                Config.password = in.readUTF();
                Storage.put("Options", 24, Config.userId);
                Storage.put("Options", 25, Config.password);
            }
            UiManager.vibrate();
            if (!Belrivex.loggedIn) {
                loadCounter = 0;
                UiManager.pageStack.reset();
                Belrivex.loggedIn = true;
                if (accountName != null) {
                    UiManager.setScreen(new SplashScreen(accountName));
                }
                SplashScreen.setProgress(1);
                PacketBuilder builder = new PacketBuilder((short) 78);
                if (Config.sendDeviceInfo) {
                    builder.write((byte) 1);
                    builder.write(Screen.width);
                    builder.write(Screen.height);
                    String prop = System.getProperty("microedition.platform");
                    builder.write(prop == null ? "" : prop);
                    prop = System.getProperty("device.model");
                    builder.write(prop == null ? "" : prop);
                    builder.write(Config.clientBuild);
                    builder.write(Initializer.getCapabilities());
                    builder.write(Initializer.getFeatures());
                    builder.write(Util.getPlatformInfo());
                    builder.write(Util.getDeviceId());
                    builder.write(Config.deviceFlag ? (byte) 1 : (byte) 0);
                    builder.write(UiManager.instance.hasPointerEvents() ? (byte) 1 : (byte) 0);
                } else {
                    builder.write((byte) 0);
                }
                builder.write(Config.imageIdOffset);
                builder.write(Config.installId);
                Runtime runtime = Runtime.getRuntime();
                builder.write(runtime.totalMemory());
                builder.write(runtime.freeMemory());
                builder.write(25);
                int[] ids = Initializer.getSupportedIds();
                for (int i = 0; i < ids.length; i++) {
                    builder.write(ids[i]);
                }
                Connection.send(builder);
            } else {
                PageStack.refresh();
            }
        } else {
            Belrivex.loggedIn = false;
            Config.userId = 0;
            Config.password = "";
            UiManager.addDialog(Lang.get(Lang.ERROR_TITLE), accountName, (byte) 1);
            UiManager.playSound(2);
            Screen.waiting = false;
            showOptionsForm();
        }
    }

    private static void dispatchMessage(int type, byte[] data) {
        if (type == 100) {
            switch (data[0]) {
                case 1:
                    Initializer.ready = true;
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
                        UiManager.pageStack.hidePopup();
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
                        Screen.waiting = false;
                        UiManager.playSound(2);
                        break;
                    }
                    case 7: {
                        byte[] image;
                        int loadId = di.readInt();
                        if ((image = CameraCanvas.getSnapshot(loadId - Config.imageIdOffset)) != null && image.length > 0) {
                            Screen.dirty = true;
                            Util.sleepQuietly(100L);
                            PacketBuilder ub = new PacketBuilder((short) 5502);
                            ub.write(loadId);
                            ub.write(image.length);
                            ub.write(image);
                            Connection.send(ub);
                            Screen.waiting = true;
                        }
                        break;
                    }
                    case 21: {
                        short id = di.readShort();
                        byte[] buffer = new byte[readLength(di)];
                        di.read(buffer);
                        if (buffer.length > 0) {
                            Screen.waiting = false;
                            Belrivex.engine.load(buffer, id);
                        }
                        break;
                    }
                    case 36: {
                        String mInfo1 = di.readUTF();
                        String mInfo2 = di.readUTF();
                        String mInfo3 = di.readUTF();
                        byte[] mInfo4 = Message.readBytes(di);
                        byte[] mInfo5 = Message.readBytes(di);
                        UiManager.addPopup(new Popup(mInfo1, mInfo2, mInfo3, mInfo4, mInfo5));
                        try {
                            switch (di.readByte()) {
                                case 1:
                                    UiManager.pageStack.goBack(false);
                                    break;
                                case 2:
                                    UiManager.pageStack.goHome();
                                    break;
                                case 3:
                                    UiManager.pageStack.goBack(true);
                                    break;
                                default:
                            }
                        } catch (Exception ignored) {
                        }
                        PageStack.refresh();
                        break;
                    }
                    case 37: {
                        String riTitle = di.readUTF();
                        long riTime = di.readLong();
                        int riMax = di.readInt();
                        UiManager.addPopup(new Popup(riTitle, riTime, riMax));
                        try {
                            switch (di.readByte()) {
                                case 1:
                                    UiManager.pageStack.goBack(false);
                                    break;
                                case 2:
                                    UiManager.pageStack.goHome();
                                    break;
                                case 3:
                                    UiManager.pageStack.goBack(true);
                                    break;
                                default:
                            }
                        } catch (Exception ignored) {
                        }
                        PageStack.refresh();
                        break;
                    }
                    case 38: {
                        int aCur = di.readInt();
                        int aMax = di.readInt();
                        String aName = di.readUTF();
                        if (aCur <= 0) {
                            UiManager.pageStack.showStatus(aMax, aName);
                        } else {
                            UiManager.dispatchToListener(aCur, aMax);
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
                            UiManager.pageStack.beforePageLoad();
                            step = 3;
                            long elapsed = System.currentTimeMillis() - start;
                            if (SplashScreen.getProgress() > 0 && elapsed < (long) Config.minPageDelay) {
                                Util.sleepQuietly((long) Config.minPageDelay - elapsed);
                            }
                            step = 4;
                            UiManager.pageStack.push(page1);
                            if (page1.root != null) {
                                UiManager.pageStack.push(page1.root);
                            }
                            step = 5;
                            if (SplashScreen.getProgress() > 0) {
                                SplashScreen.setProgress(0);
                            }
                            if (page1.logging) {
                                Storage.put("Book", 1, data);
                                Storage.put("Book", 2, 0);
                            }
                            step = 6;
                            if (!Belrivex.autoLogin && loadCounter == 0 && Belrivex.loggedIn) {
                                ServiceCard.getInstance((byte) 0).autoConnect();
                            }
                            step = 7;
                            ++loadCounter;
                        } catch (Exception exc) {
                            exc.printStackTrace();
                            Screen.clearProgress();
                            UiManager.dialogs.addElement(
                                    new MediaItem(
                                            Lang.get(Lang.PAGE_ERROR),
                                            new StringBuffer()
                                                    .append(step)
                                                    .append("\n")
                                                    .append(exc.toString())
                                                    .toString(),
                                            (byte) 1
                                    )
                            );
                            UiManager.playSound(2);
                        }
                        break;
                    }
                    case 67: {
                        Message changed = Page.parseComponent2(di, null);
                        if (changed != null) {
                            new StringBuffer().append("Updating comp ID: ").append(changed.id).toString();
                            UiManager.pageStack.updateComponent(changed);
                        }
                        PageStack.refresh();
                        Belrivex.connection.refresh();
                        break;
                    }
                    case 68: {
                        int sIndex = di.readInt();
                        MenuItem sMenu = new MenuItem("popup");
                        sMenu.loadChildren(di);
                        sMenu.activeIndex = sIndex;
                        sMenu.hasIcon = true;
                        UiManager.pageStack.current().addLabel(sMenu);
                        PageStack.refresh();
                        break;
                    }
                    case 70: {
                        short replyType = di.readShort();
                        if (replyType == 5502) {
                            if (UiManager.dialogs.size() == 1) {
                                UiManager.dialogs.removeElementAt(0);
                            }
                            UiManager.addPopupText(Lang.get(Lang.UPLOAD_DONE));
                        }
                        switch (di.readByte()) {
                            case 1:
                                UiManager.pageStack.goBack(false);
                                break;
                            case 2:
                                UiManager.pageStack.goHome();
                                break;
                            case 3:
                                UiManager.pageStack.goBack(true);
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
                        UiManager.addPopupText(new StringBuffer().append(Lang.get(Lang.ERROR_CODE)).append(code).toString());
                        PageStack.refresh();
                        break;
                    }
                    case 72: {
                        short count = di.readShort();
                        for (int i = 0; i < count; i++) {
                            if (di.readInt() == 0) {
                                Belrivex.resources.clearCache();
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
                            Util.sleepQuietly(10L);
                        }
                        UiManager.pageStack.onImagesLoaded();
                        PageStack.refresh();
                        break;
                    }
                    case 401: {
                        Connection.watchdog.reset();
                        int step = 0;
                        try {
                            int fileCount = di.readShort();
                            StatusBar.text = Lang.get(Lang.LOADING_RESOURCES);
                            progress = 0;
                            step = -1;
                            Belrivex.resources.beginUpdate(fileCount * 30);
                            step = -2;
                            for (int i = 0; i < fileCount; i++) {
                                int hash = di.readInt();
                                if ("lang.txt".hashCode() == hash) {
                                    int len = readLength(di);
                                    if (len > 0) {
                                        byte[] langData = new byte[len];
                                        di.read(langData);
                                        Lang.load(langData);
                                        ServiceCard.serviceNames = new String[]{Lang.get(Lang.FIRST_SERVICE), Lang.get(Lang.SECOND_SERVICE)};
                                    }
                                } else if ("schemes.txt".hashCode() == hash) {
                                    int len = readLength(di);
                                    if (len > 0) {
                                        byte[] schemeData = new byte[len];
                                        di.read(schemeData);
                                        Colors.load(schemeData);
                                    }
                                    Colors.apply();
                                    UiManager.reloadTheme();
                                } else {
                                    byte[] resImage = readByteArray(di);
                                    Belrivex.resources.put(hash, resImage, 0L, 1, false);
                                    progress = i * 100 / fileCount;
                                    if (progress > 100) {
                                        progress = 100;
                                    }
                                    Screen.dirty = true;
                                    Util.sleepQuietly(10L);
                                }
                                step = i;
                            }
                        } catch (Exception ex) {
                            UiManager.addPopup(new Popup(new StringBuffer().append("Ошибка получения файлов\nшаг ").append(step).toString(), 10000));
                        }
                        progress = 100;
                        Belrivex.resources.endUpdate();
                        Belrivex.optionsStamp = System.currentTimeMillis();
                        Storage.put("Options", 6, Belrivex.optionsStamp);
                        PageStack.refresh();
                        break;
                    }
                    case 1001: {
                        String base = di.readUTF();
                        if (base.length() > 0) {
                            try {
                                boolean success = Belrivex.instance.platformRequest(base);
                                if (success || di.readByte() == 1) {
                                    Belrivex.instance.exit();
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
                                                list.readGroups(di);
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
                                                list.readContactComment(di);
                                                break;
                                            case 111:
                                                list.readGroupAdd(di);
                                                break;
                                            case 112:
                                                list.readContactFlags(di);
                                                break;
                                            case 117:
                                                list.readGroupName(di);
                                                break;
                                            case 125:
                                                service.onLogout();
                                                break;
                                            case 151:
                                                list.readContactList(di, false);
                                                break;
                                            case 152:
                                                list.readContactNick(di);
                                                break;
                                            case 171:
                                                list.readContactList(di, true);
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
                Connection.send(new PacketBuilder(payload));
                Screen.waiting = true;
            } else {
                handleCommand(payload);
            }
            Screen.dirty = true;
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
                Screen.waiting = false;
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
                UiManager.pageStack.push(CameraCanvas.buildSnapshotBundle());
                break;
            case 8: {
                UiManager.switchScreen(1);
                PageStack stack = UiManager.pageStack;
                if (stack.pages.size() > 1) {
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
                Connection.send(pb);
                break;
            }
            case 10:
                if (Config.userId < 0) {
                    UiManager.addDialog(Lang.get(Lang.LOGIN), Lang.get(Lang.LOGIN_REQUIRED));
                } else {
                    showSimpleForm();
                }
                break;
            case 11: {
                Page curPage = UiManager.pageStack.current();
                Message editor = (Message) curPage.components.elementAt(2);
                String num = editor.getText();
                if (num == null || !Util.isNumber(num)) {
                    break;
                }
                new SmsSender(num, "10000", Lang.get(Lang.SMS_NOTICE));
                PacketBuilder sb = new PacketBuilder((short) 69);
                sb.write((byte) 1);
                sb.write(num);
                Connection.send(sb);
                break;
            }
            case 12:
                if (Config.userId < 0) {
                    UiManager.addDialog(Lang.get(Lang.LOGIN), Lang.get(Lang.LOGIN_REQUIRED));
                } else {
                    showExtendedForm();
                }
                break;
            case 13: {
                Page curPage = UiManager.pageStack.current();
                String recipient = ((Message) curPage.components.elementAt(2)).getText();
                String message = ((Message) curPage.components.elementAt(4)).getText();
                if (recipient == null || !Util.isNumber(recipient)) {
                    return;
                }
                new SmsSender(recipient, message);
                PacketBuilder packetBuilder = new PacketBuilder((short) 69);
                packetBuilder.write((byte) 0);
                packetBuilder.write(recipient);
                Connection.send(packetBuilder);
                break;
            }
            case 14: {
                Page page = UiManager.pageStack.current();
                EditField time = (EditField) page.getMessage(1);
                Belrivex.engine.start(time.getValue(time.getSelectedIndex()), 300000L);
                Page page1 = Belrivex.engine.buildPage(true);
                UiManager.pageStack.push(page1);
                break;
            }
            case 15: {
                Belrivex.engine.clear();
                Page page = Belrivex.engine.buildPage(true);
                UiManager.pageStack.push(page);
                break;
            }
            case 16: {
                int page = dataInputStream.readInt();
                Belrivex.engine.select(page);
                Page page1 = Belrivex.engine.buildPage(true);
                UiManager.pageStack.push(page1);
                break;
            }
            case 17: {
                Belrivex.engine.next();
                Page page = Belrivex.engine.buildPage(true);
                UiManager.pageStack.push(page);
                break;
            }
            case 18: {
                Page page = Belrivex.engine.buildPage(false);
                page.enabled = true;
                UiManager.pageStack.push(page);
                break;
            }
            case 19: {
                Page page = Belrivex.engine.buildPage(true);
                UiManager.pageStack.push(page);
                break;
            }
            case 20: {
                int index = dataInputStream.readInt();
                byte[] rawData = Belrivex.engine.getData(index);
                if (rawData != null && rawData.length > 0) {
                    Screen.dirty = true;
                    Util.sleepQuietly(100L);
                    PacketBuilder packetBuilder = new PacketBuilder((short) 5502);
                    packetBuilder.write(index);
                    packetBuilder.write(rawData.length);
                    packetBuilder.write(rawData);
                    Connection.send(packetBuilder);
                    Screen.waiting = true;
                }
                break;
            }
            case 22: {
                int start = dataInputStream.readInt();
                int duration = dataInputStream.readInt();
                MenuItem clip = AudioRecorder.createClipItem(start, duration);
                UiManager.pageStack.current().addLabel(clip);
                PageStack.refresh();
                break;
            }
            case 23: {
                Belrivex.engine.remove(dataInputStream.readInt());
                Page page = Belrivex.engine.buildPage(true);
                UiManager.pageStack.push(page);
                break;
            }
            case 30:
                UiManager.popScreen();
                break;
            case 35: {
                Page page = new Page(Lang.get(Lang.ABOUT_TITLE));
                page.addComponent(new TextItem(Lang.get(Lang.ABOUT_TEXT)));
                UiManager.pageStack.push(page);
                break;
            }
            case 36: {
                String title = dataInputStream.readUTF();
                String subTitle = dataInputStream.readUTF();
                String text = dataInputStream.readUTF();
                byte[] icon = Message.readBytes(dataInputStream);
                byte[] raw = Message.readBytes(dataInputStream);
                UiManager.addPopup(new Popup(title, subTitle, text, icon, raw));
                try {
                    switch (dataInputStream.readByte()) {
                        case 1:
                            UiManager.pageStack.goBack(false);
                            break;
                        case 2:
                            UiManager.pageStack.goHome();
                            break;
                        case 3:
                            UiManager.pageStack.goBack(true);
                            break;
                        default:
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 40: {
                UiManager.setScreen(new OptionsScreen());
                Page page = UiManager.pageStack.current();
                EditField fontSize = (EditField) page.getMessage(1);
                switch (fontSize.getSelectedIndex()) {
                    case 0:
                        UiManager.setFontSizeIndex((short) 0);
                        break;
                    case 1:
                        UiManager.setFontSizeIndex((short) 3);
                        break;
                    case 2:
                        UiManager.setFontSizeIndex((short) 6);
                        break;
                    default:
                }
                Storage.put("Options", 4, UiManager.getFontSizeIndex());
                MenuCheckBox carrierCheckBox = (MenuCheckBox) page.getMessage(2);
                Bootstrap.soundEnabled = carrierCheckBox.checked && System.getProperty("microedition.platform").indexOf("SAGEM") < 0;
                Storage.put("Options", 5, Bootstrap.soundEnabled);
                if (Bootstrap.soundEnabled) {
                    String volume = page.getMessage(3).getText();
                    Bootstrap.setVolume(Integer.parseInt(volume.substring(0, volume.length() - 1)));
                }
                EditField emailField = (EditField) page.getMessage(4);
                String emailText = emailField.getText();
                if (emailText == null) {
                    emailText = "";
                }
                Storage.put("Options", 21, emailText);
                MenuCheckBox loggingCheckBox = (MenuCheckBox) page.getMessage(5);
                Config.loggingEnabled = loggingCheckBox.checked;
                Storage.put("Options", 9, Config.loggingEnabled);
                MenuCheckBox saveOptionsCheckBox = (MenuCheckBox) page.getMessage(6);
                Config.saveOptions = saveOptionsCheckBox.checked;
                Storage.put("Options", 10, Config.saveOptions);
                MenuCheckBox logoutCheckBox = (MenuCheckBox) page.getMessage(7);
                Storage.put("Options", 27, !logoutCheckBox.checked);
                ServiceCard card = ServiceCard.getCurrent();
                if (card != null) {
                    MenuCheckBox soundCheckBox = (MenuCheckBox) page.getMessage(8);
                    ServiceCard.setSound(!soundCheckBox.checked);
                    card.setHideOffline(!((MenuCheckBox) page.getMessage(9)).checked);
                    MenuCheckBox autosaveCheckBox = (MenuCheckBox) page.getMessage(10);

                    ContactList3 contactList = card.getSession();
                    if (contactList != null && (contactList.hasContacts() && autosaveCheckBox.checked || !contactList.hasContacts() && !autosaveCheckBox.checked)) {
                        card.detachSession();
                    }
                }
                EditField menuSizeEditor = (EditField) page.getMessage(11);
                menuSizeEditor.getText();
                int index = menuSizeEditor.getSelectedIndex();
                Config.menuSize = Config.menuSizes[index];
                Storage.put("Options", 23, index);
                MenuCheckBox hintsCheckBox = (MenuCheckBox) page.getMessage(12);
                Config.showHints = hintsCheckBox.checked;
                Storage.put("Options", 26, Config.showHints);
                UiManager.reloadTheme();
                UiManager.pageStack.pages.removeElementAt(UiManager.pageStack.currentIndex);
                for (int i = 0; i < UiManager.pageStack.pages.size(); i++) {
                    Vector vector = (Vector) UiManager.pageStack.pages.elementAt(i);
                    for (int j = 0; j < vector.size(); j++) {
                        Page curPage = (Page) vector.elementAt(j);
                        curPage.prepared = false;
                        curPage.scrollY = 0;
                        curPage.prepare();
                    }
                }
                UiManager.addPopupText(Lang.get(Lang.OPTIONS_SAVED));
                UiManager.refreshAll();
                break;
            }
            case 41:
                ImageCache.reset();
                UiManager.addPopupText(Lang.get(Lang.CACHE_CLEARED));
                break;
            case 51:
                if (PageStack.sharedPage == null) {
                    byte[] firstPage = Storage.getBytes("Book", 1);
                    if (firstPage != null && firstPage.length > 1) {
                        Page page = new Page(null);
                        ByteArrayInputStream pageStream = new ByteArrayInputStream(firstPage);
                        DataInputStream dataInput = new DataInputStream(pageStream);
                        try {
                            page.parse(dataInput);
                            page.prepare();
                            page.scrollY = Storage.getInt("Book", 2);
                            PageStack.sharedPage = page;
                            UiManager.pageStack.push(PageStack.sharedPage);
                        } catch (Exception ignored) {
                        }
                    } else {
                        Page page = new Page(Lang.get(Lang.BOOK_TITLE));
                        page.visible = false;
                        page.addComponent(new TextItem(Lang.get(Lang.BOOK_EMPTY)));
                        UiManager.pageStack.push(page);
                    }
                } else {
                    UiManager.pageStack.push(PageStack.sharedPage);
                }
                break;
            case 52:
                try {
                    showGeneralSettings();
                } catch (Exception ex) {
                    Logger.log(new StringBuffer().append(ex.getMessage()).append("\n").append(ex.toString()).toString());
                    UiManager.addDialog(ex.getMessage(), ex.toString(), (byte) 1);
                }
                break;
            case 53:
                UiManager.shutdownRequested = true;
                break;
            case 54:
                Belrivex.pauseAll();
                break;
            case 76: {
                dataInputStream.readInt();
                byte paramByte = dataInputStream.readByte();
                switch (paramByte) {
                    case 1:
                        UiManager.pageStack.goBack(false);
                        break;
                    case 2:
                        UiManager.pageStack.goHome();
                        break;
                    case 3:
                        UiManager.pageStack.goBack(true);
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

                UiManager.setScreen(new MainMenu((byte) 1));
                UiManager.addPopupText(Lang.get(Lang.UPDATE_NOTICE));
                break;
            case 95: {
                int storedId = Storage.getInt("Options", 24);
                Config.userId = storedId != -1 ? storedId : 0;
                Config.password = storedId != -1 ? Storage.getString("Options", 25) : "";
                Belrivex.autoLogin = true;
                PacketBuilder sPacket = new PacketBuilder((short) 77);
                sPacket.write(Config.userId);
                sPacket.write(Config.password);
                sPacket.write((byte) 3);
                sPacket.write((byte) 3);
                sPacket.write(Belrivex.bufferSize);
                sPacket.write(Belrivex.refId);
                sPacket.write(Belrivex.optionsStamp);
                sPacket.write(Connection.getSessionId());
                Connection.send(sPacket);
                Screen.waiting = true;
                break;
            }
            case 96: {
                Page page = new Page("");
                page.visible = false;
                page.addComponent(new TextItem(Lang.get(Lang.NOTICE_TEXT)));
                UiManager.pageStack.push(page);
                break;
            }
            case 97: {
                int splashHash = "splash.png".hashCode();
                Page splashPage = new Page(Lang.get(Lang.SPLASH_TITLE));
                splashPage.visible = false;
                if (Belrivex.resources.contains(splashHash)) {
                    splashPage.title = Lang.get(Lang.LOGIN_LABEL);
                    splashPage.extraData = new byte[]{1, 0, 79};
                    splashPage.caption = "";
                    splashPage.rawData = new byte[]{1, 0, 100};
                } else {
                    splashPage.title = Lang.get(Lang.EXIT_LABEL);
                    splashPage.extraData = new byte[]{1, 0, 53};
                    splashPage.caption = "";
                    splashPage.rawData = new byte[]{1, 0, 100};
                }
                splashPage.addComponent(new TextItem(Lang.get(Lang.SPLASH_TEXT)));
                UiManager.pageStack.push(splashPage);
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
                Page curPage = UiManager.pageStack.current();
                synchronized (curPage.components) {
                    Message msg = curPage.getCurrentMessage();
                    msg.handler.writeTo(dataOut);
                }
                Connection.send(forward);
                Screen.waiting = true;
                UiManager.pageStack.update();
                break;
            }
            case 99: {
                Page page = UiManager.pageStack.current();
                try {
                    Config.userId = Integer.parseInt(page.getMessage(1).getText());
                    Config.password = page.getMessage(2).getText();
                } catch (Exception ignored) {
                    Config.userId = 0;
                }
                boolean logoutFlag = Storage.getBoolean("Options", 27);
                if (!logoutFlag) {
                    Storage.put("Options", 2, Config.userId);
                    Storage.put("Options", 3, new StringBuffer().append("").append(Config.password).toString());
                }
                PacketBuilder pkt = new PacketBuilder((short) 77);
                pkt.write(Config.userId);
                pkt.write(Config.password);
                pkt.write((byte) 3);
                pkt.write((byte) 3);
                pkt.write(Belrivex.bufferSize);
                pkt.write(Belrivex.refId);
                pkt.write(Belrivex.optionsStamp);
                pkt.write(Connection.getSessionId());
                Connection.send(pkt);
                Screen.waiting = true;
                break;
            }
            case 101: {
                ServiceCardHolder sessionHolder = (ServiceCardHolder) ServiceCard.getCurrentSession();
                Page page = sessionHolder.getPage();
                Message[] msgs = new Message[page.components.size()];
                for (int i = 0; i < msgs.length; i++) {
                    msgs[i] = (Message) page.components.elementAt(i);
                }
                boolean saveAccount = ((MenuCheckBox) msgs[4]).checked;
                String userId = "";
                byte base = ServiceCard.getCurrentService();
                if (msgs[1].getText() != null) {
                    userId = msgs[1].getText();
                }
                int idKey = base + 11;
                Storage.put("Options", idKey, userId);
                String password = "";
                if (msgs[3].getText() != null) {
                    int l = msgs[3].getText().length();
                    int maxLen = 8;
                    if (l <= 8) {
                        maxLen = l;
                    }
                    if (maxLen <= 0) {
                        maxLen = 0;
                    }
                    password = msgs[3].getText().substring(0, maxLen);
                }
                if (saveAccount) {
                    int passwordKey = base + 13;
                    Storage.put("Options", passwordKey, password);
                } else {
                    int passwordKey = base + 13;
                    Storage.put("Options", passwordKey, "");
                }
                ServiceCard service = ServiceCard.getCurrent();
                service.sendLogin(userId, password);
                Screen.waiting = true;
                break;
            }
            case 120: {
                byte[] extra = new byte[data.length - 2];
                dataInputStream.read(extra);
                Connection.sendRaw(extra);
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
                        contactList.applyFilter((ContactBase) contact);
                        UiManager.setScreen(new ListScreen());
                        jcard.openChat(contact.buildChat());
                    }
                }
                UiManager.switchScreen(2);
                Screen.waiting = false;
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
                        Page page = chatWindow.getCurrentMessageHolder();
                        Message message = page.getCurrentMessage();
                        if (message != null) {
                            initialText = message.getText();
                        }
                        if (initialText == null && message != null) {
                            initialText = message.toString();
                        }
                    }
                    service.lastText = response;
                    TextBox box = new TextBox(hint, initialText, 1024, 0);
                    box.addCommand(Commands.send);
                    box.addCommand(Commands.clear);
                    box.addCommand(Commands.back);
                    box.setCommandListener(service);
                    Belrivex.display.setCurrent(box);
                }
                break;
            }
            case 500:
                UiManager.setScreen(new ContactListScreen());
                break;
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            case 506:
            case 507:
            case 508: {
                ContactListScreen contactListScreen = (ContactListScreen) UiManager.getCurrentScreen();
                contactListScreen.handleCommand(cmd);
                break;
            }
            case 515: {
                TextBox box = new TextBox(Lang.get(Lang.INPUT_TITLE), "", 128, 4);
                Command confirm = new Command(Lang.get(Lang.OK), Command.OK, 1);
                Command cancel = new Command(Lang.get(Lang.CANCEL), Command.CANCEL, 2);
                box.addCommand(confirm);
                box.addCommand(cancel);
                box.setCommandListener(instance);
                Belrivex.display.setCurrent(box);
                break;
            }
            case 516:
                UiManager.pageStack.goHome();
                break;
            case 666:
                UiManager.pageStack.push((Page) null);
                break;
            case 667: {
                Page page = new Page("Test");
                page.addComponent(new TestItem(page));
                UiManager.pageStack.push(page);
                Belrivex.connection.refresh();
                break;
            }
            case 703: {
                dataInputStream.readInt();
                int callbackId = dataInputStream.readInt();
                PacketBuilder mpb = new PacketBuilder((short) 703);
                mpb.write(callbackId);
                mpb.write(Runtime.getRuntime().freeMemory());
                Connection.send(mpb);
                Screen.waiting = true;
                break;
            }
            case 1001: {
                dataInputStream.readInt();
                String uri = dataInputStream.readUTF();
                if (uri.length() > 0) {
                    try {
                        boolean allowed = Belrivex.instance.platformRequest(uri);
                        if (allowed || dataInputStream.readByte() == 1) {
                            Belrivex.instance.exit();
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
            UiManager.addPopupText(new StringBuffer().append(Lang.get(Lang.ERROR_TITLE)).append("\n").append(Lang.get(Lang.LOAD_FAILED)).toString());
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
        UiManager.addDialog(title, message, (byte) 0);
        UiManager.playSound(2);
    }

    public static void showOptionsForm() {
        UiManager.pageStack.reset();
        Page page = new Page(Config.appTitle);
        Bubble header = new Bubble(-1, -1, 3, 0);
        header.setTitle(Lang.get(Lang.LOGIN_HEADER));
        header.add(new TextItem(Lang.get(Lang.LOGIN_HINT)));
        header.add(new MenuCommand(Lang.get(Lang.LOGIN), new byte[]{1, 0, 95}));
        page.addComponent(header);

        LinkText forgotLink = new LinkText(Lang.get(Lang.FORGOT_LINK), new byte[]{0, 6, -91, 0, 0, 0, 0});
        page.addComponent(forgotLink);
        forgotLink.hint = Lang.get(Lang.FORGOT_HINT);

        int storedId = Storage.getInt("Options", 2);
        String storedPassword = Storage.getString("Options", 3);
        if (storedPassword == null) {
            storedPassword = "";
        }

        page.addComponent(new TextItem(Lang.get(Lang.ID_LABEL)));
        FieldEditor login = new FieldEditor(Lang.get(Lang.ID_FIELD), storedId > 0 ? Integer.toString(storedId) : "", 2);
        login.id = 1;
        page.addComponent(login);

        page.addComponent(new TextItem(Lang.get(Lang.PASSWORD_LABEL)));
        FieldEditor account = new FieldEditor(Lang.get(Lang.PASSWORD_FIELD), storedPassword.length() > 0 ? storedPassword : "", 65536);
        account.id = 2;
        account.maxLength = 32;
        page.addComponent(account);

        page.addComponent(new MenuCommand(Lang.get(Lang.ENTER), new byte[]{1, 0, 99}));

        LinkText registerLink = new LinkText(Lang.get(Lang.REGISTER_LINK), new byte[]{0, 6, -79, 0, 0, 0, 0});
        page.addComponent(registerLink);

        page.focusIndex = storedId > 0 ? 6 : 3;
        UiManager.pageStack.push(page);
    }

    private static void showGeneralSettings() {
        Page page = new Page(Lang.get(Lang.SETTINGS_TITLE));
        page.visible = false;
        page.enabled = true;

        TabView tabs = new TabView(new String[]{Lang.get(Lang.TAB_MAIN), Lang.get(Lang.TAB_EXTRA)});
        Tab displayTab = new Tab(tabs);

        String fontLabel = Lang.get(Lang.FONT_SMALL);
        switch (UiManager.getFontSizeIndex()) {
            case 0:
                fontLabel = Lang.get(Lang.FONT_SMALL);
                break;
            case 3:
                fontLabel = Lang.get(Lang.FONT_MEDIUM);
                break;
            case 6:
                fontLabel = Lang.get(Lang.FONT_LARGE);
                break;
            default:
        }
        displayTab.add(new TextItem(new StringBuffer().append(Lang.get(Lang.FONT)).append(":").toString()));
        EditField fontSelector = new EditField(Lang.get(Lang.FONT), fontLabel, 0, new String[]{
                Lang.get(Lang.FONT_SMALL), Lang.get(Lang.FONT_MEDIUM), Lang.get(Lang.FONT_LARGE)
        });
        fontSelector.id = 1;
        displayTab.add(fontSelector);

        MenuCheckBox carrierBanner = new MenuCheckBox(Lang.get(Lang.SOUND), Bootstrap.soundEnabled);
        carrierBanner.id = 2;
        displayTab.add(carrierBanner);

        EditField volumeSelector = new EditField(
                Lang.get(Lang.VOLUME),
                new StringBuffer().append(Integer.toString(Bootstrap.getVolume())).append("%").toString(),
                0,
                new String[]{
                        "0%", "10%", "20%", "30%", "40%", "50%", "60%",
                        "70%", "80%", "90%", "100%"
                }
        );
        volumeSelector.id = 3;
        displayTab.add(volumeSelector);
        volumeSelector.hint = Lang.get(Lang.VOLUME_HINT);

        displayTab.add(new MenuSpacer(5, 5, -2));

        EditField screenSaverAttr = new EditField(
                Lang.get(Lang.CAMERA_MODE),
                null,
                0,
                CameraCanvas.getModes()
        );
        screenSaverAttr.id = 4;
        String screenSaver = Storage.getString("Options", 21);
        if (screenSaver == null) {
            screenSaver = "";
        }
        screenSaverAttr.setText(screenSaver);
        screenSaverAttr.hint = Lang.get(Lang.CAMERA_MODE_HINT);
        displayTab.add(screenSaverAttr);

        MenuCheckBox loggingCheckBox = new MenuCheckBox(Lang.get(Lang.LOGGING), Config.loggingEnabled);
        loggingCheckBox.id = 5;
        displayTab.add(loggingCheckBox);
        loggingCheckBox.hint = Lang.get(Lang.LOGGING_HINT);

        MenuCheckBox rememberPassword = new MenuCheckBox(Lang.get(Lang.SAVE_OPTIONS), Config.saveOptions);
        rememberPassword.id = 6;
        displayTab.add(rememberPassword);

        MenuCheckBox logoutCheckbox = new MenuCheckBox(Lang.get(Lang.SAVE_PASSWORD), !Storage.getBoolean("Options", 27));
        logoutCheckbox.id = 7;
        displayTab.add(logoutCheckbox);

        displayTab.add(new MenuSpacer(5, 5, -2));
        displayTab.add(new TextItem(Lang.get(Lang.MESSENGER)));

        MenuCheckBox notificationSound = new MenuCheckBox(Lang.get(Lang.MESSENGER_SOUND), ServiceCard.isSoundEnabled());
        notificationSound.id = 8;
        displayTab.add(notificationSound);

        MenuCheckBox hideOffline = new MenuCheckBox(Lang.get(Lang.HIDE_OFFLINE), ServiceCard.isHideOffline());
        hideOffline.id = 9;
        displayTab.add(hideOffline);

        ServiceCard currentService = ServiceCard.getCurrent();
        ContactList3 contacts = (ContactList3) currentService.getConnection();
        if (contacts != null) {
            MenuCheckBox autosave = new MenuCheckBox(
                    new StringBuffer()
                            .append(Lang.get(Lang.KEEP_SESSION))
                            .append(currentService.getServiceName())
                            .append(")")
                            .toString(),
                    !contacts.hasContacts()
            );
            autosave.id = 10;
            displayTab.add(autosave);
        }

        displayTab.add(new TextItem(Lang.get(Lang.MENU_HEADER)));

        String[] menuSizeOptions = new String[]{
                Lang.get(Lang.MENU_TINY),
                Lang.get(Lang.MENU_SMALL),
                Lang.get(Lang.MENU_NORMAL),
                Lang.get(Lang.MENU_LARGE),
                Lang.get(Lang.MENU_HUGE)
        };
        EditField menuSize = new EditField(
                Lang.get(Lang.MENU_SIZE),
                fontLabel,
                0,
                menuSizeOptions
        );

        int selectedSize = Storage.getInt("Options", 23);
        if (selectedSize < 0) {
            selectedSize = 3;
        }
        menuSize.selectIndex(selectedSize);
        menuSize.id = 11;
        displayTab.add(menuSize);

        MenuCheckBox showHints = new MenuCheckBox(Lang.get(Lang.SHOW_HINTS), Config.showHints);
        showHints.id = 12;
        displayTab.add(showHints);

        displayTab.add(new MenuCommand(Lang.get(Lang.SAVE), new byte[]{1, 0, 40}));
        displayTab.add(new MenuSpacer(20, 2, -2));
        displayTab.add(new TextItem(displayTab, Lang.get(Lang.SETTINGS_NOTE)));
        displayTab.add(new MenuCommand(Lang.get(Lang.CLEAR_CACHE), new byte[]{1, 0, 41}));

        tabs.add(displayTab);
        page.addComponent(tabs);
        page.focusIndex = 0;
        UiManager.pageStack.push(page);
    }

    private static void showSimpleForm() {
        Page page = new Page(Config.appTitle);
        page.addComponent(new TextItem(Lang.get(Lang.INVITE_HEADER)));
        page.addComponent(new TextItem(Lang.get(Lang.PHONE_HINT)));
        FieldEditor mobile = new FieldEditor(Lang.get(Lang.PHONE), "", 3);
        page.addComponent(mobile);
        page.addComponent(new MenuSpacer(20, 3, -2));
        page.addComponent(new MenuSpacer(UiManager.width - 5, 1, Colors.get(14)));
        page.addComponent(new MenuCommand(Lang.get(Lang.SEND), new byte[]{1, 0, 11}));
        page.focusIndex = 2;
        UiManager.pageStack.push(page);
    }

    private static void showExtendedForm() {
        Page page = new Page(Config.appTitle);
        page.addComponent(new TextItem(Lang.get(Lang.SMS_HEADER)));
        page.addComponent(new TextItem(Lang.get(Lang.PHONE_HINT)));
        FieldEditor mobile = new FieldEditor(Lang.get(Lang.PHONE), "", 3);
        page.addComponent(mobile);
        page.addComponent(new TextItem(Lang.get(Lang.MESSAGE)));
        FieldEditor message = new FieldEditor("", "", 0);
        page.addComponent(message);
        page.addComponent(new MenuSpacer(20, 3, -2));
        page.addComponent(new MenuSpacer(UiManager.width - 5, 1, Colors.get(14)));
        page.addComponent(new MenuCommand(Lang.get(Lang.SEND), new byte[]{1, 0, 13}));
        page.focusIndex = 2;
        UiManager.pageStack.push(page);
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd.getCommandType() == Command.OK) {
            PacketBuilder packetBuilder = new PacketBuilder((short) 5802);
            packetBuilder.write(((TextBox) displayable).getString());
            Connection.send(packetBuilder);
            Belrivex.display.setCurrent(UiManager.instance);
        } else if (cmd.getCommandType() == Command.CANCEL) {
            Belrivex.display.setCurrent(UiManager.instance);
        }
    }
}
