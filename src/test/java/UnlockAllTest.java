import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Extras, "Open all levels" (handleMenuSelect 14, markDone) lets every level on the map be played. */
public class UnlockAllTest {
    @Test
    public void openAllLevelsLetsALockedLevelBePlayed() throws Exception {
        DCFlirt engine = Driver.start();
        Driver.toMainMenu();
        // The map's first-visit pan (row 3) was seen.
        Assets.settings.getRow(3, 0)[0] = 1;
        Driver.toStoryMap();
        // Level 2 is locked: fire shows the notice and stays on the map.
        Driver.press(Driver.RIGHT, 2);
        assertEquals(2, engine.game.levelIndex);
        Driver.press(Driver.FIRE);
        // The sleeps give the engine time to open or close the notice before its state is read.
        Thread.sleep(300);
        assertTrue(engine.game.dialogOpen);
        assertEquals(Strings.format(Strings.getString(589886), new String[] {"100"}), Screen.active.texts[0]);
        Driver.press(Driver.FIRE);
        Thread.sleep(300);
        assertEquals(15, engine.shown);
        Driver.press(Driver.SOFT_RIGHT);
        assertTrue(Driver.waitFor(9));
        Driver.choose(Strings.getString(1245393));
        assertTrue(Driver.waitFor(10));
        Driver.choose(Strings.getString(1245410));
        assertTrue(Driver.waitFor(31));
        // The flag markDone sets. With it, the same right-right-fire that showed the notice now
        // reaches screen 28 on level 2.
        assertTrue(Assets.doneFlag);
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(10));
        Driver.press(Driver.SOFT_RIGHT);
        assertTrue(Driver.waitFor(9));
        Driver.toStoryMap();
        Driver.press(Driver.RIGHT, 2);
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(28));
        assertEquals(2, engine.game.levelIndex);
    }
}
