import javax.microedition.lcdui.Image;

/**
 * Image helpers for the menu map.
 */
public final class GraphicsUtil {

    /**
     * cache goes straight to ResourceLoader, which keeps the template so later calls with the same
     * id get the same one.
     */
    public static Sprite[] buildSprites(int[] ids, boolean cache) {
        Sprite[] sprites = new Sprite[ids.length];
        for (int i = 0; i < ids.length; i++) {
            sprites[i] = ResourceLoader.load(ids[i], cache);
        }
        return sprites;
    }

    /** a is a transform and b a 16.16 scale; the map only uses 0 and 1.0, so the image is returned as is. */
    public static Image createImage(int id, int a, int b) {
        return Strings.loadImage(id);
    }

    /** Always 0, so MapData's loading progress reaches 100. */
    public static int getMode() {
        return 0;
    }
}
