import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The play-time limit (setting 11, seconds) counts while playing and not paused; its
 * notice leads to the exit screen, whose "Get it" opens the link of setting 10 and ends the game.
 */
public class TimeLimitTest {
    @Test
    public void timeLimitNoticeThenExitScreenOpensLink() throws Exception {
        // Collects the emulator's messages. The anonymous listener needs a final reference, and a
        // request to open a URL is reported this way.
        final Vector logged = new Vector();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                logged.addElement(text);
            }
        });
        // Setting 11 sets the limit to 3 seconds of play, and setting 10 gives the link.
        DCFlirt engine = Driver.start(new String[] {"Setting-10: http://localhost/full", "Setting-11: 3"});
        Thread.sleep(800);
        assertEquals("This is a trial version of the game.", Screen.active.texts[0]);
        Driver.press(Driver.FIRE);
        Driver.toMainMenu();
        // Paused (the MIDlet in the background) for longer than the whole limit: no notice yet.
        AppMidlet.instance.pauseApp();
        // 3.2 s is longer than the 3 s limit, but paused time does not count.
        Thread.sleep(3200);
        assertEquals(0, engine.mode);
        AppMidlet.instance.startApp();
        // After resuming, waits up to 80 × 50 ms = 4 s for the notice (mode 1).
        for (int i = 0; i < 80 && engine.mode == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, engine.mode);
        assertEquals("Your 3 seconds of play are over.", Screen.active.texts[0]);
        Driver.press(Driver.FIRE);
        assertEquals("Full game", Screen.active.titleText);
        assertEquals("Later", Strings.getCommandLabel(Screen.active.actions[1]));
        Driver.press(Driver.SOFT_LEFT);
        assertTrue(engine.mc.finished);
        // The URL message may arrive after finished is set, so this waits up to 20 × 50 ms = 1 s.
        for (int i = 0; i < 20 && logged.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("MIDlet requests that the device handle the following URL: http://localhost/full", logged.elementAt(0));
    }
}
