import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Help and About from the main menu, and the help messages of states 28 and 32-35. */
public class HelpAboutTest {
    @Test
    public void helpAboutAndLevelHelpAreShown() throws Exception {
        // Each test starts its own engine; the asserts read its widget and the state it has shown.
        DCFlirt engine = Driver.start();
        Driver.toMainMenu();
        Driver.choose(Strings.getString(1245395));
        // Every waitFor result is asserted, so a screen that never comes fails here and not at a
        // later lookup.
        assertTrue(Driver.waitFor(3));
        assertEquals(Strings.getString(1245395), engine.widget.titleText);
        assertArrayEquals(new String[] {Strings.getString(1245398)}, engine.widget.texts);
        // Fire has nothing to select here.
        Driver.press(Driver.FIRE);
        // Still state 3 after Fire: only the right soft key leaves this screen.
        assertEquals(3, engine.shown);
        Driver.press(Driver.SOFT_RIGHT);
        assertTrue(Driver.waitFor(9));
        Driver.choose(Strings.getString(1245396));
        assertTrue(Driver.waitFor(5));
        assertEquals(Strings.getString(1245396), engine.widget.titleText);
        assertArrayEquals(new String[] {Strings.getString(1245399)}, engine.widget.texts);
        Driver.press(Driver.SOFT_RIGHT);
        assertTrue(Driver.waitFor(9));

        // A board level in quick play first shows how to play; OK starts the level.
        Driver.choose(Strings.getString(1245391));
        assertTrue(Driver.waitFor(4));
        Driver.choose(Strings.getString(1245401));
        assertTrue(Driver.waitFor(12));
        // Fire starts the highlighted first entry of list 12, which opens its help in state 28
        // first.
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(28));
        // These are the ids setHelpText gives state 28: title 524321, text 524326.
        assertEquals(Strings.getString(524321), engine.widget.titleText);
        assertArrayEquals(new String[] {Strings.getString(524326)}, engine.widget.texts);
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(11));
    }

    /** States 28 and 32-35 get their title and one text from setHelpText; others keep their items. */
    @Test
    public void eachHelpStateHasItsMessage() {
        // States and string ids run in step: the i-th state gets title 524321 + i and text 524326
        // + i, e.g. state 34 gets 524323 and 524328.
        int[] ids = {28, 32, 33, 34, 35};
        for (int i = 0; i < ids.length; i++) {
            Screen w = new Screen();
            // The third argument comes back as w.kind.
            BrowserMenuScreen.setHelpText(ids[i], w, 4, 0, 0);
            assertEquals(4, w.kind);
            assertEquals(Strings.getString(524321 + i), w.titleText);
            assertArrayEquals(new String[] {Strings.getString(524326 + i)}, w.texts);
        }
        Screen w = new Screen();
        // Any other state, here 9, keeps the item count passed in and gets no title.
        BrowserMenuScreen.setHelpText(9, w, 1, 7, 0);
        assertEquals(7, w.itemCount);
        assertNull(w.titleText);
    }
}
