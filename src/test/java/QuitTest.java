import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/**
 * Main menu, Exit, confirm: progress is saved and the MIDlet ends. The MIDlet is destroyed
 * here, so this class keeps this one test.
 */
public class QuitTest {
    @Test
    public void exitConfirmedSavesAndEnds() throws Exception {
        DCFlirt engine = Driver.start();
        Driver.toMainMenu();
        Driver.choose(Strings.getString(1245392));
        // Profile item 1, so the saved record later shows 1 in row 10.
        Driver.choose(Strings.getString(589855));
        assertTrue(Driver.waitFor(9));
        Driver.choose(Strings.getString(1245397));
        // State 14 is the confirm dialog with its two choices.
        assertTrue(Driver.waitFor(14));
        assertEquals(Strings.getString(1245404), engine.widget.titleText);
        assertArrayEquals(new String[] {Strings.getString(1245186), Strings.getString(1245191)}, engine.widget.texts);
        // No goes back to the menu and saves nothing: the record is still the one saved at the start.
        byte[] atStart = Strings.readRecord("flirdata");
        Driver.choose(Strings.getString(1245191));
        assertTrue(Driver.waitFor(9));
        assertArrayEquals(atStart, Strings.readRecord("flirdata"));

        Driver.choose(Strings.getString(1245397));
        assertTrue(Driver.waitFor(14));
        Driver.choose(Strings.getString(1245186));
        // The profile picked is in the record; the engine takes no more keys.
        Assets.settings.getRow(10, 0)[0] = 0;
        Assets.settings.load(new DataInputStream(new ByteArrayInputStream(Strings.readRecord("flirdata"))));
        assertEquals(1, Assets.settings.getRow(10, 0)[0]);
        // After the end keys are ignored: state and cursor stay as they were.
        Driver.press(Driver.DOWN);
        assertEquals(14, engine.shown);
        assertEquals(0, engine.widget.value);
    }
}
