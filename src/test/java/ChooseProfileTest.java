import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** Profile A or B is picked, preselected next time and saved. */
public class ChooseProfileTest {
    @Test
    public void pickedProfileIsPreselectedAndSaved() throws Exception {
        DCFlirt engine = Driver.start();
        Driver.toMainMenu();
        Driver.choose(Strings.getString(1245392));
        assertTrue(Driver.waitFor(2));
        assertArrayEquals(new String[] {Strings.getString(589854), Strings.getString(589855)}, engine.widget.texts);
        // Profile A is focused on the first visit.
        assertEquals(0, engine.widget.value);
        // Back after moving to Sam picks nothing.
        Driver.press(Driver.DOWN);
        // Back leaves the menu without taking the moved focus.
        Driver.press(Driver.SOFT_RIGHT);
        assertTrue(Driver.waitFor(9));
        assertEquals(0, engine.game.variant);

        Driver.choose(Strings.getString(1245392));
        assertTrue(Driver.waitFor(2));
        assertEquals(0, engine.widget.value);
        Driver.choose(Strings.getString(589855));
        assertTrue(Driver.waitFor(9));
        assertEquals(1, engine.game.variant);
        // The pick is stored in row 10 of the table.
        assertEquals(1, Assets.settings.getRow(10, 0)[0]);
        Driver.choose(Strings.getString(1245392));
        assertTrue(Driver.waitFor(2));
        assertEquals(1, engine.widget.value);
        Driver.press(Driver.SOFT_RIGHT);

        // The story's player choice starts on Sam; 6 and 4 switch it; Back saves it.
        assertTrue(Driver.waitFor(9));
        Driver.choose(Strings.getString(1245391));
        assertTrue(Driver.waitFor(4));
        Driver.choose(Strings.getString(1245400));
        assertTrue(Driver.waitFor(20));
        assertEquals(1, engine.game.variant);
        // The name under the figures stands whole above the soft-key bar.
        int[] layout = (int[]) Quiz.field(engine.game, "layout");
        // layout[5] is taken as the vertical centre of the name. With a font height of 15, the
        // name's bottom is layout[5] - 7 + 15 = layout[5] + 8.
        int nameBottom = layout[5] - (Assets.menuFont.getHeight() >> 1) + Assets.menuFont.getHeight();
        assertTrue(nameBottom <= engine.getHeight() - Strings.getSoftKeyHeight());
        Driver.press(Driver.RIGHT);
        // Each switch is written to row 10 at once.
        assertEquals(0, Assets.settings.getRow(10, 0)[0]);
        Driver.press(Driver.LEFT);
        assertEquals(1, Assets.settings.getRow(10, 0)[0]);
        Driver.press(Driver.SOFT_RIGHT);
        assertTrue(Driver.waitFor(9));
        // The in-memory value is cleared, then reloaded from the record, so the 1 must come from
        // what was saved.
        Assets.settings.getRow(10, 0)[0] = 0;
        Assets.settings.load(new DataInputStream(new ByteArrayInputStream(Strings.readRecord("flirdata"))));
        assertEquals(1, Assets.settings.getRow(10, 0)[0]);

        // After the pick in the Player menu, the first story plays its intro through to the map.
        Driver.toStoryMap();
    }
}
