import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Quick play — the level list, a locked level's notice, one board level played alone. */
public class QuickPlayTest {
    @Test
    public void quickPlayListLockedNoticeAndOneLevel() throws Exception {
        DCFlirt engine = Driver.start();
        Driver.toMainMenu();
        Driver.choose(Strings.getString(1245391));
        assertTrue(Driver.waitFor(4));
        Driver.choose(Strings.getString(1245401));
        assertTrue(Driver.waitFor(12));
        assertEquals(Strings.getString(1245403), engine.widget.titleText);
        // 15 levels, the first named "Lesson".
        assertEquals(15, engine.widget.itemCount);
        assertEquals("Lesson", engine.widget.texts[0]);
        // Level 1 has no story score yet: the notice, then OK back to the list.
        Driver.choose("Warm Up");
        assertTrue(Driver.waitFor(30));
        assertEquals(Strings.getString(524318), engine.widget.titleText);
        assertEquals(Strings.getString(589885), engine.widget.texts[0]);
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(12));
        // Level 0 is open: its help, then the board in startMode 1 on tile row 0, column 0.
        Driver.choose("Lesson");
        assertTrue(Driver.waitFor(28));
        assertEquals(Strings.getString(524321), engine.widget.titleText);
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(11));
        // Started from quick play the level runs in startMode 1.
        assertEquals(1, engine.game.startMode);
        assertEquals(0, engine.game.row);
        assertEquals(0, engine.game.col);
        int[] picked = (int[]) Quiz.field(Quiz.board(), "pickedCodes");
        for (int i = 0; i < picked.length; i++) {
            // Level 0 takes codes 0 to 19 only.
            assertTrue(picked[i] >= 0 && picked[i] < 20);
        }
        // A dialog comes before the first question; waitDialog returns its text.
        assertEquals(Strings.getString(524336), Quiz.waitDialog());
        // Level 0's score in row 1 before this play.
        int best = Assets.settings.getRow(1, 0)[0];
        // Answers right until the level ends, 99 being more than it asks: 12 correct, phase 9.
        Quiz.play(true, 99);
        assertEquals(9, Quiz.get("phase"));
        assertEquals(12, Quiz.get("correctCount"));
        assertEquals(0, Quiz.get("wrongCount"));
        // The left soft key on the finished level goes back to the list, state 12.
        Driver.press(Driver.SOFT_LEFT);
        assertTrue(Driver.waitFor(12));
        // Quick play keeps no score.
        assertEquals(best, Assets.settings.getRow(1, 0)[0]);
    }
}
