import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames cut from image strips. Each frame keeps its own image, source x, size, anchor and
 * period, so a sprite built from parts can mix strips. Copies of a template share those tables
 * and keep their own frame and animation state.
 */
public final class Sprite {

    private Image[] images;
    private int[] srcX;
    private int[] widths;
    private int[] heights;
    private int[] offsetX;
    private int[] offsetY;
    private int[] periods;
    private short[] data;
    private int frame;
    private int step;
    private int elapsed;
    private boolean running;
    private boolean once;
    private boolean finished;

    /** A strip of equal frames from ResourceLoader; no image gives one empty 0x0 frame. */
    Sprite(Image image, int frames, int anchorX, int anchorY, int ms, short[] data) {
        if (image == null) {
            // A null image forces one frame so the tables are never empty. Its width of 0 makes
            // paint draw nothing.
            frames = 1;
        }
        alloc(frames);
        // This is integer division: a 100 px strip of 3 frames gives 33 px frames, and the last
        // column is never drawn.
        int w = image == null ? 0 : image.getWidth() / frames;
        for (int i = 0; i < frames; i++) {
            this.images[i] = image;
            this.srcX[i] = i * w;
            this.widths[i] = w;
            this.heights[i] = image == null ? 0 : image.getHeight();
            this.offsetX[i] = anchorX;
            this.offsetY[i] = anchorY;
            // A period of zero or less becomes 100 ms. A zero period would keep update's loop from
            // ever ending.
            this.periods[i] = ms > 0 ? ms : 100;
        }
        this.data = data;
    }

    /**
     * The copy shares every table and starts stopped on frame 0.
     */
    public Sprite(Sprite template) {
        this.images = template.images;
        this.srcX = template.srcX;
        this.widths = template.widths;
        this.heights = template.heights;
        this.offsetX = template.offsetX;
        this.offsetY = template.offsetY;
        this.periods = template.periods;
        this.data = template.data;
    }

    /** The frames of all parts, in order. */
    public Sprite(Sprite[] parts, boolean owned) {
        int n = 0;
        for (int i = 0; i < parts.length; i++) {
            n += parts[i].getFrameCount();
        }
        alloc(n);
        int k = 0;
        for (int i = 0; i < parts.length; i++) {
            Sprite p = parts[i];
            for (int f = 0; f < p.getFrameCount(); f++) {
                // A part whose images were released contributes null frames, which paint skips.
                this.images[k] = p.images == null ? null : p.images[f];
                this.srcX[k] = p.srcX[f];
                this.widths[k] = p.widths[f];
                this.heights[k] = p.heights[f];
                this.offsetX[k] = p.offsetX[f];
                this.offsetY[k] = p.offsetY[f];
                this.periods[k] = p.periods[f];
                k++;
            }
        }
    }

    private void alloc(int n) {
        this.images = new Image[n];
        this.srcX = new int[n];
        this.widths = new int[n];
        this.heights = new int[n];
        this.offsetX = new int[n];
        this.offsetY = new int[n];
        this.periods = new int[n];
    }

    /** Draws the current frame with its anchor at (x, y). */
    public void paint(Graphics g, int x, int y) {
        int f = this.frame;
        // Nothing is drawn after release, for a missing image, or for a frame of zero width.
        if (this.images == null || this.images[f] == null || this.widths[f] == 0) {
            return;
        }
        g.drawRegion(this.images[f], this.srcX[f], 0, this.widths[f], this.heights[f], 0,
                x - this.offsetX[f], y - this.offsetY[f], Graphics.TOP | Graphics.LEFT);
    }

    /** Starts at frame first and moves step frames per period; once stops on the last frame. */
    public void play(int first, int step, boolean once) {
        this.frame = first;
        this.step = step;
        this.once = once;
        this.running = true;
        this.finished = false;
        this.elapsed = 0;
    }

    public void update(int ms) {
        if (!this.running) {
            return;
        }
        int n = this.widths.length;
        this.elapsed += ms;
        // A long ms advances several frames in one call.
        while (this.elapsed >= this.periods[this.frame]) {
            this.elapsed -= this.periods[this.frame];
            int next = this.frame + this.step;
            if (next >= n || next < 0) {
                if (this.once) {
                    // Even with a negative step, a finished one-shot animation rests on the last
                    // frame.
                    this.frame = n - 1;
                    this.running = false;
                    this.finished = true;
                    return;
                }
                // This wraps both ways. For example, n 4 and next -1 give 3, and next 5 gives 1.
                next = (next % n + n) % n;
            }
            this.frame = next;
        }
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void setFrame(int frame) {
        // The frame is not checked. An out-of-range frame makes the size getters throw.
        this.frame = frame;
    }

    public int getFrameCount() {
        return this.widths.length;
    }

    public int getWidth() {
        return this.widths[this.frame];
    }

    public int getHeight() {
        return this.heights[this.frame];
    }

    public int getOffsetX() {
        return this.offsetX[this.frame];
    }

    public int getOffsetY() {
        return this.offsetY[this.frame];
    }

    public short[] getData() {
        return this.data;
    }

    public int getDataStart() {
        return 0;
    }

    /** Drops this copy's image references; the cached template keeps its own. */
    public void release() {
        // After release the size and anchor tables are still readable, so layout still works and
        // only drawing stops.
        this.images = null;
    }
}
