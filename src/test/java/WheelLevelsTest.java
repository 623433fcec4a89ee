import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/**
 * On wheel level 12 of the story the wheel spins and stops, "find the item" (ShopScreen)
 * runs, a win counts stat row 17 and the game returns to the map.
 */
public class WheelLevelsTest {
    /**
     * Polls every 20 ms and fails once 15 seconds pass without the condition, so a stuck screen
     * cannot hang the run.
     */
    static void until(BooleanSupplier c) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!c.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * c must be the class that declares the field, because getDeclaredField does not search
     * superclasses.
     */
    static Object get(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void wheelPicksFindTheItemAndAWinGoesBackToTheMap() throws Exception {
        final DCFlirt engine = Driver.start();
        final Assets game = engine.game;
        Driver.toMainMenu();
        Driver.openAllLevels();
        // Play, Story, profile A, the welcome panel, the intro's three messages, the map.
        Driver.choose(Strings.getString(1245391));
        assertTrue(Driver.waitFor(4));
        Driver.choose(Strings.getString(1245400));
        assertTrue(Driver.waitFor(20));
        // The intro takes a varying number of fire presses. At most 20 are sent, stopping as soon
        // as screen 15 shows.
        for (int i = 0; i < 20 && engine.shown != 15; i++) {
            Driver.press(Driver.FIRE);
            Thread.sleep(200);
        }
        assertTrue(Driver.waitFor(15));
        // i == 0 forces one press. More follow only while a dialog stays open, up to ten in all.
        for (int i = 0; i < 10 && (game.dialogOpen || i == 0); i++) {
            Driver.press(Driver.FIRE);
            Thread.sleep(150);
        }
        Driver.press(Driver.RIGHT, 12);
        assertEquals(12, game.levelIndex);
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(11));
        // Wins before this game, so the later check can expect exactly one more.
        int won = Assets.settings.getRow(17, game.variant)[0];

        // The wheel waits for 5, spins, stops and starts the mode-1 game on the level it shows.
        assertEquals(0, GameScreen.wheelDone);
        Driver.press(Driver.FIRE);
        until(() -> GameScreen.wheelDone == 1);
        assertEquals(1, GameScreen.pickedIcon);
        // subScreen is private to Assets, hence the reflection.
        final GameScreen shop = (GameScreen) get(game, Assets.class, "subScreen");
        assertTrue(shop instanceof ShopScreen);
        assertEquals(GameScreen.pickedLevel, shop.level);

        // Two found items lead to state 8. Only round 1 starts with a dialog to dismiss.
        for (int round = 1; round <= 2; round++) {
            if (round == 1) {
                until(() -> game.dialogOpen);
                assertEquals(Strings.getString(655401), Screen.active.texts[0]);
                Driver.press(Driver.FIRE);
            }
            until(() -> shop.state == 5);
            // 5 while the grid is still face up picks nothing.
            Driver.press(Driver.FIRE);
            assertEquals(5, shop.state);
            until(() -> shop.state == 6 && shop.cellState[0] == 1);
            int target = ((Integer) get(shop, ShopScreen.class, "targetCell")).intValue();
            // Cells count row by row over four columns from cell 0. For example, cell 9 is 2 down
            // and 1 right.
            Driver.press(Driver.DOWN, target / 4);
            Driver.press(Driver.RIGHT, target % 4);
            Driver.press(Driver.FIRE);
        }
        until(() -> game.dialogOpen && shop.state == 8);
        assertEquals(Strings.getString(655404) + "\\n\\n" + Strings.getString(589883), Screen.active.texts[0]);
        assertEquals(won + 1, Assets.settings.getRow(17, game.variant)[0]);
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(15));
        assertTrue(shop.finished);
        // The win also sets the second value of row 2 for this variant to 1.
        assertEquals(1, Assets.settings.getRow(2, game.variant)[1]);
        assertFalse(game.dialogOpen);
    }
}
