import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Without the link URL (setting 10) the limits are off: no notices, no full-game item. */
public class LimitsOffTest {
    @Test
    public void timeAndPlayLimitsNeedTheLinkSetting() throws Exception {
        // Settings 11 and 12 are given, but with no setting 10 neither takes effect.
        DCFlirt engine = Driver.start(new String[] {"Setting-11: 1", "Setting-12: 1"});
        Driver.toMainMenu();
        // Main menu slot 7 stays empty.
        assertNull(engine.widget.texts[7]);
        // Waits past the time a trial notice would show; mode stays 0.
        Thread.sleep(1500);
        assertEquals(0, engine.mode);
        Driver.choose("Help");
        assertTrue(Driver.waitFor(3));
    }
}
