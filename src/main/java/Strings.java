import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The engine facade: text from /s.txt, resources, the record store, MIDlet settings, soft keys and
 * command labels, key mapping, screen size, music, sounds and vibration. DCFlirt calls init first;
 * before that the screen is taken as 240x320 and there are no settings.
 */
public final class Strings {

    public static SoundPlayer soundPlayer;
    private static MIDlet midlet;
    private static Canvas canvas;
    private static Hashtable table;
    private static int version;
    // Soft keys: [0] left, [1] right; -1 is free.
    private static int[] softKeys = {-1, -1};
    private static Hashtable labels = new Hashtable();
    private static TextFont defaultFont;
    private static Player music;
    private static int musicId = -1;
    private static Player sound;
    private static int soundLevel;

    public static void init(MIDlet m, Canvas c) {
        midlet = m;
        canvas = c;
    }

    // ---- text ----

    private static synchronized Hashtable table() {
        if (table == null) {
            Hashtable t = new Hashtable();
            byte[] data = read("/s.txt");
            if (data != null) {
                String text;
                try {
                    text = new String(data, "UTF-8");
                } catch (IOException e) {
                    text = new String(data);
                }
                int start = 0;
                while (start < text.length()) {
                    int end = text.indexOf('\n', start);
                    if (end < 0) {
                        end = text.length();
                    }
                    String line = text.substring(start, end);
                    // Strips the CR of CRLF line endings.
                    if (line.endsWith("\r")) {
                        line = line.substring(0, line.length() - 1);
                    }
                    int eq = line.indexOf('=');
                    if (eq > 0) {
                        try {
                            t.put(new Integer(Integer.parseInt(line.substring(0, eq).trim())), line.substring(eq + 1));
                        } catch (NumberFormatException e) {
                        }
                    }
                    start = end + 1;
                }
            }
            table = t;
            // clearCommands bumps the same counter.
            version++;
        }
        return table;
    }

    /** Unknown ids, and -1, give "". */
    public static String getString(int id) {
        String s = (String) table().get(new Integer(id));
        return s == null ? "" : s;
    }

    /** Replaces each {i} in fmt with args[i]. */
    public static String format(String fmt, String[] args) {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i < fmt.length()) {
            char c = fmt.charAt(i);
            // "{}", an unclosed "{", a non-numeric index and an out-of-range index are all copied
            // literally. For example, "{1} of {0}" with ["3", "5"] gives "5 of 3".
            int end = fmt.indexOf('}', i);
            if (c == '{' && end > i + 1) {
                try {
                    int n = Integer.parseInt(fmt.substring(i + 1, end));
                    if (n >= 0 && n < args.length) {
                        sb.append(args[n]);
                        i = end + 1;
                        continue;
                    }
                } catch (NumberFormatException e) {
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /** Changes each time the string table is (re)loaded. */
    public static int getStringsVersion() {
        table();
        return version;
    }

    /** A blank line and the standard notice of this kind (string 1245184 + 100 + kind). */
    public static String getTextSuffix(int kind) {
        // The prefix is four characters, backslash n backslash n, not two newlines.
        return "\\n\\n" + getString(1245284 + kind);
    }

    /** The MIDlet property Setting-n, null when absent. */
    public static String getSetting(int n) {
        return midlet == null ? null : midlet.getAppProperty("Setting-" + n);
    }

    // ---- resources ----

    /** The resource at path, or null when it is missing. */
    static byte[] read(String path) {
        InputStream in = Strings.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] loadBytes(int id) {
        return read("/r/" + id + ".bin");
    }

    public static byte[] readMap(int index) {
        return read("/m/" + index + ".bin");
    }

    /** The image /i/<id>.png, or null when missing. */
    public static Image loadImage(int id) {
        byte[] data = read("/i/" + id + ".png");
        // Undecodable data throws rather than returning null.
        return data == null ? null : Image.createImage(data, 0, data.length);
    }

    /** One width byte per glyph for chars 32..127. */
    public static byte[] loadCharWidths(int id) throws IOException {
        byte[] data = read("/w/" + id + ".bin");
        if (data == null) {
            throw new IOException("/w/" + id + ".bin");
        }
        return data;
    }

    public static void setDefaultFont(TextFont f) {
        defaultFont = f;
    }

    // ---- record store: record 1 of the named store ----

    public static byte[] readRecord(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            try {
                // Only record id 1 is used. The first addRecord in a new store gets id 1.
                return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
            } finally {
                rs.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            return null;
        }
    }

    public static void writeRecord(String name, byte[] data, int unused) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            try {
                if (rs.getNumRecords() > 0) {
                    rs.setRecord(1, data, 0, data.length);
                } else {
                    rs.addRecord(data, 0, data.length);
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (RecordStoreException e) {
        }
    }

    // ---- screen and keys ----

    public static int getScreenWidth() {
        return canvas == null ? 240 : canvas.getWidth();
    }

    public static int getScreenHeight() {
        return canvas == null ? 320 : canvas.getHeight();
    }

    public static int getSoftKeyHeight() {
        // 4 px of padding around the default font.
        return Font.getDefaultFont().getHeight() + 4;
    }

    /** Digit keys give their char, the game actions give '2' '4' '5' '6' '8', others 0. */
    public static int mapKey(int keyCode) {
        // MIDP's KEY_NUM0..KEY_NUM9 equal the char codes '0'..'9', so the key code is already the
        // char.
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return keyCode;
        }
        int action = 0;
        if (canvas != null) {
            try {
                // getGameAction throws for key codes that are not valid; those map to 0.
                action = canvas.getGameAction(keyCode);
            } catch (IllegalArgumentException e) {
            }
        }
        switch (action) {
            case Canvas.UP:
                return '2';
            case Canvas.LEFT:
                return '4';
            case Canvas.FIRE:
                return '5';
            case Canvas.RIGHT:
                return '6';
            case Canvas.DOWN:
                return '8';
        }
        return 0;
    }

    public static void clearSoftKeys() {
        softKeys[0] = -1;
        softKeys[1] = -1;
    }

    /** pos 1 = left, 3 = right, 0 = left if free, else right. */
    public static void setKey(int cmd, int pos) {
        // Any other pos goes to the right. A further command replaces whatever is on the right.
        if (pos == 1 || (pos == 0 && softKeys[0] == -1)) {
            softKeys[0] = cmd;
        } else {
            softKeys[1] = cmd;
        }
    }

    /** The command on soft key pos (1 left, 3 right), or -1. */
    public static int getSoftKey(int pos) {
        if (pos == 1) {
            return softKeys[0];
        }
        return pos == 3 ? softKeys[1] : -1;
    }

    public static void resetInput() {
        clearSoftKeys();
    }

    /** The label text is looked up once, here. */
    public static void registerCommand(int cmd, int labelId, Object icon, int kind) {
        // The label is looked up once, so a reloaded table does not change it until the command is
        // registered again. icon and kind are not kept.
        labels.put(new Integer(cmd), getString(labelId));
    }

    public static String getCommandLabel(int cmd) {
        // An unregistered command gives null.
        return (String) labels.get(new Integer(cmd));
    }

    /** Owners of registered commands see a new version and register them again (Assets does). */
    public static void clearCommands() {
        labels.clear();
        version++;
    }

    public static void reset() {
        clearSoftKeys();
        clearCommands();
    }

    // ---- sound, music, vibration; media failures are ignored ----

    /** Nothing plays while the sound question was answered off (level 0). */
    private static Player play(int id, int loops) {
        // soundLevel starts at 0, so nothing plays until setVibrate sets a level above 0.
        if (soundLevel == 0) {
            return null;
        }
        try {
            // A missing file or any media error ends in the catch and gives null.
            Player p = Manager.createPlayer(new ByteArrayInputStream(read("/a/" + id + ".wav")), "audio/x-wav");
            p.realize();
            p.setLoopCount(loops);
            p.start();
            return p;
        } catch (Throwable t) {
            return null;
        }
    }

    private static void close(Player p) {
        try {
            if (p != null) {
                p.close();
            }
        } catch (Throwable t) {
        }
    }

    /** Starts music id (loops -1 = endless) unless it is already the current music. */
    public static void setMode(int id, int loops) {
        if (id == musicId) {
            return;
        }
        clearMode();
        // musicId is recorded even when play returns null. The same id is not retried until
        // clearMode, even after sound is turned on.
        musicId = id;
        music = play(id, loops);
    }

    public static void clearMode() {
        close(music);
        music = null;
        musicId = -1;
    }

    public static void playSound(int id, int loops) {
        // Only one sound plays at a time: a new one closes the previous.
        close(sound);
        sound = play(id, loops);
    }

    public static void postEvent(int id, int n) {
        playSound(id, n);
    }

    public static SoundPlayer getSoundPlayer() {
        return soundPlayer;
    }

    public static void setVibrate(int level) {
        // The level is stored even before init. Each level above 0 also vibrates for level × 100
        // ms; level 3 gives 300 ms.
        soundLevel = level;
        if (level > 0 && midlet != null) {
            Display.getDisplay(midlet).vibrate(level * 100);
        }
    }

    /** The sound and vibration level last set; 0 is off. */
    public static int getSoundLevel() {
        return soundLevel;
    }

    /** Leaving a game: the music and sounds stop... */
    public static void beginQuit() {
        clearMode();
        close(sound);
        sound = null;
    }

    /** ...and the soft keys are cleared. */
    public static void endQuit() {
        clearSoftKeys();
    }
}
