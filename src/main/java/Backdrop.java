import javax.microedition.lcdui.Graphics;

/**
 * The shared menu background: a vertical gradient from a top to a bottom colour, drawn one line
 * at a time. It is light (paper), so the black menu titles and the outlined item text both show.
 */
public final class Backdrop {

    private static Backdrop[] layers = new Backdrop[1];
    private int top;
    private int bottom;

    private Backdrop(int top, int bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    /** Layer 0 is the menu background (the only layer). */
    public static Backdrop getLayer(int index) {
        // Created on first use. The array has a single slot, so any index other than 0 throws.
        if (layers[index] == null) {
            layers[index] = new Backdrop(0xFFF8E0, 0xF0D090);
        }
        return layers[index];
    }

    public void draw(Graphics g, int x, int y, int w, int h) {
        for (int i = 0; i < h; i++) {
            // Both colours are 0xRRGGBB with nothing above bit 23, so the red channel needs no
            // mask.
            int r = mix(this.top >> 16, this.bottom >> 16, i, h);
            int gr = mix(this.top >> 8 & 255, this.bottom >> 8 & 255, i, h);
            int b = mix(this.top & 255, this.bottom & 255, i, h);
            g.setColor(r, gr, b);
            g.fillRect(x, y + i, w, 1);
        }
    }

    /**
     * Integer interpolation: a = 200, b = 100, i = 50, n = 100 gives 200 - 100 * 50 / 100 = 150.
     * The last line (i = n - 1) stays just short of b.
     */
    private static int mix(int a, int b, int i, int n) {
        return a + (b - a) * i / n;
    }
}
