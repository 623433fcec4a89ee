import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu and dialog widget: a title over a column of items. Plain, choice and toggle items
 * take the focus; static text items are wrapped and, when too long, scrolled with '2' and '8'.
 * It paints no background: the caller fills it first.
 */
public final class Screen {

    public static Screen active;
    private static TextFont itemFont;
    private static TextFont titleFont;
    private static TextFont selectedFont;
    private static TextFont defaultFont;
    // bumped by setFonts, so every screen measures again
    private static int fontStamp;

    private static final int PAD = 2;
    private static final int HIGHLIGHT = 0x99CCFF;
    // item types; -1 = empty slot
    private static final int PLAIN = 0;
    private static final int TEXT = 1;
    private static final int CHOICE = 2;
    private static final int TOGGLE = 3;

    public int kind;
    public int subtype;
    public int itemCount;
    public int value;
    public int[] itemValues;
    public int[] colors;
    /**
     * -1 on either side means no command on that soft key.
     */
    public int[] actions = {-1, -1};

    String titleText;
    private Image titleImage;
    private Sprite titleSprite;
    private int[] types;
    String[] texts;
    private String[][] options;
    private Image[][] icons;
    private Sprite[] sprites;

    private int boundsX;
    private int boundsY;
    private int width;
    private int height;
    private int scroll;
    private boolean reveal;

    // layout for laidWidth: wrapped title and item lines, item tops and heights
    private int laidWidth = -1;
    private int laidStamp;
    private String[] titleLines;
    private int titleHeight;
    private String[][] lines;
    private int[] itemY;
    private int[] itemH;
    private int contentHeight;

    public static void setFonts(TextFont item, TextFont title, TextFont selected) {
        itemFont = item;
        titleFont = title;
        selectedFont = selected;
        fontStamp++;
    }

    private static TextFont font(TextFont f) {
        if (f != null) {
            return f;
        }
        if (defaultFont == null) {
            // With no font set, one shared font built on the platform default is used.
            defaultFont = new TextFont(null, null, Font.getDefaultFont(), 0, -1);
        }
        return defaultFont;
    }

    /** kind picks the look (4 and 5 are panels), flags become subtype. Items start empty. */
    public void setItemState(int kind, int itemCount, int flags) {
        this.kind = kind;
        this.subtype = flags;
        this.itemCount = itemCount;
        // All item arrays are made anew, so earlier items are lost. Every slot starts empty (type
        // -1) with no target.
        this.itemValues = new int[itemCount];
        this.colors = new int[itemCount];
        this.types = new int[itemCount];
        this.texts = new String[itemCount];
        this.options = new String[itemCount][];
        this.icons = new Image[itemCount][];
        this.sprites = new Sprite[itemCount];
        for (int i = 0; i < itemCount; i++) {
            this.itemValues[i] = -1;
            this.types[i] = -1;
        }
        // laidWidth -1 forces the next prepare to lay out again.
        this.laidWidth = -1;
        // Until it is laid out, a widget covers the screen (Assets' frame never is).
        setBounds(0, 0, Strings.getScreenWidth(), Strings.getScreenHeight());
    }

    /** This widget has a single look, so the style is not used. */
    public void setStyle(int style) {
    }

    public void setTitle(String text, Image image, int gfxType) {
        this.titleText = text;
        this.titleImage = image;
        this.titleSprite = null;
        this.laidWidth = -1;
    }

    public void setLabel(String text, Sprite sprite, int gfxType) {
        this.titleText = text;
        this.titleImage = null;
        this.titleSprite = sprite;
        this.laidWidth = -1;
    }

    private void setItem(int index, int type, String text, Image[] images, Sprite sprite, int value) {
        this.types[index] = type;
        // A null text is stored as "", so measuring and drawing need no null checks and an item
        // without a label centres its option.
        this.texts[index] = text == null ? "" : text;
        this.icons[index] = images;
        this.sprites[index] = sprite;
        this.itemValues[index] = value;
        this.laidWidth = -1;
    }

    /** type 0 = selectable item leading to target value, 1 = static text. */
    public void setItemText(int index, int type, String text, Sprite sprite, int value) {
        setItem(index, type == 1 ? TEXT : PLAIN, text, null, sprite, value);
    }

    public void setItemImages(int index, int type, String text, Image[] images, int value) {
        setItem(index, type == 1 ? TEXT : PLAIN, text, images, null, value);
    }

    /** A label and options cycled by '4'/'6'; colors[index] is the shown option. */
    public void setChoice(int index, String text, Sprite sprite, String[] labels, Sprite optionSprite, int value) {
        setItem(index, CHOICE, text, null, sprite, value);
        // A choice always starts on option 0.
        setOptions(index, labels, 0);
    }

    public void setChoiceImages(int index, String text, Image[] images, String[] labels, Image[] optionImages, int value) {
        setItem(index, CHOICE, text, images, null, value);
        setOptions(index, labels, 0);
    }

    /**
     * A toggle showing off (state 0) or on (state 1), flipped by '4', '6' and '5'; colors[index]
     * is the state. state 0 or 1 presets it, anything else keeps the preset. value is the target.
     */
    public void setDual(int index, int type, String off, String on, Sprite sprite, int state, int value) {
        setItem(index, TOGGLE, null, null, sprite, value);
        setOptions(index, new String[] {off, on}, state);
    }

    public void setDualImages(int index, int type, String off, String on, Image[] images, int state, int value) {
        setItem(index, TOGGLE, null, images, null, value);
        setOptions(index, new String[] {off, on}, state);
    }

    private void setOptions(int index, String[] labels, int state) {
        this.options[index] = labels;
        if (state == 0 || state == 1) {
            this.colors[index] = state;
        }
    }

    /** Focuses item index, or the next selectable item after it when it is static text. */
    public void setIndex(int index) {
        // If no selectable item follows, value keeps index even when it is not selectable, and no
        // item then shows focus.
        this.value = index;
        for (int i = index; i < this.itemCount; i++) {
            if (selectable(i)) {
                this.value = i;
                break;
            }
        }
        this.scroll = 0;
        // reveal makes the next paint scroll the focused item into view.
        this.reveal = true;
    }

    private boolean selectable(int i) {
        // Out of range, static text and empty slots (-1) never take the focus.
        return i >= 0 && i < this.itemCount && this.types[i] != TEXT && this.types[i] >= 0;
    }

    public void layout(int w, int h, boolean unused) {
        setBounds(0, 0, w, h);
    }

    /** The engine draws its soft-key bar over the bottom of the screen, so the area ends above it. */
    public void setBounds(int x, int y, int w, int h) {
        this.boundsX = x;
        this.boundsY = y;
        this.width = w;
        // A 320 px screen with a 20 px bar and y = 40 gives at most 260.
        this.height = Math.min(h, Strings.getScreenHeight() - Strings.getSoftKeyHeight() - y);
        this.reveal = true;
    }

    /** Widest title or item line (unwrapped) plus margins, at most maxW. */
    public int fitWidth(int maxW) {
        TextFont f = font(itemFont);
        int w = widest(this.titleText, font(titleFont));
        w = Math.max(w, this.titleImage != null ? this.titleImage.getWidth() : 0);
        w = Math.max(w, this.titleSprite != null ? this.titleSprite.getWidth() : 0);
        for (int i = 0; i < this.itemCount; i++) {
            int iw = iconWidth(i) + widest(this.texts[i], f);
            if (this.options[i] != null) {
                int ow = 0;
                for (int k = 0; k < this.options[i].length; k++) {
                    // Measured with the "< " and " >" marks drawn around a focused option, so
                    // focusing never needs more width.
                    ow = Math.max(ow, f.stringWidth("< " + this.options[i][k] + " >"));
                }
                iw += ow + 2 * PAD;
            }
            w = Math.max(w, iw);
        }
        // 4 * PAD is a 2 * PAD margin on each side, matching where paintItem starts text and
        // right-aligns options.
        return Math.min(w + 4 * PAD, maxW);
    }

    private static int widest(String text, TextFont f) {
        String[] ls = TextWrapper.wrap(text, f, Integer.MAX_VALUE);
        int w = 0;
        for (int i = 0; i < ls.length; i++) {
            w = Math.max(w, f.stringWidth(ls[i]));
        }
        return w;
    }

    /** Height of title and all items when laid out w wide, at most maxH. */
    public int fitHeight(int w, int maxH) {
        prepare(w);
        // PAD adds a bottom margin under the last item.
        return Math.min(this.titleHeight + this.contentHeight + PAD, maxH);
    }

    private int iconWidth(int i) {
        Image image = icon(i, false);
        return this.sprites[i] != null ? this.sprites[i].getWidth() + PAD : image != null ? image.getWidth() + PAD : 0;
    }

    private Image icon(int i, boolean focused) {
        Image[] a = this.icons[i];
        if (a == null || a.length == 0) {
            return null;
        }
        return focused && a.length > 1 && a[1] != null ? a[1] : a[0];
    }

    private void prepare(int w) {
        // The layout stays valid for the same width and font set; every setter resets laidWidth.
        if (this.laidWidth == w && this.laidStamp == fontStamp) {
            return;
        }
        this.laidWidth = w;
        this.laidStamp = fontStamp;
        int inner = w - 4 * PAD;
        TextFont tf = font(titleFont);
        TextFont f = font(itemFont);
        this.titleLines = this.titleText == null || this.titleText.length() == 0 ? new String[0]
                : TextWrapper.wrap(this.titleText, tf, inner);
        int th = this.titleLines.length * tf.getHeight()
                + (this.titleImage != null ? this.titleImage.getHeight() : 0)
                + (this.titleSprite != null ? this.titleSprite.getHeight() : 0);
        // An empty title takes no height, not even its padding.
        this.titleHeight = th > 0 ? th + 2 * PAD : 0;
        this.lines = new String[this.itemCount][];
        this.itemY = new int[this.itemCount];
        this.itemH = new int[this.itemCount];
        int y = 0;
        for (int i = 0; i < this.itemCount; i++) {
            this.itemY[i] = y;
            // An empty slot keeps itemH 0, so it takes no space.
            if (this.types[i] < 0) {
                continue;
            }
            int iconH = this.sprites[i] != null ? this.sprites[i].getHeight()
                    : icon(i, false) != null ? icon(i, false).getHeight() : 0;
            int h = f.getHeight();
            if (this.types[i] == TEXT) {
                // Static text wraps in the width left beside its icon.
                this.lines[i] = TextWrapper.wrap(this.texts[i], f, inner - iconWidth(i));
                h = this.lines[i].length * f.getHeight();
            }
            // Other items are one line tall: a 14 px font and a 20 px icon give 20 + 4 = 24.
            this.itemH[i] = Math.max(h, iconH) + 2 * PAD;
            y += this.itemH[i];
        }
        this.contentHeight = y;
        // Clamps the old scroll to the new content height.
        scrollBy(0);
    }

    private void scrollBy(int dy) {
        // max is negative when the content fits (100 px in 150 gives -50), and the outer Math.max
        // then pins scroll at 0.
        int max = this.contentHeight - (this.height - this.titleHeight);
        this.scroll = Math.max(0, Math.min(this.scroll + dy, max));
    }

    // scrolls the least that shows item i whole
    private void showItem(int i) {
        int area = this.height - this.titleHeight;
        // The bottom is checked before the top, so an item taller than the area shows its top.
        if (this.itemY[i] + this.itemH[i] > this.scroll + area) {
            this.scroll = this.itemY[i] + this.itemH[i] - area;
        }
        if (this.itemY[i] < this.scroll) {
            this.scroll = this.itemY[i];
        }
        scrollBy(0);
    }

    public void show() {
        active = this;
    }

    /** Nothing moves by itself. */
    public void update(int ms) {
    }

    /** In its own bounds; panels (kinds 4 and 5) on a white fill, as BrowserMenuScreen draws them. */
    public void paint(Graphics g) {
        if (this.kind == 4 || this.kind == 5) {
            g.setColor(0xFFFFFF);
            g.fillRect(this.boundsX, this.boundsY, this.width, this.height);
        }
        paint(g, this.boundsX, this.boundsY);
    }

    /** Paints the title centred at the top and the items below it, in width x height at (x, y). */
    public void paint(Graphics g, int x, int y) {
        prepare(this.width);
        // The focus is brought into view once after setIndex or setBounds; later paints keep the
        // user's scroll.
        if (this.reveal && selectable(this.value)) {
            showItem(this.value);
        }
        this.reveal = false;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // clipRect intersects the caller's clip, which is restored at the end.
        g.clipRect(x, y, this.width, this.height);
        TextFont tf = font(titleFont);
        int mid = x + (this.width >> 1);
        int ty = y + PAD;
        if (this.titleImage != null) {
            g.drawImage(this.titleImage, mid, ty, Graphics.TOP | Graphics.HCENTER);
            ty += this.titleImage.getHeight();
        }
        if (this.titleSprite != null) {
            Sprite s = this.titleSprite;
            s.paint(g, mid - (s.getWidth() >> 1) + s.getOffsetX(), ty + s.getOffsetY());
            ty += s.getHeight();
        }
        for (int i = 0; i < this.titleLines.length; i++) {
            tf.drawString(g, this.titleLines[i], mid, ty, Graphics.TOP | Graphics.HCENTER);
            ty += tf.getHeight();
        }
        int top = y + this.titleHeight;
        // Items are clipped below the title, so scrolled items never draw over it.
        g.clipRect(x, top, this.width, this.height - this.titleHeight);
        for (int i = 0; i < this.itemCount; i++) {
            int iy = top + this.itemY[i] - this.scroll;
            // Only items that overlap the visible area are painted.
            if (this.types[i] >= 0 && iy + this.itemH[i] > top && iy < y + this.height) {
                paintItem(g, i, x, iy);
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    private void paintItem(Graphics g, int i, int x, int y) {
        boolean focused = i == this.value && selectable(i);
        TextFont f = font(focused ? selectedFont : itemFont);
        if (focused) {
            g.setColor(HIGHLIGHT);
            // The highlight is inset 1 px on each side.
            g.fillRect(x + 1, y, this.width - 2, this.itemH[i]);
        }
        int tx = x + 2 * PAD;
        y += PAD;
        Sprite s = this.sprites[i];
        Image image = icon(i, focused);
        // a focused item shows the second frame or image when there is one
        if (s != null) {
            s.setFrame(focused && s.getFrameCount() > 1 ? 1 : 0);
            s.paint(g, tx + s.getOffsetX(), y + s.getOffsetY());
            tx += s.getWidth() + PAD;
        } else if (image != null) {
            g.drawImage(image, tx, y, Graphics.TOP | Graphics.LEFT);
            tx += image.getWidth() + PAD;
        }
        if (this.types[i] == TEXT) {
            for (int k = 0; k < this.lines[i].length; k++) {
                f.drawString(g, this.lines[i][k], tx, y + k * f.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            return;
        }
        f.drawString(g, this.texts[i], tx, y, Graphics.TOP | Graphics.LEFT);
        String[] opts = this.options[i];
        if (opts != null && opts.length > 0) {
            // A null option label is drawn as "".
            String o = opts[this.colors[i]] == null ? "" : opts[this.colors[i]];
            if (focused) {
                o = "< " + o + " >";
            }
            // An item without a label, such as a toggle, centres its option; otherwise the option
            // is right-aligned.
            if (this.texts[i].length() == 0) {
                f.drawString(g, o, x + (this.width >> 1), y, Graphics.TOP | Graphics.HCENTER);
            } else {
                f.drawString(g, o, x + this.width - 2 * PAD, y, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }

    /**
     * action 0: '2'/'8' move the focus to the previous/next selectable item, or scroll one line
     * when there is none; '4'/'6' change the focused choice or toggle; '5' flips a focused toggle
     * and returns {focus, actions[0]}. action 3 (soft key, key = command) returns {focus, key}.
     * Everything else returns null.
     */
    public int[] handleKey(int key, int action) {
        if (action == 3) {
            // A soft key answers with its command whatever the focus is.
            return new int[] {this.value, key};
        }
        if (action != 0) {
            return null;
        }
        int code = Strings.mapKey(key);
        boolean toggle = selectable(this.value) && this.types[this.value] == TOGGLE;
        if (code == '5') {
            if (toggle) {
                this.colors[this.value] ^= 1;
            }
            // Fire always answers, even with nothing focused. A toggle flips first, so the caller
            // sees the new state.
            return new int[] {this.value, this.actions[0]};
        }
        if (code == '2' || code == '8') {
            prepare(this.width);
            int d = code == '2' ? -1 : 1;
            int i = this.value + d;
            // Skips static text and empty slots and stops at either end of the list.
            while (i >= 0 && i < this.itemCount && !selectable(i)) {
                i += d;
            }
            if (selectable(i)) {
                this.value = i;
                showItem(i);
            } else {
                // With no selectable item that way, the content scrolls one item-font line,
                // clamped to its ends.
                scrollBy(d * font(itemFont).getHeight());
            }
        } else if ((code == '4' || code == '6') && selectable(this.value)) {
            String[] opts = this.options[this.value];
            int n = opts == null ? 0 : opts.length;
            if (n > 0) {
                // n - 1 instead of -1 keeps the index non-negative: n = 3, option 0 and '4' give
                // 2.
                this.colors[this.value] = (this.colors[this.value] + (code == '4' ? n - 1 : 1)) % n;
            }
        }
        return null;
    }

    public void dispose() {
        for (int i = 0; i < this.itemCount; i++) {
            if (this.sprites[i] != null) {
                this.sprites[i].release();
            }
        }
        if (this.titleSprite != null) {
            this.titleSprite.release();
        }
        // active is cleared so the engine no longer paints a disposed screen.
        if (active == this) {
            active = null;
        }
    }
}
