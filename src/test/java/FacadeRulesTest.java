import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The engine facade's rules (Strings) and the soft-key bar the engine draws from them. */
public class FacadeRulesTest {
    static DCFlirt engine;

    @BeforeClass
    public static void start() throws Exception {
        engine = Driver.start();
    }

    @Test
    public void textKeysAndRecords() {
        assertEquals("Player 2 wins!", Strings.format(Strings.getString(524345), new String[] {"2"}));
        // Each {n} takes args[n]. A placeholder with no argument, here {2}, stays as written.
        assertEquals("+5 / +3 {2}", Strings.format("+{1} / +{0} {2}", new String[] {"3", "5"}));
        // the two characters backslash-n stay in the text for the renderers
        assertTrue(Strings.getString(589903).startsWith("{0}\\nYour first"));
        // A negative or unknown id gives the empty string.
        assertEquals("", Strings.getString(-1));
        assertEquals("", Strings.getString(123));
        // digits give their char, the game actions '2' '4' '5' '6' '8', the rest 0
        assertEquals('7', Strings.mapKey(Canvas.KEY_NUM7));
        int[] actions = {Canvas.UP, Canvas.LEFT, Canvas.FIRE, Canvas.RIGHT, Canvas.DOWN};
        String chars = "24568";
        for (int i = 0; i < actions.length; i++) {
            // getKeyCode turns the game action into the device key that mapKey receives.
            assertEquals(chars.charAt(i), Strings.mapKey(engine.getKeyCode(actions[i])));
        }
        // A char is never negative, so a sum of 0 means both keys map to 0.
        assertEquals(0, Strings.mapKey(Driver.SOFT_LEFT) + Strings.mapKey(Canvas.KEY_STAR));
        // records: none gives null; what is written comes back, the last write wins
        assertNull(Strings.readRecord("h7-none"));
        Strings.writeRecord("h7-rec", new byte[] {1, 2, 3}, 0);
        Strings.writeRecord("h7-rec", new byte[] {4, 5}, 0);
        // The second, shorter write replaces the whole record, so no byte of the first is left.
        assertArrayEquals(new byte[] {4, 5}, Strings.readRecord("h7-rec"));
        // soft keys: 1 left, 3 right, 0 the left one while it is free
        Strings.clearSoftKeys();
        Strings.setKey(2, 0);
        // The first setKey with 0 takes the left key (1); the second, finding it taken, takes the
        // right (3).
        Strings.setKey(7, 0);
        assertEquals(2, Strings.getSoftKey(1));
        assertEquals(7, Strings.getSoftKey(3));
        Strings.setKey(9, 1);
        // Slot 1 names the left key outright, replacing the 2.
        assertEquals(9, Strings.getSoftKey(1));
        assertEquals("Menu", Strings.getCommandLabel(9));
        assertNull(Strings.getCommandLabel(4));
        Strings.clearSoftKeys();
        // -1 & x is -1 only when x is -1, so both keys must be cleared.
        assertEquals(-1, Strings.getSoftKey(1) & Strings.getSoftKey(3));
    }

    /** The menu map's moves: back with no history, a move before any state, a long round of three. */
    @Test
    public void menuMapMovesStayInsideTheHistory() {
        MapData map = new MapData(0, engine);
        // Back with an empty history must not make the size negative.
        map.advance(MapData.ACTION_BACK);
        assertEquals(0, map.historySize);
        map.recording = true;
        map.advance(3);
        assertEquals(3, map.state);
        map.currentEntry = new Screen();
        // Help, Play and About (slots 3, 4, 39) in turn, as the engine settles each.
        int[] slots = {4, 39, 3};
        // Makes three times as many moves as the history has slots, so the history must stop
        // growing at its length.
        for (int i = 0; i < 3 * map.history.length; i++) {
            // Sets current to the state, as the engine does once a screen has settled.
            map.current = map.state;
            map.advance(slots[i % 3]);
        }
        assertEquals(map.history.length, map.historySize);
        assertEquals(5, map.history[map.historySize - 1]);
    }

    /** The engine's bar must hold exactly these labels, each in its corner. */
    static void assertBar(String left, String right) {
        int w = engine.getWidth();
        int h = engine.getHeight();
        int bar = Strings.getSoftKeyHeight();
        // The whole screen is painted, but only the bottom bar rows are compared.
        Image shot = Image.createImage(w, h);
        engine.paint(shot.getGraphics());
        Image ref = Image.createImage(w, bar);
        Graphics g = ref.getGraphics();
        g.setColor(0x000000);
        g.fillRect(0, 0, w, bar);
        g.setColor(0xFFFFFF);
        g.setFont(Font.getDefaultFont());
        // The reference bar is black, with white labels in the default font, 3 px in from the
        // sides and 2 px above the bottom.
        g.drawString(left, 3, bar - 2, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(right, w - 3, bar - 2, Graphics.BOTTOM | Graphics.RIGHT);
        int[] a = new int[w * bar];
        int[] b = new int[w * bar];
        shot.getRGB(a, 0, w, 0, h - bar, w, bar);
        ref.getRGB(b, 0, w, 0, 0, w, bar);
        // Compared pixel for pixel, so any change in label, font, colour or position fails.
        assertArrayEquals("bar of state " + engine.shown + ": " + left + " / " + right, b, a);
    }

    static int music() throws Exception {
        Field f = Strings.class.getDeclaredField("musicId");
        f.setAccessible(true);
        // Reads the private static musicId; -1 means no music.
        return ((Integer) f.get(null)).intValue();
    }

    @Test
    public void softKeysBarAndMusicFollowTheScreen() throws Exception {
        Driver.toMainMenu();
        // a map screen shows its widget's commands
        assertBar("OK", "Back");
        assertEquals(917504, music());
        // focus skips the hidden items (more games, full game) between About and Exit
        Driver.choose(Strings.getString(1245396));
        assertTrue(Driver.waitFor(5));
        // About has no left command: the left soft key does nothing there
        Driver.press(Driver.SOFT_LEFT);
        assertEquals(5, engine.shown);
        assertBar("", "Back");
        Driver.press(Driver.SOFT_RIGHT);
        assertTrue(Driver.waitFor(9));
        // Returning from About restores the focus to it.
        assertEquals(5, engine.widget.value);
        Driver.press(Driver.DOWN);
        // Items 6 and 7 are hidden, so one press down goes from 5 to 8.
        assertEquals(8, engine.widget.value);
        // the exit question has no music; back on the menu it starts again
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(14));
        assertEquals(-1, music());
        Driver.press(Driver.SOFT_RIGHT);
        assertTrue(Driver.waitFor(9));
        assertEquals(917504, music());
        // a canvas screen shows the facade's soft keys: the profile pick, then the level map
        Driver.choose(Strings.getString(1245391));
        Driver.waitFor(4);
        Driver.choose(Strings.getString(1245400));
        assertTrue(Driver.waitFor(20));
        assertBar("Select", "Back");
        Driver.press(Driver.FIRE);
        Driver.waitFor(33);
        Driver.press(Driver.FIRE);
        Driver.waitFor(22);
        // At most 60 presses through the intro screens to the map.
        for (int i = 0; i < 60 && engine.shown != 15; i++) {
            Driver.press(Driver.FIRE);
        }
        assertTrue(Driver.waitFor(15));
        assertBar("Skip", "");
        Driver.press(Driver.FIRE);
        Driver.press(Driver.FIRE);
        // After two fires the map shows Select and Back again.
        assertBar("Select", "Back");
        // the right soft key hands its command (13, Back) to the level map, which leaves it
        Driver.press(Driver.SOFT_RIGHT);
        assertTrue(Driver.waitFor(9));
    }
}
