import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * In a level the Menu key opens the pause menu: help, collection, resume where the level
 * was; the MIDlet paused and started again comes back to the pause menu; quit leaves the level.
 */
public class PauseTest {
    /** Asserts the level shows the same board on question 2 with two wrong answers. */
    static void assertLevelAsLeft(Object board) throws Exception {
        // Same board object: resuming must not build a new one.
        assertSame(board, Quiz.board());
        assertEquals(2, Quiz.get("currentIndex"));
        assertEquals(2, Quiz.get("phase"));
        assertEquals(2, Quiz.get("wrongCount"));
    }

    @Test
    public void pauseMenuHelpCollectionResumeAndQuit() throws Exception {
        DCFlirt engine = Driver.start();
        Driver.toMainMenu();
        Driver.choose(Strings.getString(1245391));
        assertTrue(Driver.waitFor(4));
        Driver.choose(Strings.getString(1245401));
        assertTrue(Driver.waitFor(12));
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(28));
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(11));
        // Two wrong answers; assertLevelAsLeft pins the state this leaves.
        Quiz.play(false, 2);
        Object board = Quiz.board();
        // The right soft key has no command in the level.
        Driver.press(Driver.SOFT_RIGHT);
        assertLevelAsLeft(board);
        // Command 9 is on soft key 1 in the level.
        assertEquals(9, Strings.getSoftKey(1));
        Driver.press(Driver.SOFT_LEFT);
        assertTrue(Driver.waitFor(27));
        // Four items in this order; the test picks them by text.
        assertArrayEquals(new String[] {Strings.getString(1245408), Strings.getString(1245395),
            Strings.getString(524307), Strings.getString(1245409)}, engine.widget.texts);
        Driver.choose(Strings.getString(1245395));
        assertTrue(Driver.waitFor(34));
        assertEquals(Strings.getString(524329), engine.widget.texts[0]);
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(27));
        Driver.choose(Strings.getString(524307));
        // State 18 is the collection; its right soft key returns to the pause menu.
        assertTrue(Driver.waitFor(18));
        Driver.press(Driver.SOFT_RIGHT);
        assertTrue(Driver.waitFor(27));
        Driver.choose(Strings.getString(1245408));
        assertTrue(Driver.waitFor(11));
        // Help and collection in between leave the level untouched.
        assertLevelAsLeft(board);

        // The MIDlet is paused (a call) and started again: the pause menu, and Back resumes.
        AppMidlet.instance.pauseApp();
        AppMidlet.instance.startApp();
        // startApp after pauseApp inside a level opens the pause menu, state 27.
        assertTrue(Driver.waitFor(27));
        Driver.press(Driver.SOFT_RIGHT);
        assertTrue(Driver.waitFor(11));
        assertLevelAsLeft(board);
        // After resuming the level takes keys again: Right moves the phase to 3 or beyond.
        Driver.press(Driver.RIGHT);
        Thread.sleep(300);
        assertTrue(Quiz.get("phase") >= 3);

        Driver.press(Driver.SOFT_LEFT);
        assertTrue(Driver.waitFor(27));
        // Quit leaves the level for the quick-play list, state 12.
        Driver.choose(Strings.getString(1245409));
        assertTrue(Driver.waitFor(12));
    }
}
