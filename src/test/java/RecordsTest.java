import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Records — all levels opened, the last level of the story won with three stars, then
 * its summary (21) back to the map; Extras, Records (19) lists the medals per level and leaves
 * with Back only.
 */
public class RecordsTest {
    /**
     * Picks one player's row out of a two-dimensional text array on the game object.
     */
    static String[] texts(String name, int player) throws Exception {
        return ((String[][]) Quiz.field(Driver.engine.game, name))[player];
    }

    @Test
    public void lastLevelSummaryThenRecords() throws Exception {
        DCFlirt engine = Driver.start();
        Driver.toMainMenu();
        Driver.openAllLevels();
        Driver.choose(Strings.getString(1245391));
        assertTrue(Driver.waitFor(4));
        Driver.choose(Strings.getString(1245400));
        assertTrue(Driver.waitFor(20));
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(33));
        Driver.press(Driver.FIRE);
        // Presses fire through the intro screens until the map (15) shows, at most 100 times.
        for (int i = 0; i < 100 && engine.shown != 15; i++) {
            Driver.press(Driver.FIRE);
        }
        // Loops until the map reaches subState 4 with no popup open. There is no cap, so a map
        // that never gets there hangs the test.
        while (((Integer) Quiz.field(engine.game, "subState")).intValue() != 4 || engine.game.dialogOpen) {
            Driver.press(Driver.FIRE);
        }
        // Fourteen presses to the right move from level 0 to level 14, the last one.
        Driver.press(Driver.RIGHT, 14);
        assertEquals(14, engine.game.levelIndex);
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(28));
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(11));
        // No level has a question with index 99, so play returns only at the result, at a turn
        // change or when the level is left.
        Quiz.play(true, 99);
        // All answers are right; rankIndex 3 is the three stars the class comment names.
        assertEquals(200, Quiz.get("score"));
        assertEquals(3, Quiz.get("rankIndex"));
        // After the last level: the message (32), then the summary (21), which OK leaves.
        Driver.press(Driver.SOFT_LEFT);
        assertTrue(Driver.waitFor(32));
        assertEquals(Strings.getString(524327), engine.widget.texts[0]);
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(21));
        // The wait checks that the summary stays open rather than being passed straight through.
        Thread.sleep(300);
        assertEquals(21, engine.shown);
        assertEquals(66670, Strings.getSoftKey(1));
        assertEquals("Grand Final", texts("leftTexts", 0)[14]);
        assertEquals("3", texts("rightTexts", 0)[14]);
        Driver.press(Driver.FIRE);
        // The map then grants the bonus award of two stars in the last level (a submission still
        // pending may pass the score service first).
        for (int i = 0; i < 200 && (engine.shown != 15 || !engine.game.dialogOpen); i++) {
            if (engine.shown == 23) {
                Driver.press(Driver.FIRE);
            }
            Thread.sleep(50);
        }
        assertEquals(Strings.getString(655418), Quiz.dialogText());
        // The award passes the score service and, as it is new, the summary again.
        Driver.press(Driver.FIRE);
        // Presses through the score service (23), the message (32) and the summary (21) until the
        // map offers soft key 13.
        for (int i = 0; i < 200 && (engine.shown != 15 || Strings.getSoftKey(3) != 13); i++) {
            if (engine.shown == 23 || engine.shown == 32 || engine.shown == 21) {
                Driver.press(Driver.FIRE);
            }
            Thread.sleep(50);
        }
        Driver.press(Driver.SOFT_RIGHT);
        assertTrue(Driver.waitFor(9));
        // Extras, Records: level names and medals per player; the wheel levels and the lesson
        // are not listed. OK does nothing here, Back returns to Extras.
        Driver.choose(Strings.getString(1245393));
        assertTrue(Driver.waitFor(10));
        Driver.choose(Strings.getString(524308));
        assertTrue(Driver.waitFor(19));
        assertEquals(Strings.getString(524308), Quiz.field(engine.game, "titleStr"));
        int[][] medals = (int[][]) Quiz.field(engine.game, "itemValues");
        String[] names = texts("leftTexts", 0);
        for (int i = 0; i < 15; i++) {
            // Indexes 0, 4, 8 and 12 are the ones not listed; they have a negative medal value and
            // an empty name.
            boolean listed = i % 4 != 0;
            assertEquals(listed, medals[0][i] >= 0);
            assertEquals(listed ? Strings.getString(Assets.levelNameIdsA[i]) : "", names[i]);
            assertEquals(listed ? Strings.getString(Assets.levelNameIdsB[i]) : "", texts("leftTexts", 1)[i]);
        }
        assertEquals("3", texts("rightTexts", 0)[14]);
        // Level 13 was opened but never won.
        assertEquals("0", texts("rightTexts", 0)[13]);
        // Only profile A played, so profile B has no medal for the last level.
        assertEquals("0", texts("rightTexts", 1)[14]);
        assertEquals(5, Strings.getSoftKey(3));
        Driver.press(Driver.FIRE);
        Thread.sleep(300);
        assertEquals(19, engine.shown);
        Driver.press(Driver.SOFT_RIGHT);
        assertTrue(Driver.waitFor(10));
    }
}
