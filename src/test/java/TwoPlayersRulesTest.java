import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A level the story has not opened gives the two-player notice; the second turn
 * starts from a score of 0, and equal scores are a draw.
 */
public class TwoPlayersRulesTest {
    /** Waits for the turn's first question and skips to the level's last one. */
    static void toLastQuestion() throws Exception {
        // Returns once the turn's first question (index 0 or later) shows.
        Quiz.play(true, 0);
        // Writing the index jumps to the last question, so each turn answers only one question.
        Quiz.set("currentIndex", Quiz.get("slotTotal") - 1);
    }

    @Test
    public void lockedNoticeScoreResetAtTurnSwitchAndDraw() throws Exception {
        DCFlirt engine = Driver.start();
        Driver.toMainMenu();
        TwoPlayersTest.toTwoPlayers();
        Driver.press(Driver.FIRE);
        assertEquals(Strings.getString(524346), Quiz.waitDialog());
        Driver.press(Driver.FIRE);
        Thread.sleep(200);
        assertEquals(15, engine.shown);
        // Level 1 now has a story score.
        Assets.settings.getRow(1, 0)[1] = 50;
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(28));
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(11));
        toLastQuestion();
        Quiz.play(true, 99);
        // Both turns answer only the last question right, so their scores are equal and the result
        // is a draw.
        int first = engine.game.bestScoreA;
        assertTrue(first > 0);
        toLastQuestion();
        assertEquals(0, Quiz.get("score"));
        Quiz.play(true, 99);
        assertEquals(first, engine.game.bestScoreB);
        assertEquals("It's a draw!", Quiz.field(Quiz.board(), "footerText"));
    }
}
