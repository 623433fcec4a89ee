import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A text face. The glyph sheets hold no glyphs, so text is drawn with the MIDP Font in the given
 * colour. A second colour of 0 or more draws a 1 px outline around each glyph (-1 = none), which
 * keeps white text readable on white panels. The two characters backslash and n break lines.
 */
public final class TextFont {

    private Font font;
    private int color;
    private int outline;

    /**
     * The glyph sheet and width table are not kept; only the font, the colour and the outline
     * colour are stored.
     */
    public TextFont(Image glyphs, byte[] widths, Font font, int color, int n) {
        this.font = font;
        this.color = color;
        this.outline = n;
    }

    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        int h = this.font.getHeight();
        // Bottom and baseline anchors place the last line at y, so earlier lines go above it.
        if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            // Counts the breaks by stepping two past each one. For "a\\nb\\nc" with h = 12, y
            // moves up 24 and the three lines end at the given y.
            for (int i = text.indexOf("\\n"); i >= 0; i = text.indexOf("\\n", i + 2)) {
                y -= h;
            }
        }
        g.setFont(this.font);
        int start = 0;
        while (true) {
            int end = text.indexOf("\\n", start);
            String line = end < 0 ? text.substring(start) : text.substring(start, end);
            // The four one-pixel offsets are drawn before the fill, so the main colour always
            // lands on top of the outline.
            if (this.outline >= 0) {
                g.setColor(this.outline);
                g.drawString(line, x - 1, y, anchor);
                g.drawString(line, x + 1, y, anchor);
                g.drawString(line, x, y - 1, anchor);
                g.drawString(line, x, y + 1, anchor);
            }
            g.setColor(this.color);
            g.drawString(line, x, y, anchor);
            if (end < 0) {
                return;
            }
            // Skips both characters of the break, the backslash and the n.
            start = end + 2;
            y += h;
        }
    }

    public void drawChar(Graphics g, char c, int x, int y, int anchor) {
        drawString(g, String.valueOf(c), x, y, anchor);
    }

    public int stringWidth(String s) {
        return this.font.stringWidth(s);
    }

    public int charWidth(char c) {
        return this.font.charWidth(c);
    }

    public int getHeight() {
        return this.font.getHeight();
    }
}
