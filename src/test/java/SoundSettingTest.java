import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The sound and vibration choice, at the start and from the main menu, is applied. */
public class SoundSettingTest {
    @Test
    public void choiceAtStartAndFromMenuIsApplied() throws Exception {
        DCFlirt engine = Driver.start();
        assertTrue(Driver.waitFor(1));
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(0));
        Screen w = engine.widget;
        assertEquals(Strings.getString(1245386), w.titleText);
        // The test reads colors[1] as the toggle's state: 0 is off, 1 is on.
        assertEquals(0, w.colors[1]);
        // A right soft key with no command and 6 on Continue change nothing.
        Driver.press(Driver.SOFT_RIGHT);
        // Right (the 6 key) while Continue is selected.
        Driver.press(Driver.RIGHT);
        assertEquals(0, engine.shown);
        assertEquals(0, w.colors[1]);
        // 6 on the toggle turns it on; Continue applies it.
        Driver.press(Driver.DOWN);
        Driver.press(Driver.RIGHT);
        Driver.press(Driver.UP);
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(9));
        // The toggle on gives sound level 3; off gives 0.
        assertEquals(3, Strings.getSoundLevel());

        // From the menu the question shows the setting; fire on the toggle turns it off.
        Driver.choose(Strings.getString(1245394));
        assertTrue(Driver.waitFor(0));
        // The question opens showing the setting saved earlier.
        assertEquals(1, engine.widget.colors[1]);
        Driver.press(Driver.DOWN);
        Driver.press(Driver.FIRE);
        Driver.press(Driver.UP);
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(9));
        assertEquals(0, Strings.getSoundLevel());
    }
}
