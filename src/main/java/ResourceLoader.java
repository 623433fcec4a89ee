/*
 * Returns cached templates by id. Otherwise it reads /g/sprites.txt once into a table, then builds
 * a Sprite from the id's table row, its PNG strip and its optional .dat shorts. It caches the
 * result only when the caller asks.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads sprite templates: the strip /g/<id>.png, its row in /g/sprites.txt
 * (id frames anchorX anchorY frameMs) and the optional data block /g/<id>.dat.
 */
public final class ResourceLoader {

    private static Hashtable sprites = new Hashtable();
    /**
     * Parsed sprites.txt rows; null until the first load needs it, then kept for the process.
     */
    private static Hashtable table;

    /** Returns a template to copy with new Sprite(template); id -1 or a missing strip is empty. */
    public static Sprite load(int id, boolean cache) {
        Integer key = new Integer(id);
        Sprite sprite = (Sprite) sprites.get(key);
        if (sprite != null) {
            return sprite;
        }
        if (table == null) {
            table = readTable();
        }
        int[] row = (int[]) table.get(key);
        if (row == null) {
            // An id with no row gets one frame, anchor (0, 0) and 100 ms per frame.
            row = new int[] {1, 0, 0, 100};
        }
        Image image = null;
        short[] data = null;
        if (id != -1) {
            byte[] png = Strings.read("/g/" + id + ".png");
            if (png != null) {
                image = Image.createImage(png, 0, png.length);
            }
            // big-endian shorts
            byte[] dat = Strings.read("/g/" + id + ".dat");
            if (dat != null) {
                // An odd trailing byte is dropped: 5 bytes give 2 shorts.
                data = new short[dat.length >> 1];
                for (int i = 0; i < data.length; i++) {
                    // The masks stop sign extension: bytes 0x01 0xFF give 511.
                    data[i] = (short) ((dat[2 * i] & 255) << 8 | dat[2 * i + 1] & 255);
                }
            }
        }
        sprite = new Sprite(image, row[0], row[1], row[2], row[3], data);
        // Without caching, each call builds and returns a new Sprite.
        if (cache) {
            sprites.put(key, sprite);
        }
        return sprite;
    }

    // id -> {frames, anchorX, anchorY, frameMs}; '#' starts a comment
    private static Hashtable readTable() {
        Hashtable t = new Hashtable();
        byte[] b = Strings.read("/g/sprites.txt");
        if (b == null) {
            return t;
        }
        int[] nums = new int[5];
        int count = 0;
        int v = 0;
        boolean digits = false;
        boolean negative = false;
        boolean comment = false;
        // Running one past the end with a fake newline flushes a last line that has no newline.
        for (int i = 0; i <= b.length; i++) {
            int c = i < b.length ? b[i] : '\n';
            if (!comment && c >= '0' && c <= '9') {
                v = v * 10 + c - '0';
                digits = true;
            } else if (!comment && c == '-') {
                negative = true;
            } else {
                // Numbers past the fifth on a line are ignored.
                if (digits && count < 5) {
                    nums[count++] = negative ? -v : v;
                }
                v = 0;
                digits = false;
                negative = false;
                if (c == '#') {
                    comment = true;
                } else if (c == '\n') {
                    // Only lines with exactly five numbers count: "12 4 0 -3 80" maps 12 to {4, 0,
                    // -3, 80}.
                    if (count == 5) {
                        t.put(new Integer(nums[0]), new int[] {nums[1], nums[2], nums[3], nums[4]});
                    }
                    count = 0;
                    comment = false;
                }
            }
        }
        return t;
    }
}
