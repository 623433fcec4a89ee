import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Winning an award's condition in a story level shows the award popup; the award and the
 * level's unlocks are saved and handed to the score and award service, whose overlay shows the points.
 */
public class AwardsTest {
    /** A field of the level's board (SlotGameScreen), null while there is none. */
    static Object board(String name) throws Exception {
        Field f = Assets.class.getDeclaredField("board");
        f.setAccessible(true);
        Object b = f.get(Driver.engine.game);
        // The field is looked up before the null test, so a wrong name fails even while there is
        // no board.
        Field g = SlotGameScreen.class.getDeclaredField(name);
        g.setAccessible(true);
        return b == null ? null : g.get(b);
    }

    @Test
    public void awardInStoryLevelIsShownSavedAndSubmitted() throws Exception {
        DCFlirt engine = Driver.start();
        Driver.toMainMenu();
        Driver.openAllLevels();
        // Award 0 of profile A needs three hours of play (row 11); one second is left to play.
        // Row 3 says the map's first-visit pan was seen.
        Assets.settings.getRow(11, 0)[0] = 10800000 - 1000;
        Assets.settings.getRow(3, 0)[0] = 1;
        Driver.choose(Strings.getString(1245391));
        Driver.waitFor(4);
        Driver.choose(Strings.getString(1245400));
        Driver.waitFor(20);
        Driver.press(Driver.FIRE);
        // Fire is pressed at most 40 times to pass the intro to the map (15).
        for (int i = 0; i < 40 && engine.shown != 15; i++) {
            Driver.press(Driver.FIRE);
        }
        assertTrue(Driver.waitFor(15));
        // Closes any dialogs still open on the map.
        for (int i = 0; i < 40 && engine.game.dialogOpen; i++) {
            Driver.press(Driver.FIRE);
        }
        Driver.press(Driver.RIGHT);
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(28));
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(11));
        String popup = null;
        // Every question is answered right: 12 of 12, three stars.
        for (int i = 0; i < 1000 && !new Integer(10).equals(board("phase")); i++) {
            int phase = ((Integer) board("phase")).intValue();
            if (engine.game.dialogOpen) {
                // The award popup is read while its dialog is open in phase 9.
                if (phase == 9) {
                    popup = Screen.active.texts[0];
                }
                Driver.press(Driver.FIRE);
            } else if (phase == 0 || phase == 1 || phase == 9) {
                Driver.press(phase == 9 ? Driver.SOFT_LEFT : Driver.FIRE);
            } else if (phase == 2) {
                Driver.press(Driver.RIGHT);
            } else if (phase == 4) {
                // Moves the cursor to the answer whose entry in choiceOrder is 0, the answer the
                // test takes as right.
                while (((int[]) board("choiceOrder"))[((Integer) board("cursor")).intValue()] != 0) {
                    Driver.press(Driver.DOWN);
                }
                Driver.press(Driver.FIRE);
            } else if (phase == 6) {
                Driver.press(Driver.SOFT_LEFT);
            } else {
                // The other phases run by themselves, so the test only waits.
                Thread.sleep(50);
            }
        }
        // The popup is the award header and the award's text, joined by the two characters
        // backslash and n.
        assertEquals(Strings.getString(524361) + "\\n" + Strings.getString(Assets.helpTextIdsA[0]), popup);
        assertTrue(Driver.waitFor(23));
        assertEquals(18, engine.soundPlayer.getState());
        // Three stars: level unlocks 0 and 3, 100 points each, plus the level's 150 points.
        assertEquals(350, engine.soundPlayer.total);
        // By the rule 22121 plus the level, these ids are levels 0 and 3.
        assertTrue(engine.soundPlayer.submitted.contains(new Integer(22121)));
        assertTrue(engine.soundPlayer.submitted.contains(new Integer(22124)));
        // The overlay: a box with the total at the top of the screen.
        Image img = Image.createImage(engine.getWidth(), engine.getHeight());
        engine.paint(img.getGraphics());
        int[] px = new int[1];
        img.getRGB(px, 0, 1, engine.getWidth() / 2, 6, 1, 1);
        // The alpha byte is masked off before the colour is compared.
        assertEquals(0x202060, px[0] & 0xFFFFFF);
        // Saved: the award flag is the record's first int; row 23 (the unlocks) is its ints 122-126.
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Strings.readRecord("flirdata")));
        // Ints 0 to 126, the first 127 ints of the record.
        int[] ints = new int[127];
        for (int i = 0; i < ints.length; i++) {
            ints[i] = saved.readInt();
        }
        assertEquals(1, ints[0]);
        // One flag per level 0 to 4. Only levels 0 and 3 are set.
        assertEquals("[1, 0, 0, 1, 0]", Arrays.toString(new int[] {ints[122], ints[123], ints[124], ints[125], ints[126]}));
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(15));
        assertEquals(-2, engine.soundPlayer.getState());
    }
}
