import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Extras, Collection (16): one page of nine awards per profile; a locked cell shows how to
 * earn it, an earned one its name and description.
 */
public class CollectionTest {
    /** Fires on the focused cell and returns the text of the popup, which fire closes again. */
    static String open() throws Exception {
        Driver.press(Driver.FIRE);
        assertTrue(Driver.engine.game.dialogOpen);
        String text = Screen.active.texts[0];
        Driver.press(Driver.FIRE);
        // Gives the close time to finish before the dialog is checked.
        Thread.sleep(200);
        assertFalse(Driver.engine.game.dialogOpen);
        return text;
    }

    @Test
    public void lockedCellsShowHintsEarnedCellsShowTheAward() throws Exception {
        DCFlirt engine = Driver.start();
        Driver.toMainMenu();
        // Profile A has earned award 1 (row 0 holds the award flags per profile).
        Assets.settings.getRow(0, 0)[1] = 1;
        Driver.choose(Strings.getString(1245393));
        assertTrue(Driver.waitFor(10));
        Driver.choose(Strings.getString(524307));
        assertTrue(Driver.waitFor(16));
        // Left on the first cell stays there.
        Driver.press(Driver.LEFT);
        assertEquals(Strings.getString(524371), open());
        Driver.press(Driver.RIGHT);
        // An earned award shows its name and description, joined by backslash and n.
        assertEquals(Strings.getString(524363) + "\\n" + Strings.getString(589838), open());
        // Down to the second row: award 4, still locked.
        Driver.press(Driver.DOWN);
        assertEquals(Strings.getString(524375), open());
        // Right past the last column slides to profile B's page, whose award 3 is locked.
        Driver.press(Driver.RIGHT, 2);
        // Waits for the page slide to finish.
        Thread.sleep(1500);
        assertEquals(Strings.getString(589831), open());
        Driver.press(Driver.SOFT_RIGHT);
        assertTrue(Driver.waitFor(10));
    }
}
