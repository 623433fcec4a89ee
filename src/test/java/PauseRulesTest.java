import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A bonus game is paused and quit like a board level; after it the MIDlet paused and
 * started again outside a level stays where it was, and a board level still starts.
 */
public class PauseRulesTest {
    @Test
    public void bonusGameQuitThenMidletPauseKeepsTheList() throws Exception {
        DCFlirt engine = Driver.start();
        Driver.toMainMenu();
        // The story has opened bonus level 4.
        Assets.settings.getRow(1, 0)[4] = 0;
        Driver.choose(Strings.getString(1245391));
        assertTrue(Driver.waitFor(4));
        Driver.choose(Strings.getString(1245401));
        assertTrue(Driver.waitFor(12));
        Driver.choose(Strings.getString(655394));
        // This level may need up to 4000 ms to reach state 11.
        assertTrue(Driver.waitFor(11, 4000));
        Thread.sleep(1500);
        // The wheel spins and picks the bonus game.
        Driver.press(Driver.FIRE);
        // Polls up to 10 s for the wheel to finish.
        for (int i = 0; i < 100 && GameScreen.wheelDone == 0; i++) {
            Thread.sleep(100);
        }
        Quiz.waitDialog();
        Driver.press(Driver.FIRE);
        Thread.sleep(200);
        // Soft key 3 holds command 9; the right soft key then opens the pause menu, state 27.
        assertEquals(9, Strings.getSoftKey(3));
        Driver.press(Driver.SOFT_RIGHT);
        assertTrue(Driver.waitFor(27));
        Driver.choose(Strings.getString(1245409));
        assertTrue(Driver.waitFor(12));

        // Paused and started on list 12, outside a level: the list stays, no pause menu.
        AppMidlet.instance.pauseApp();
        AppMidlet.instance.startApp();
        Thread.sleep(300);
        assertEquals(12, engine.shown);
        Driver.choose(Strings.getString(589889));
        // A board level still opens its help after the bonus game was quit.
        assertTrue(Driver.waitFor(28));
    }
}
