/*
 * Records microphone audio through the Mobile Media API into in-memory byte arrays, keeps them as
 * a numbered list of clips, plays clips or supplied bytes back, and builds the recorder's menu
 * page. The constructor probes once for a capture locator, an AMR encoding suffix and a playback
 * content type. startRecord, stopRecord and advanceElapsed share the recorder player, its control
 * and its buffer. playClip, stopPlayback and playerUpdate share the playback player and
 * playingIndex. buildMenu reads the recording flag, the playback state, playingIndex and lastError
 * to choose among its idle, playing and recording layouts.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;

import ru.belrivex.mobile.MainCanvas;

public final class AudioRecorder implements PlayerListener
{
    private RecordControl recordControl;
    private ByteArrayOutputStream recordBuffer;
    private String captureLocator;
    private Player recorderPlayer;
    /**
     * Length limit checked by advanceElapsed: once elapsedMillis reaches it, recording stops; zero
     * or less turns the limit off.
     */
    private long maxRecordMillis;
    /**
     * Time recorded so far, built only from the deltas passed to advanceElapsed and reset by
     * startRecord; buildMenu shows it in whole seconds.
     */
    private long elapsedMillis;
    private boolean recording = false;
    /**
     * Recorded clips as byte arrays in recording order; a clip's position here is the index
     * carried in menu command data.
     */
    private Vector clips;
    private Player playbackPlayer;
    private ByteArrayInputStream playbackStream;
    private String lastError;
    /**
     * Query suffix including its leading '?', appended to the capture locator when startRecord
     * gets no params; empty means the bare locator.
     */
    private String encodingParams = "";
    /**
     * Index into FORMAT_NAMES used as the playback content type; at 0 the null entry lets Manager
     * detect the type itself.
     */
    private int formatIndex = 0;
    /**
     * Entries 0 and 1 are null, so those indices play with no content type; detectCaptureFormat
     * only considers 2 to 5, and playBytes uses its dataType argument directly as the index.
     */
    private static String[] FORMAT_NAMES =
        new String[]{null, null, "amr", "mpeg", "wav", "x-wav"};
    /**
     * Clip being played, or -1 when none; cleared on stop and when a player reports STOPPED or
     * END_OF_MEDIA.
     */
    private int playingIndex;
    /**
     * Tokens of the audio.encodings property, offered as the choices of the format field; stays
     * null when the property is absent.
     */
    private String[] supportedEncodings;

    /**
     * Registered on each player this class starts for playback. On stop or end of media the player
     * is detached and closed; the playbackPlayer field still holds it, but its state is then no
     * longer STARTED, so buildMenu treats playback as over.
     */
    public final void playerUpdate(Player player, String state, Object data)
    {
        if (state == PlayerListener.STOPPED || state == PlayerListener.END_OF_MEDIA)
        {
            player.removePlayerListener(this);
            player.close();
            System.gc();
            playingIndex = -1;
        }
    }

    public AudioRecorder()
    {
        detectCaptureFormat();
        clips = new Vector(5);
        lastError = null;
        playingIndex = -1;
    }

    private boolean detectCaptureFormat()
    {
        String encodings = System.getProperty("audio.encodings");
        String[] locators = new String[]
            {"capture://audio", "capture://devmic",
                "capture://devmic0", "capture://devmic1"};
        // Kept as the default if none of the locators can be opened.
        captureLocator = locators[0];
        // Use the first capture locator that can be opened
        for (int i = 0; i < locators.length; i++)
        {
            try
            {
                // The player is created only to test the locator; an exception moves on to the
                // next one.
                Manager.createPlayer(locators[i]);
                captureLocator = locators[i];
                break;
            }
            catch (Exception e)
            {
                continue;
            }
        }

        if (encodings != null)
        {
            supportedEncodings = MobileUtils.split(encodings, " ");
            for (int i = 0; i < supportedEncodings.length; i++)
            {
                // Requires "amr" after the first character, so a token such as "encoding=amr"
                // matches at index 9 and becomes "?encoding=amr", while a bare "amr" token does
                // not.
                if (supportedEncodings[i].indexOf("amr") > 0)
                {
                    encodingParams = "?" + supportedEncodings[i];
                    break;
                }
            }
        }

        String[] captureTypes = Manager.getSupportedContentTypes("capture");
        if (captureTypes != null && captureTypes.length > 0)
        {
            // The outer loop runs over formats, so the order amr, mpeg, wav, x-wav decides the
            // choice rather than the order of the reported types; "audio/x-wav" does not match the
            // wav entry because it must start with "audio/wav".
            for (int i = 2; i < FORMAT_NAMES.length; i++)
            {
                for (int j = 0; j < captureTypes.length; j++)
                {
                    if (captureTypes[j] != null
                        && captureTypes[j].startsWith("audio/" + FORMAT_NAMES[i]))
                    {
                        formatIndex = i;
                        return true;
                    }
                }
            }
        }
        // On no match formatIndex stays 0; the constructor ignores this result.
        return false;
    }

    public final void startRecord(String params, long maxMillis)
    {
        // 300000 ms means advanceElapsed stops the recording after five minutes of counted time.
        maxRecordMillis = 300000;
        elapsedMillis = 0;
        try
        {
            lastError = null;
            String locator;
            if (params != null)
            {
                locator = captureLocator + "?" + params;
            }
            else
            {
                locator = captureLocator + encodingParams;
            }
            recorderPlayer = Manager.createPlayer(locator);
            recorderPlayer.realize();
            // The RecordControl is fetched only after realize, and the stream is set before
            // startRecord so captured data has somewhere to go.
            recordControl =
                (RecordControl) recorderPlayer.getControl("RecordControl");
            recordBuffer = new ByteArrayOutputStream();
            recordControl.setRecordStream(recordBuffer);
            recordControl.startRecord();
            recorderPlayer.start();
            // Set only after every step succeeded, so a failure leaves recording false and
            // stopRecord does nothing.
            recording = true;
            // Stores the params used, with the locator's '?'; without any, the start-up encoding stays.
            if (params != null) {
                encodingParams = "?" + params;
            }
            playingIndex = -1;
        }
        catch (Exception e)
        {
            Logger.log("startRec:\n" + e.toString() + "\n" + e.getMessage());
            // The message becomes the error text that buildMenu shows.
            lastError = e.getMessage();
            e.printStackTrace();
        }
    }

    public final void stopRecord()
    {
        try
        {
            lastError = null;
            if (recording)
            {
                // Cleared first, so a later call, including one from advanceElapsed, does not stop
                // the same recording again even if a step below throws.
                recording = false;
                recordControl.stopRecord();
                // commit finishes writing into recordBuffer before its bytes are copied out as a
                // new clip.
                recordControl.commit();
                recorderPlayer.stop();
                recorderPlayer.close();
                byte[] record = recordBuffer.toByteArray();
                clips.addElement(record);
                recorderPlayer = null;
            }
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
            // Copying a long recording can exhaust memory; that case gets a dialog for the user
            // instead of an entry in lastError.
            MainCanvas.addDialog(Lang.getString(Lang.outOfMemoryMsg),
                    "Не хватает памяти для сохранения данных!\n" +
                    "Попробуйте записывать клипы покороче, или в другом формате.");
        }
        catch (Throwable e)
        {
            lastError = e.getMessage();
            e.printStackTrace();
        }
    }

    public final void advanceElapsed(long delta)
    {
        if (recording)
        {
            elapsedMillis += delta;
            // With a delta of 1000 per call, the 300th call brings the total to 300000 and stops
            // the recording.
            if (maxRecordMillis > 0 && elapsedMillis >= maxRecordMillis)
            {
                stopRecord();
            }
        }
    }

    public final byte[] getClip(int i)
    {
        // Indices at or past the end give null, which playClip treats as nothing to play.
        if (i < clips.size())
        {
            return (byte[])clips.elementAt(i);
        }
        else
        {
            return null;
        }
    }

    public final void playClip(int i)
    {
        try
        {
            byte[] clip;
            lastError = null;
            // Only one playback player is kept, so an earlier one is stopped and closed first.
            if (playbackPlayer != null)
            {
                stopPlayback();
            }
            if ((clip = getClip(i)) != null)
            {
                playbackStream = new ByteArrayInputStream(clip);
                // The content type comes from the detected capture format; for a null name Manager
                // works out the type from the data.
                if (FORMAT_NAMES[formatIndex] == null)
                {
                    playbackPlayer =
                        Manager.createPlayer(playbackStream, null);
                }
                else
                {
                    playbackPlayer =
                        Manager.createPlayer
                            (playbackStream, "audio/" + FORMAT_NAMES[formatIndex]);
                }
                playbackPlayer.addPlayerListener(this);
                playbackPlayer.prefetch();
                playbackPlayer.realize();
                playbackPlayer.start();
            }
            playingIndex = i;
        }
        catch (Exception e)
        {
            // Errors are only printed, so lastError stays null and the menu shows no error.
            e.printStackTrace();
        }
    }

    public final void stopPlayback()
    {
        lastError = null;
        if (playbackPlayer != null)
        {
            try
            {
                // If stop or close throws, the player and playingIndex are left as they were.
                playbackPlayer.stop();
                playbackPlayer.close();
                playbackPlayer = null;
                playingIndex = -1;
            }
            catch (Exception e)
            {
            }
        }
    }

    public final Page buildMenu(boolean refreshMode)
    {
        String playingFormat;
        boolean isPlaying;
        Page menu = new Page("Запись аудио");
        // Builds a readable format label from the stored suffix: "?encoding=amr&rate=8000" loses
        // the '?', then the nine characters of "encoding=", then each '&' becomes a space, giving
        // "amr rate=8000".
        playingFormat = encodingParams.startsWith("?") ? encodingParams.substring(1) : encodingParams;
        isPlaying =
                playbackPlayer != null && playbackPlayer.getState() == Player.STARTED;

        if (playingFormat.length() > 0)
        {
            if (playingFormat.startsWith("encoding"))
                playingFormat = playingFormat.substring(9);
            playingFormat = playingFormat.replace('&',' ');
        }
        if (!recording)
        {
            if (!isPlaying)
            {
                menu.addComponent(new TextItem("Выберите формат:"));
                EditField formats;
                formats = new EditField("Формат записи", "По умолчанию", 0,
                        supportedEncodings);
                formats.selectIndex(1);
                // Local 14 reads the chosen format from component 1.
                formats.index = 1;
                menu.addComponent(formats);
                menu.addComponent(new MenuSpacer(20, 3, 0xfffffffe));
                menu.addComponent(new MenuSpacer(Screen.screenWidth - 6, 1,
                        ColorSchemes.getColor(14)));
                menu.rawData = new byte[]{1, 0, 14};
                menu.caption = "Запись";
                if (clips.size() > 0)
                {
                    for (int i = 0; i < clips.size(); i++)
                    {
                        byte[] clip;
                        MenuCommand cmd;
                        clip = (byte[])clips.elementAt(i);
                        // Object.toString on an array gives its type and identity hash, so this
                        // value depends on the array instance, not its content. The label shows
                        // whole kilobytes by integer division, so a 1500-byte clip shows 1 and
                        // anything under 1024 bytes shows 0.
                        int hashCode = clip.toString().hashCode();
                        // Command data carries the clip index and the bytes of its hash
                        cmd = new MenuCommand("Запись " +
                                (clip.length/1024) + " Кб",
                                new byte[]{1, 0, 0x16, 0, 0, 0, (byte)i,
                                        MobileUtils.shiftToByte(hashCode, 3),
                                        MobileUtils.shiftToByte(hashCode, 2),
                                        MobileUtils.shiftToByte(hashCode, 1),
                                        MobileUtils.shiftToByte(hashCode, 0)});
                        cmd.index = hashCode;
                        menu.addComponent(cmd);
                    }
                }
            }
            else
            {
                // playingIndex is zero-based, so the first clip is shown as 1.
                menu.addComponent(new TextItem("Прослушивание...\nЗапись " +
                        (playingIndex+1)));
            }
        }
        else
        {
            menu.addComponent(new TextItem("Запись в формате: "
                    + playingFormat));
            menu.addComponent(new TextItem("Записано секунд: "
                    + elapsedMillis/1000));
            // Selects the seconds line, the last component at this point; the size line is added
            // after it.
            menu.selectedIndex = menu.components.size()-1;
            int size;
            // The size line appears only once the buffer holds data.
            if ((size = recordBuffer.size()) > 0)
            {
                menu.addComponent(new TextItem("Записано "
                        + size/1024 + " Кб"));
            }
            menu.rawData = new byte[]{1, 0, 15};
            menu.caption = Lang.getString(Lang.recordTitle);
        }

        if (isPlaying)
        {
            menu.title = Lang.getString(Lang.recordTitle);
            menu.extraData = new byte[]{1, 0, 0x11};
        }
        if (lastError != null)
        {
            menu.addComponent(new MenuSpacer(20, 3, 0xfffffffe));
            menu.addComponent(new TextItem
                    ("Произошла ошибка:\n" + lastError));
        }
        if (!recording && !isPlaying)
        {
            menu.addComponent(new MenuSpacer(20, 3, 0xfffffffe));
            menu.addComponent(new MenuCommand("Мои файлы",
                    PacketBuilder.buildDataPacket((short)6201,
                    new byte[]{0, 2})));
        }
        menu.showHints = refreshMode;
        // playerUpdate and stopPlayback reset playingIndex, so this holds only while recording or
        // while a clip plays.
        if (recording || playingIndex >= 0)
        {
            menu.anchor = 500;
            menu.blob = new byte[]{1, 0, 0x13};
        }
        return menu;
    }

    /**
     * Builds the submenu for one clip; each child's data ends with the clip index as a single
     * byte, which wraps to a negative value for indices above 127.
     */
    public static MenuItem createClipItem(int i, int targetId)
    {
        MenuItem item = new MenuItem("AudioItem");
        item.addChild(new MenuItem("Прослушать",
                new byte[]{1, 0, 0x10, 0, 0, 0, (byte)i}));
        item.addChild(new MenuItem(Lang.getString(Lang.saveLabel),
                new byte[]{1, 0, 0x14, 0, 0, 0, (byte)i}));
        item.addChild(new MenuItem(Lang.getString(Lang.deleteLabel),
                new byte[]{1, 0, 0x17, 0, 0, 0, (byte)i}));
        item.targetId = targetId;
        item.hasIcon = true;
        return item;
    }

    public final void removeClip(int i)
    {
        // Later clips shift down by one, so indices already placed in built menus then point at
        // different clips; an index out of range throws.
        clips.removeElementAt(i);
    }

    /**
     * Plays bytes from elsewhere in a player that is not stored, so stopPlayback cannot stop it;
     * playerUpdate closes it when it ends. dataType must index FORMAT_NAMES (0 to 5); any failure,
     * including a bad index, is silently dropped.
     */
    public final void playBytes(byte[] data, short dataType)
    {
        try
        {
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            Player player;
            if (FORMAT_NAMES[dataType] == null)
            {
                player = Manager.createPlayer(stream, null);
            }
            else
            {
                player = Manager.createPlayer(stream,
                        "audio/" + FORMAT_NAMES[dataType]);
            }
            player.addPlayerListener(this);
            player.prefetch();
            player.realize();
            player.start();
        }
        catch (Exception e)
        {
        }
    }
}
