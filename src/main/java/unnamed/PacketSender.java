/*
 * Runs one background thread that owns the server socket and sends queued packets in order.
 * Callers add PacketBuilder objects or raw byte arrays through enqueue or enqueueRaw. The loop
 * frames each builder, writes the frame with a length prefix in 1024-byte chunks while updating
 * the busy indicator, and then removes it from the queue. A failed write or missing stream sets
 * needsReconnect; the loop then replaces the socket, the output stream and PacketReader.input
 * under connectionLock, putting a login packet at the head of the queue when logged in. A
 * keep-alive packet is queued after 50 seconds without a send.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import ru.belrivex.mobile.Belrivex;
import ru.belrivex.mobile.MainCanvas;

public final class PacketSender
implements Runnable
{
    /**
     * Time of the last send, or of the last loop pass while disconnected; this drives the
     * 50-second keep-alive.
     */
    private static long lastSendTime = 0L;
    /**
     * Holds both PacketBuilder and byte[] elements; the head is removed only at the end of a write
     * attempt.
     */
    private static final Vector pendingQueue = new Vector();
    public static boolean running = true;
    private static DataOutputStream outputStream;
    public static boolean needsReconnect = false;
    private SocketConnection socket;
    public static boolean connected = false;
    private static boolean loginSent = false;
    public static final Object connectionLock = new Object();
    public static PacketSender instance;
    /**
     * Percent of the current packet written so far, from 0 to 100; reset to 0 at the end of every
     * loop pass.
     */
    private static int sendProgress = 0;
    /**
     * Clearing it from outside ends the chunk loop early.
     */
    public static boolean sending = true;
    public static boolean uploadingLargePacket = false;

    public PacketSender() {
        instance = this;
        Thread thread;
        (thread = new Thread(this)).start();
    }

    public static int getSendProgress() {
        return sendProgress;
    }

    public static void enqueue(PacketBuilder packet) {
        // Type 7 packets are refused while logged out, with an offline dialog and the busy flag
        // cleared; every other type is queued even when logged out.
        if (!Belrivex.loggedIn && packet.getPacketType() == 7) {
            Screen.busy = false;
            MainCanvas.addDialog(Lang.getString(Lang.offlineTitle), Lang.getString(Lang.offlineMessage), (byte)1);
            return;
        }

        pendingQueue.addElement(packet);
    }

    public static void enqueueRaw(byte[] data) {
        if (data != null) {
            pendingQueue.addElement(data);
        }
    }

    /**
     * Nothing is queued here: the page's blob goes straight to PacketReader.handlePacket on the
     * caller's thread.
     */
    public static void enqueueMessage(Page page) {
        PacketReader.handlePacket(page.blob);
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
                connected = false;
                socket = null;
            } catch (IOException e) {
            }
        }
    }

    private static void closeOutputStream() {
        if (outputStream != null) {
            try {
                outputStream.close();
                outputStream = null;
            } catch (IOException e) {
            }
        }
    }

    public static String getLocalAddress() {
        try {
            // Any failure, including no instance or no socket yet, returns an empty string.
            return instance.socket.getLocalAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public final void run() {
        while (running) {
            long now = System.currentTimeMillis();
            // While disconnected, the keep-alive timer keeps restarting, so the first keep-alive
            // falls due 50 seconds after a connection comes up.
            if (!connected) {
                lastSendTime = now;
            }

            // keep-alive packet, also sent when a refresh is requested
            if (Initializer.forceRefresh || Belrivex.loggedIn && now - lastSendTime >= 50000L) {
                PacketBuilder keepAlive = new PacketBuilder((short)100);
                String cellInfo;
                // Cell info, when Initializer has some pending, is written into the keep-alive
                // body.
                if ((cellInfo = Initializer.consumeCellInfo()) != null) {
                    keepAlive.writeString(cellInfo);
                }

                enqueue(keepAlive);
                lastSendTime = now;
            }
            if (pendingQueue.size() > 0) {
                if (outputStream != null && PacketReader.input != null) {
                    byte[] data = null;
                    if (pendingQueue.elementAt(0) instanceof PacketBuilder) {
                        PacketBuilder packet = (PacketBuilder)pendingQueue.elementAt(0);
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        DataOutputStream out = new DataOutputStream(buffer);
                        try {
                            byte[] body = packet.toByteArray();
                            short type = packet.getPacketType();
                            // a second login packet is sent on a new connection, in place of the automatic login
                            if (type == 77 && connected && loginSent) {
                                Belrivex.loggedIn = false;
                                loginSent = false;
                                needsReconnect = true;
                                connected = false;
                            } else if (type == 77) {
                                loginSent = true;
                            }
                            // Typed builders are framed as type, session id, body length and body,
                            // so a 10-byte body becomes 2 + 4 + 4 + 10 = 20 bytes. Type 0 builders
                            // carry their type in the body's first two bytes and get no length
                            // field, so 10 bytes become 2 + 4 + 8 = 14.
                            if (type != 0) {
                                out.writeShort(type);
                            } else {
                                out.write(body, 0, 2);
                            }
                            out.writeInt(Config.sessionId);
                            if (type != 0) {
                                out.writeInt(body.length);
                            }
                            if (type != 0) {
                                out.write(body);
                            } else {
                                out.write(body, 2, body.length - 2);
                            }
                            out.flush();
                            buffer.flush();
                            data = buffer.toByteArray();
                        } catch (IOException e) {
                        }
                    } else {
                        data = (byte[])pendingQueue.elementAt(0);
                    }
                    // When a second login has forced a reconnect, nothing is written; that login
                    // stays at the head and goes out first on the new connection.
                    if (!needsReconnect) {
                        try {
                            if (data != null) {
                                if (data.length > 1024) {
                                    sendProgress = 1;
                                }
                                int offset = 0;
                                int length;
                                // The frame is prefixed by its length. chunkCount is length / 1024
                                // but at least 1; 2500 bytes go out as writes of 1024, 1024 and
                                // 452, with progress at 40, 81 and 100 percent.
                                int chunkCount = (length = data.length) / 1024 == 0 ? 1 : length / 1024;
                                sending = true;
                                outputStream.writeInt(length);
                                // The frame's type is read back from its first two bytes:
                                // keep-alives (type 100) leave the busy flag alone, and type 5502
                                // also sets uploadingLargePacket.
                                short packetType = (short)(data[0] << 8 | data[1]);
                                if (chunkCount > 0 && packetType != 100) {
                                    Screen.busy = true;
                                    if (packetType == 5502) {
                                        uploadingLargePacket = true;
                                    }
                                }

                                while (offset < length && sending) {
                                    int chunkSize = 1024;
                                    if (length - offset < 1024) {
                                        chunkSize = length - offset;
                                    }

                                    outputStream.write(data, offset, chunkSize);
                                    sendProgress = (offset += chunkSize) * 100 / length;
                                    // The progress bar and a counter such as 1/2 appear only for
                                    // frames of at least 2048 bytes, where chunkCount is above 1.
                                    if (chunkCount > 1) {
                                        Screen.setBusyProgress(sendProgress);
                                        Screen.setBusyText(new StringBuffer().append(offset / 1024).append("/").append(chunkCount).append(Lang.getString(Lang.uploadSuffix)).toString());
                                    }

                                    Screen.repaintNeeded = true;
                                    Belrivex.canvas.repaint();
                                    MobileUtils.sleepQuietly(5L);
                                }

                                outputStream.flush();
                                lastSendTime = now;
                            }

                            // Reached after a full write or after sending was cleared mid-frame,
                            // and in both cases the head is removed. After an IOException, the
                            // packet stays queued and is sent again after the reconnect.
                            pendingQueue.removeElementAt(0);
                            sendProgress = 100;
                            uploadingLargePacket = false;
                        } catch (IOException e) {
                            Logger.log(e.toString());
                            e.printStackTrace();
                            needsReconnect = true;
                            connected = false;
                        } catch (SecurityException e) {
                            // A security refusal shows a dialog and leaves the packet queued
                            // without setting needsReconnect.
                            MainCanvas.addDialog(Lang.getString(Lang.securityErrorTitle), Lang.getString(Lang.noNetworkPermissionMsg), (byte)1);
                            Screen.busy = false;
                        } catch (Throwable e) {
                            MainCanvas.addDialog(e.getMessage(), e.toString());
                            needsReconnect = true;
                            connected = false;
                        }
                    }
                    if (data.length > 1024) {
                        Screen.busy = false;
                    }
                } else {
                    // With no open streams, the reconnect step below runs on this same pass,
                    // because the queue is not empty.
                    needsReconnect = true;
                }
            }
            sendProgress = 0;
            int sleepTime = 100;
            // Reconnecting waits until something is queued, so an idle, disconnected client opens
            // no socket.
            if (needsReconnect && pendingQueue.size() > 0) {
                synchronized (connectionLock) {
                    // Input, output and socket are all closed before a new socket is opened, and
                    // the whole swap runs while connectionLock is held.
                    PacketReader.closeInput();
                    closeOutputStream();
                    closeSocket();

                    try {
                        this.socket = (SocketConnection) Connector.open(Config.serverUrl, Connector.READ_WRITE);
                        ++Config.connectionStamp;
                        this.socket.getLocalAddress();
                        outputStream = this.socket.openDataOutputStream();
                        PacketReader.input = this.socket.openDataInputStream();
                        if (Belrivex.loggedIn) {
                            PacketBuilder login;
                            (login = new PacketBuilder((short) 77)).writeInt(
                                    Config.userId);
                            login.writeString(Config.password);
                            login.writeByte((byte) 3);
                            login.writeByte((byte) 3);
                            login.writeShort(Belrivex.bufferSize);
                            login.writeInt(Belrivex.refId);
                            login.writeLong(Belrivex.optionsStamp);
                            login.writeString(getLocalAddress());
                            // The login goes to the front so it comes before everything already
                            // queued. It carries the user id, password, two fixed bytes, buffer
                            // size, refId, options stamp and the new local address.
                            pendingQueue.insertElementAt(login, 0);
                        }
                        needsReconnect = false;
                        connected = true;
                        // connected is set while loginSent stays false, so the queued login is
                        // sent as the first on this connection instead of forcing another
                        // reconnect.
                        loginSent = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.socket = null;
                        needsReconnect = true;
                        connected = false;
                        ++Config.retryCount;
                        // While logged out, once retryCount is above 0 the counter resets and
                        // retrying stops; handlePacket gets an empty array when canOpenConnection
                        // returns false.
                        if (!Belrivex.loggedIn && Config.retryCount > 0) {
                            Config.retryCount = 0;
                            needsReconnect = false;
                            Screen.busy = false;
                            if (!MobileUtils.canOpenConnection("")) {
                                PacketReader.handlePacket(new byte[0]);
                            }

                        }
                    } catch (SecurityException e) {
                        // Without network permission, the queue is emptied and the options form is
                        // shown, with no retry.
                        needsReconnect = false;
                        pendingQueue.removeAllElements();
                        PacketReader.showOptionsForm();
                    } catch (Throwable e) {
                        // For other errors, retrying continues only while canOpenConnection
                        // returns true; otherwise the queue is dropped and handlePacket gets an
                        // empty array.
                        if (!MobileUtils.canOpenConnection("")) {
                            needsReconnect = false;
                            pendingQueue.removeAllElements();
                            PacketReader.handlePacket(new byte[0]);
                        } else {
                            needsReconnect = true;
                        }
                        connected = false;
                    }
                }
                // After a failed attempt the loop waits 2 seconds before the next pass; otherwise
                // it polls every 100 ms.
                sleepTime = needsReconnect ? 2000 : 100;
            }
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
            }
        }
        // Reached once running is cleared, so the connection is closed as the thread ends.
        closeOutputStream();
        this.closeSocket();
    }

    /**
     * Closes the connection but leaves the thread running; needsReconnect makes it reconnect as
     * soon as a packet is queued.
     */
    public final void stop() {
        closeOutputStream();
        this.closeSocket();
        connected = false;
        needsReconnect = true;
    }
}
