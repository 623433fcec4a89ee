import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** Extras, Rankings (17) ranks the saved best totals of both profiles among the fixed entries. */
public class RankingsTest {
    /**
     * Reads a field declared on Assets from the running game object, so that object must be an
     * Assets instance.
     */
    static Object field(String name) throws Exception {
        Field f = Assets.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(Driver.engine.game);
    }

    @Test
    public void rankingsShowSavedBestsAmongFixedEntriesAndScroll() throws Exception {
        DCFlirt engine = Driver.start();
        Driver.toMainMenu();
        // The saved best totals (row 5) of profile A and B.
        Assets.settings.getRow(5, 0)[0] = 1200;
        // 1700 ties a fixed entry, which tests the tie order.
        Assets.settings.getRow(5, 1)[0] = 1700;
        Driver.choose(Strings.getString(1245393));
        assertTrue(Driver.waitFor(10));
        Driver.choose(Strings.getString(524348));
        assertTrue(Driver.waitFor(17));
        String a = Strings.getString(589854);
        String b = Strings.getString(589855);
        // Highest first; on a tie the later entry (profile B) goes ahead of the fixed one.
        assertArrayEquals(new String[] {"Mia", b, "Leo", "Nora", a, "Finn", "Ella", "Max", "Ida", "Tom", "Zoe"},
                (String[]) field("rankNames"));
        assertArrayEquals(new String[] {"1890", "1700", "1700", "1300", "1200", "1100", "950", "850", "700", "450", "250"},
                (String[]) field("rankScores"));
        // Fire does nothing here; holding down scrolls to the end of the list.
        Driver.press(Driver.FIRE);
        assertEquals(17, engine.shown);
        // The list opens at its top.
        assertEquals(Boolean.FALSE, field("canScrollUp"));
        // Holding the key for 1.5 s relies on repeated scrolling to reach the end; the 200 ms wait
        // after release lets the last step settle.
        engine.keyPressed(Driver.DOWN);
        Thread.sleep(1500);
        engine.keyReleased(Driver.DOWN);
        Thread.sleep(200);
        assertEquals(Boolean.TRUE, field("canScrollUp"));
        assertEquals(Boolean.FALSE, field("canScrollDown"));
        Driver.press(Driver.SOFT_RIGHT);
        assertTrue(Driver.waitFor(10));
    }
}
