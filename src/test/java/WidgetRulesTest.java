import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The widget rules the screens rest on: wrapping, font anchors, sprites, Screen focus and keys. */
public class WidgetRulesTest {
    static TextFont font;

    @BeforeClass
    public static void start() throws Exception {
        Driver.start();
        // A black TextFont over the default font. The tests measure with it rather than with fixed
        // pixel sizes.
        font = new TextFont(null, null, Font.getDefaultFont(), 0x000000, -1);
    }

    /** {minX, minY, maxX, maxY} of the pixels that are not white, or null. */
    static int[] ink(Image img) {
        int w = img.getWidth();
        int h = img.getHeight();
        int[] px = new int[w * h];
        img.getRGB(px, 0, w, 0, 0, w, h);
        int[] box = null;
        for (int i = 0; i < px.length; i++) {
            // Alpha is masked off, so any pixel that is not white counts, whatever its
            // transparency.
            if ((px[i] & 0xFFFFFF) != 0xFFFFFF) {
                int x = i % w;
                int y = i / w;
                if (box == null) {
                    // The first inked pixel starts the box at one point, and the min and max below
                    // widen it.
                    box = new int[] {x, y, x, y};
                }
                box[0] = Math.min(box[0], x);
                box[1] = Math.min(box[1], y);
                box[2] = Math.max(box[2], x);
                box[3] = Math.max(box[3], y);
            }
        }
        return box;
    }

    static Image blank(int w, int h) {
        Image img = Image.createImage(w, h);
        Graphics g = img.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        return img;
    }

    @Test
    public void textWrapsAtWidthAndAtBackslashN() {
        // "\\n" is the two characters backslash and n, which the wrapper takes as a break. The
        // width fits "aaa bbb" exactly, so "ccc" starts a new line.
        int w = font.stringWidth("aaa bbb");
        assertArrayEquals(new String[] {"aaa bbb", "ccc", "ddd"}, TextWrapper.wrap("aaa bbb ccc\\nddd", font, w));
        assertArrayEquals(new String[] {"a", "", "b"}, TextWrapper.wrap("a\\n\\nb", font, w));
        // a break on the last space leaves no empty line behind
        assertArrayEquals(new String[] {"aaa bbb"}, TextWrapper.wrap("aaa bbb ", font, w));
        // a word wider than the line is cut into pieces that fit
        String[] cut = TextWrapper.wrap("abcdefghijkl", font, font.stringWidth("abc"));
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < cut.length; i++) {
            assertTrue(font.stringWidth(cut[i]) <= font.stringWidth("abc"));
            all.append(cut[i]);
        }
        assertTrue(cut.length > 1);
        assertEquals("abcdefghijkl", all.toString());
    }

    @Test
    public void fontAnchorsPlaceAllLines() {
        int h = font.getHeight();
        Image img = blank(120, 120);
        font.drawString(img.getGraphics(), "Ag\\nAg", 10, 20, Graphics.TOP | Graphics.LEFT);
        int[] box = ink(img);
        // Ink reaching past y 20 + h shows the second line was drawn too.
        assertTrue(box[1] >= 20 && box[3] < 20 + 2 * h && box[3] >= 20 + h && box[0] >= 10);
        // bottom: the last line ends at y, the first stands one line above it
        img = blank(120, 120);
        font.drawString(img.getGraphics(), "Ag\\nAg", 110, 100, Graphics.BOTTOM | Graphics.RIGHT);
        box = ink(img);
        assertTrue(box[3] < 100 && box[1] >= 100 - 2 * h && box[1] < 100 - h && box[2] < 110);
        // baseline: the last line sits on y, its descender below it
        img = blank(120, 120);
        font.drawString(img.getGraphics(), "Ag\\nAg", 60, 100, Graphics.BASELINE | Graphics.HCENTER);
        box = ink(img);
        assertTrue(box[3] >= 100 && box[3] < 100 + h && box[1] < 100 - h && box[1] >= 100 - 2 * h);
        // HCENTER at x 60: the ink's left and right edges lie within 2 px of symmetric, since
        // box[0] + box[2] is about 120.
        assertTrue(Math.abs(box[0] + box[2] - 120) <= 2);
    }

    @Test
    public void spritesStepAnchorLoopAndEnd() {
        // a sheet of three parts: 2 frames 12x12 (200 ms, anchor 6,6), the empty sprite, 2 frames 24x24
        Sprite sheet = new Sprite(GraphicsUtil.buildSprites(new int[] {1769510, -1, 1835011}, false), true);
        assertEquals(5, sheet.getFrameCount());
        int[] widths = {12, 12, 0, 24, 24};
        // Each update passes exactly one frame's time (200 ms for the first two frames, 100 ms for
        // the rest). The loop wraps after frame 4, so the widths run 12, 12, 0, 24, 24, 12, 12.
        sheet.play(0, 1, false);
        for (int i = 0; i < 7; i++) {
            assertEquals(widths[i % 5], sheet.getWidth());
            sheet.update(i % 5 < 2 ? 200 : 100);
        }
        // one-shot: ends on the last frame and says so
        sheet.play(3, 1, true);
        sheet.update(100);
        assertFalse(sheet.isFinished());
        sheet.update(100);
        assertTrue(sheet.isFinished());
        assertEquals(24, sheet.getWidth());
        sheet.update(1000);
        assertEquals(24, sheet.getWidth());
        // the anchor (6, 6) is drawn at (x, y); only frame 0 is cut (its ink is x 2-9 of 0-11)
        Sprite s = Assets.loadSprite(1769510);
        Image img = blank(60, 60);
        s.paint(img.getGraphics(), 30, 30);
        // The anchor puts the frame's left edge at 30 - 6 = 24, so ink x 2-9 lands on 26-33, and y
        // covers all of 24-35.
        assertArrayEquals(new int[] {26, 24, 33, 35}, ink(img));
        // the empty sprite -1 can be played, measured and painted
        Sprite empty = Assets.loadSprite(-1);
        empty.play(0, 1, false);
        empty.update(500);
        img = blank(20, 20);
        empty.paint(img.getGraphics(), 5, 5);
        assertEquals(0, empty.getWidth() + empty.getHeight());
        assertNull(ink(img));
    }

    @Test
    public void screenFocusChoicesToggleAndCommands() {
        Screen s = new Screen();
        // Items 0 and 2 are text and never take focus, so setIndex(0) lands on item 1.
        s.setItemState(1, 6, 0);
        s.setItemText(0, 1, "Intro", null, -1);
        s.setItemImages(1, 0, "First", null, 7);
        s.setItemText(2, 1, "Note", null, -1);
        s.setChoice(3, "Level", null, new String[] {"1", "2", "3"}, null, -1);
        s.setDual(4, 0, "Off", "On", null, 255, -1);
        s.setItemImages(5, 0, "Last", null, 9);
        // actions[0] is answered with the focus on fire. The call with 5, 3 answers actions[1].
        s.actions[0] = 1;
        s.actions[1] = 5;
        s.layout(176, 200, false);
        s.setIndex(0);
        assertEquals(1, s.value);
        // '8' and '2' skip the text items and stop at the ends
        int[] down = {3, 4, 5, 5};
        for (int i = 0; i < down.length; i++) {
            assertNull(s.handleKey(Canvas.KEY_NUM8, 0));
            assertEquals(down[i], s.value);
        }
        int[] up = {4, 3, 1, 1};
        for (int i = 0; i < up.length; i++) {
            s.handleKey(Canvas.KEY_NUM2, 0);
            assertEquals(up[i], s.value);
        }
        // fire answers the focus and the left soft key's command; a soft key answers its command
        assertArrayEquals(new int[] {1, 1}, s.handleKey(Canvas.KEY_NUM5, 0));
        assertArrayEquals(new int[] {1, 5}, s.handleKey(5, 3));
        // With a second argument of 1, fire answers null.
        assertNull(s.handleKey(Canvas.KEY_NUM5, 1));
        // '4'/'6' cycle the focused choice both ways; on a plain item they do nothing
        s.handleKey(Canvas.KEY_NUM6, 0);
        // On the plain item 1, '6' leaves colors[1] at 0.
        assertEquals(0, s.colors[1]);
        s.handleKey(Canvas.KEY_NUM8, 0);
        s.handleKey(Canvas.KEY_NUM6, 0);
        assertEquals(1, s.colors[3]);
        // Two presses of '4' take the three-way choice from 1 to 0 and then wrap to 2.
        s.handleKey(Canvas.KEY_NUM4, 0);
        s.handleKey(Canvas.KEY_NUM4, 0);
        assertEquals(2, s.colors[3]);
        // the toggle flips with '6' and with fire
        s.handleKey(Canvas.KEY_NUM8, 0);
        s.handleKey(Canvas.KEY_NUM6, 0);
        // The toggle goes 0 to 1 with '6'. Fire flips it back and answers {4, 1}.
        assertEquals(1, s.colors[4]);
        assertArrayEquals(new int[] {4, 1}, s.handleKey(Canvas.KEY_NUM5, 0));
        assertEquals(0, s.colors[4]);
    }

    static int[] pixels(Screen s, int w, int h) {
        Image img = blank(w, h);
        s.paint(img.getGraphics());
        int[] px = new int[w * h];
        img.getRGB(px, 0, w, 0, 0, w, h);
        return px;
    }

    @Test
    public void scrollingShowsLongTextAndKeepsFocusAboveTheBar() {
        // a full-screen list as the level list lays it out: the focused last item stays in sight
        int w = Strings.getScreenWidth();
        int h = Strings.getScreenHeight();
        Screen list = new Screen();
        list.setItemState(1, 15, 0);
        for (int i = 0; i < 15; i++) {
            list.setItemImages(i, 0, "Level " + i, null, i);
        }
        list.setBounds(0, 0, w, h);
        list.setIndex(0);
        for (int i = 0; i < 14; i++) {
            list.handleKey(Canvas.KEY_NUM8, 0);
        }
        assertEquals(14, list.value);
        int[] px = pixels(list, w, h);
        int lowest = -1;
        for (int i = 0; i < px.length; i++) {
            // The lowest row drawn in the focus color must lie in the lower half and above the
            // soft key bar.
            if ((px[i] & 0xFFFFFF) == 0x99CCFF) {
                lowest = i / w;
            }
        }
        assertTrue(lowest > h / 2 && lowest < h - Strings.getSoftKeyHeight());
        // as Assets opens a dialog: one static text item, taller than the box
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 20; i++) {
            text.append("Line ").append(i).append(" of a long story.\\n");
        }
        Screen s = new Screen();
        // The same shape a dialog uses: one static text item taller than the 150 x 80 box.
        s.setItemState(1, 1, 3);
        s.setItemText(0, 1, text.toString(), null, 0);
        s.layout(150, 80, false);
        s.setIndex(0);
        int[] top = pixels(s, 150, 80);
        // '2' at the top changes no pixel.
        s.handleKey(Canvas.KEY_NUM2, 0);
        assertArrayEquals(top, pixels(s, 150, 80));
        s.handleKey(Canvas.KEY_NUM8, 0);
        int[] next = pixels(s, 150, 80);
        assertFalse(java.util.Arrays.equals(top, next));
        // 40 more presses reach the end of the 20 lines, so one further press changes nothing.
        for (int i = 0; i < 40; i++) {
            s.handleKey(Canvas.KEY_NUM8, 0);
        }
        int[] end = pixels(s, 150, 80);
        s.handleKey(Canvas.KEY_NUM8, 0);
        assertArrayEquals(end, pixels(s, 150, 80));
        // 41 presses up match the 41 down and return to the first picture.
        for (int i = 0; i < 41; i++) {
            s.handleKey(Canvas.KEY_NUM2, 0);
        }
        assertArrayEquals(top, pixels(s, 150, 80));
    }
}
