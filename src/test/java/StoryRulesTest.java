import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Scoring (10 a right answer, 20 on the fourth streak place, none for a wrong one),
 * the star thresholds of level 1 (50/100/150) and its unlock threshold for level 2 (100), tested
 * on both sides: 90 gives one star, a restart offer and no unlock; 100 gives two stars and opens
 * level 2 on the map.
 */
public class StoryRulesTest {
    /** Answers the last question right, skips the count-up and returns the hint popup's text. */
    static String finish() throws Exception {
        DCFlirt engine = Driver.engine;
        // Loops until the result (phase 9) shows with no popup. There is no cap on rounds.
        while (Quiz.get("phase") != 9 || engine.game.dialogOpen) {
            int phase = Quiz.get("phase");
            if (engine.game.dialogOpen || phase == 1) {
                Quiz.key(Driver.FIRE);
            } else if (phase == 2) {
                Quiz.key(Driver.RIGHT);
            } else if (phase == 4) {
                int[] order = (int[]) Quiz.field(Quiz.board(), "choiceOrder");
                // Moves the cursor to option 0, the right answer.
                while (order[Quiz.get("cursor")] != 0) {
                    Quiz.key(Driver.DOWN);
                }
                Quiz.key(Driver.FIRE);
            } else if (phase == 6 && Strings.getSoftKey(1) == 66667) {
                Quiz.key(Driver.SOFT_LEFT);
            } else {
                Thread.sleep(20);
            }
        }
        // The count-up offers Skip.
        for (int i = 0; i < 50 && Strings.getSoftKey(1) != 14; i++) {
            Thread.sleep(20);
        }
        Quiz.key(Driver.SOFT_LEFT);
        String hint = Quiz.waitDialog();
        Quiz.key(Driver.FIRE);
        return hint;
    }

    /** Plays the level from its first question, wrong on the given question indexes. */
    static void play(int[] wrong) throws Exception {
        // at is the first question not yet played. For {0, 1, 3, 7}: questions 0 and 1 wrong, 2
        // right, 3 wrong, 4 to 6 right, 7 wrong, then right up to question 11, which finish
        // answers.
        int at = 0;
        for (int i = 0; i < wrong.length; i++) {
            // No right-answer stretch is played when the wrong question comes directly after the
            // last one.
            if (wrong[i] > at) {
                Quiz.play(true, wrong[i]);
            }
            Quiz.play(false, wrong[i] + 1);
            at = wrong[i] + 1;
        }
        Quiz.play(true, 11);
    }

    @Test
    public void scoreStarsAndUnlockOnBothSidesOfTheThresholds() throws Exception {
        DCFlirt engine = Driver.start();
        Driver.toMainMenu();
        // Saved progress after the lesson: level 1 open and current, map and intro seen.
        Assets.settings.getRow(1, 0)[1] = 0;
        Assets.settings.getRow(4, 0)[0] = 1;
        Assets.settings.getRow(3, 0)[0] = 1;
        Assets.settings.getRow(8, 0)[0] = 1;
        Driver.choose(Strings.getString(1245391));
        assertTrue(Driver.waitFor(4));
        Driver.choose(Strings.getString(1245400));
        assertTrue(Driver.waitFor(20));
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(15));
        assertEquals(1, engine.game.levelIndex);
        Thread.sleep(500);
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(28));
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(11));

        // Wrong on 0, 1, 3 and 7 (7 and 3 are fourth streak places): 90 points.
        play(new int[] {0, 1, 3, 7});
        assertEquals(Strings.getString(655381), finish());
        // 8 right answers: seven at 10 plus 20 for question 11, a fourth streak place, gives 90.
        assertEquals(90, Quiz.get("score"));
        // rankIndex 1 is the one star the class comment gives for 90.
        assertEquals(1, Quiz.get("rankIndex"));
        assertEquals(Strings.getString(655377), Quiz.field(Quiz.board(), "footerText"));
        assertEquals(23, Strings.getSoftKey(3));
        assertEquals(90, Assets.settings.getRow(1, 0)[1]);
        // Row 20 of level 1 follows the star count, 1 here and 2 after the restart.
        assertEquals(1, Assets.settings.getRow(20, 0)[1]);
        // Row 9 stays 0, so no level is pending and level 2 stays locked.
        assertEquals(0, Assets.settings.getRow(9, 0)[0]);

        // Restart; wrong on 0, 3 and 7: 100 points.
        Driver.press(Driver.SOFT_RIGHT);
        play(new int[] {0, 3, 7});
        assertEquals(Strings.getString(655380), finish());
        // 9 right answers: eight at 10 plus 20 for question 11 gives 100, which meets the unlock
        // threshold.
        assertEquals(100, Quiz.get("score"));
        assertEquals(2, Quiz.get("rankIndex"));
        assertEquals(Strings.getString(655374), Quiz.field(Quiz.board(), "footerText"));
        assertEquals(66671, Strings.getSoftKey(3));
        assertEquals(100, Assets.settings.getRow(1, 0)[1]);
        assertEquals(2, Assets.settings.getRow(20, 0)[1]);
        // Row 9 now holds level 2 as pending, and the map walk opens it.
        assertEquals(2, Assets.settings.getRow(9, 0)[0]);

        // Continue: back on the map (past the score service) the walk opens level 2.
        Driver.press(Driver.SOFT_LEFT);
        // Waits up to 300 × 50 ms = 15 s for level 2's best to leave -1, pressing through the
        // score service (23) on the way.
        for (int i = 0; i < 300 && Assets.settings.getRow(1, 0)[2] < 0; i++) {
            if (engine.shown == 23) {
                Driver.press(Driver.FIRE);
            }
            Thread.sleep(50);
        }
        assertEquals(15, engine.shown);
        assertEquals(0, Assets.settings.getRow(1, 0)[2]);
        assertEquals(2, engine.game.levelIndex);
    }
}
