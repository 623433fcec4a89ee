import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Links and play limits. With the link settings given the trial notice counts the play,
 * the link menu lists the links of setting 5 and opens one through platformRequest (which the
 * headless MicroEmulator only logs, and reports as done), and the full-game screen goes back.
 */
public class LinksAndPlayLimitsTest {
    /**
     * Collects the emulator's message texts; a platformRequest shows up here as one line.
     */
    static final Vector logged = new Vector();
    static DCFlirt engine;

    @BeforeClass
    public static void start() throws Exception {
        // Registered before the engine starts so that the first request is caught.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                logged.addElement(text);
            }
        });
        // Setting 5 holds slots split by "!.!": a URL, "none", an empty entry, and a URL that
        // already has lng and car.
        engine = Driver.start(new String[] {"Setting-10: http://localhost/full", "Setting-12: 2", "Setting-2: abc",
            "Setting-5: http://localhost/a?x=1!.!none!.!!.!http://localhost/c?lng=de&car=x!.!"});
    }

    @Test
    public void linkMenuOpensTheChosenLinkAndFullGameScreenGoesBack() throws Exception {
        // Lets the trial notice appear. The shown count includes this play: limit 2 with count 1
        // in record pc shows 2 left.
        Thread.sleep(800);
        assertEquals(1, engine.mode);
        assertEquals("This is a trial version of the game.\\n\\nPlays left: 2", Screen.active.texts[0]);
        assertEquals(1, Strings.readRecord("pc")[0]);
        Driver.press(Driver.FIRE);
        Driver.toMainMenu();
        Driver.choose("More games");
        assertEquals("Choose a link with the arrow keys.", Screen.active.texts[0]);
        Driver.press(Driver.FIRE);
        assertEquals("Full game", Screen.active.titleText);
        // Slot 2 is "none" and hidden; slot 3 is the empty entry: shown, with nothing to open.
        Driver.press(Driver.RIGHT);
        assertEquals("Top games", Screen.active.titleText);
        Driver.press(Driver.FIRE);
        assertEquals("Top games", Screen.active.titleText);
        Driver.press(Driver.RIGHT);
        assertEquals("Full game", Screen.active.titleText);
        Driver.press(Driver.SOFT_LEFT);
        assertEquals("The browser will open now.", Screen.active.texts[0]);
        // Slot 0 keeps its own query, then gets aid, clk, car from setting 2 (abc) and lng, in
        // that order.
        String url = "http://localhost/a?x=1&aid=YOUR_APP_ID&clk=0&car=abc&lng=en";
        // The log line comes from another thread; polls up to 20 times 50 ms.
        for (int i = 0; i < 20 && logged.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("MIDlet requests that the device handle the following URL: " + url, logged.elementAt(0));
        // Status 0: the headless emulator reported the request as done.
        assertEquals(0, LinkMenu.status);
        Driver.press(Driver.SOFT_RIGHT);
        assertEquals(0, engine.mode);
        // Right soft key on the browser notice returns to the main menu, state 9.
        assertEquals(9, engine.shown);

        Driver.choose("Get full game");
        assertEquals(1, engine.mode);
        assertEquals("Full game", Screen.active.titleText);
        assertEquals("Get it", Strings.getCommandLabel(Screen.active.actions[0]));
        assertEquals("Later", Strings.getCommandLabel(Screen.active.actions[1]));
        Driver.press(Driver.SOFT_RIGHT);
        assertEquals(0, engine.mode);
        assertTrue(Driver.waitFor(9));
        Driver.press(Driver.DOWN);
        // Back on the main menu with the cursor still on item 7, so Down moves it to 8.
        assertEquals(8, engine.widget.value);
        // Later opened nothing: still only the one logged request.
        assertEquals(1, logged.size());
    }

    /** "none" entries are dropped, empty ones become "nolink", missing parameters are appended. */
    @Test
    public void parseLinksKeepsSlotsAndAppendsMissingParameters() {
        // Slot order is kept, the dropped "none" stays as null, so indices match setting 5.
        assertArrayEquals(new String[] {"http://localhost/a?x=1&aid=YOUR_APP_ID&clk=0&car=abc&lng=en", null, "nolink",
            "http://localhost/c?lng=de&car=x&aid=YOUR_APP_ID&clk=0"}, LinkMenu.parseLinks());
    }
}
