import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Two players play a board level in turns (all levels opened from Extras); the result
 * names the winner, and Back returns to the level map.
 */
public class TwoPlayersTest {
    /** Main menu, Play, Two players: the level map in startMode 2. */
    static void toTwoPlayers() throws Exception {
        Driver.choose(Strings.getString(1245391));
        assertTrue(Driver.waitFor(4));
        Driver.choose(Strings.getString(1245402));
        assertTrue(Driver.waitFor(15));
        // Gives the map 300 ms to settle before keys are sent.
        Thread.sleep(300);
    }

    @Test
    public void turnsAlternateAndTheWinnerIsNamed() throws Exception {
        DCFlirt engine = Driver.start();
        Driver.toMainMenu();
        Driver.openAllLevels();
        toTwoPlayers();
        assertEquals(1, engine.game.levelIndex);
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(28));
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(11));
        assertEquals(2, engine.game.startMode);
        assertEquals("Player 1, it is your turn!", Quiz.waitDialog());
        // Player 1 answers everything right; play returns when pendingCount changes at the turn
        // switch.
        Quiz.play(true, 99);
        assertEquals(1, engine.game.pendingCount);
        int first = engine.game.bestScoreA;
        assertTrue(first > 0);
        assertEquals("Player 2, it is your turn!", Quiz.waitDialog());
        // Player 2 answers everything wrong and ends with 0, so player 1 wins.
        Quiz.play(false, 99);
        assertEquals(9, Quiz.get("phase"));
        assertEquals(first, engine.game.bestScoreA);
        assertEquals(0, engine.game.bestScoreB);
        assertEquals("Player 1 wins!", Quiz.field(Quiz.board(), "footerText"));
        // Back on the result returns to the map (15).
        Driver.press(Driver.SOFT_LEFT);
        assertTrue(Driver.waitFor(15));
    }
}
