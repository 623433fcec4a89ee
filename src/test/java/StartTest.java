import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the title, the sound question, the main menu; saved progress and profile come back. */
public class StartTest {
    @Test
    public void startShowsTitleThenSoundQuestionThenMainMenu() throws Exception {
        DCFlirt engine = Driver.start();
        assertTrue(Driver.waitFor(1));
        assertEquals(Strings.getString(1245384), engine.widget.titleText);
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(0));
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(9));
    }
}
