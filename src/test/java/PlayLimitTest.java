import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The play limit (setting 12) across starts, counted in record "pc". A later start is the
 * engine's start path again with a MenuController constructed anew, as the program does.
 */
public class PlayLimitTest {
    private static void startAgain(DCFlirt engine) throws Exception {
        // Stopped and given a fresh MenuController so the start path runs and counts one more
        // play.
        engine.stop();
        Thread.sleep(300);
        engine.mc = new MenuController();
        engine.start();
        Thread.sleep(300);
    }

    @Test
    public void secondStartShowsNoPlaysLeftAndOnlyExits() throws Exception {
        DCFlirt engine = Driver.start(new String[] {"Setting-10: nolink", "Setting-12: 1"});
        Thread.sleep(800);
        assertEquals("This is a trial version of the game.\\n\\nPlays left: 1", Screen.active.texts[0]);
        assertEquals(1, Strings.readRecord("pc")[0]);

        startAgain(engine);
        // The second start raises the count to 2, past limit 1.
        assertEquals(2, Strings.readRecord("pc")[0]);
        assertEquals(1, engine.mode);
        assertEquals("You have no plays left.", Screen.active.texts[0]);
        // The right soft key has no command here; OK goes straight on to the exit screen.
        Driver.press(Driver.SOFT_RIGHT);
        assertEquals("You have no plays left.", Screen.active.texts[0]);
        Driver.press(Driver.FIRE);
        assertEquals("Full game", Screen.active.titleText);
        assertEquals("Get the full game with all levels!\\n\\nLook for the full game in your phone's shop.", Screen.active.texts[1]);
        // Not linked: no "Get it", and OK does nothing; the one way on is Exit.
        assertNull(Strings.getCommandLabel(Screen.active.actions[0]));
        assertEquals("Exit", Strings.getCommandLabel(Screen.active.actions[1]));
        // OK does nothing: mode stays 1 and the controller is not finished.
        Driver.press(Driver.FIRE);
        assertEquals(1, engine.mode);
        assertFalse(engine.mc.finished);

        // The right soft key is Exit here and finishes the controller.
        Driver.press(Driver.SOFT_RIGHT);
        assertTrue(engine.mc.finished);

        // Past the limit the count stays, also high up: one signed byte must not wrap under it.
        Strings.writeRecord("pc", new byte[] {(byte) 200}, 1);
        // A controller built anew reads record pc itself.
        MenuController later = new MenuController();
        // The record keeps 200; & 0xFF reads it unsigned.
        assertEquals(200, Strings.readRecord("pc")[0] & 0xFF);
        // handleKey(2) must report true; after processInput the no-plays notice is up.
        assertTrue(later.handleKey(2));
        later.processInput(0);
        assertEquals("You have no plays left.", Screen.active.texts[0]);
    }
}
