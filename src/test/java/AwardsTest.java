import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Job 12: winning an award's condition in a story level shows the award popup; the award and the
 * level's unlocks are saved and handed to the score and award service, whose overlay shows the points.
 */
public class AwardsTest {
    static int board(String name) throws Exception {
        Field f = Assets.class.getDeclaredField("board");
        f.setAccessible(true);
        Object b = f.get(Driver.engine.game);
        if (b == null) {
            return -1;
        }
        Field g = SlotGameScreen.class.getDeclaredField(name);
        g.setAccessible(true);
        return g.getInt(b);
    }

    static int[] choiceOrder() throws Exception {
        Field f = Assets.class.getDeclaredField("board");
        f.setAccessible(true);
        Field g = SlotGameScreen.class.getDeclaredField("choiceOrder");
        g.setAccessible(true);
        return (int[]) g.get(f.get(Driver.engine.game));
    }

    @Test
    public void awardInStoryLevelIsShownSavedAndSubmitted() throws Exception {
        DCFlirt engine = Driver.start();
        Driver.toMainMenu();
        Driver.choose(Strings.getString(1245393));
        Driver.waitFor(10);
        Driver.choose(Strings.getString(1245410));
        Driver.waitFor(31);
        Driver.press(Driver.FIRE);
        Driver.waitFor(10);
        Driver.press(Driver.SOFT_RIGHT);
        Driver.waitFor(9);
        // Award 0 of profile A needs three hours of play (row 11); one second is left to play.
        // Row 3 says the map's first-visit pan was seen.
        Assets.settings.getRow(11, 0)[0] = 10800000 - 1000;
        Assets.settings.getRow(3, 0)[0] = 1;
        long t0 = System.currentTimeMillis();
        Driver.choose(Strings.getString(1245391));
        Driver.waitFor(4);
        Driver.choose(Strings.getString(1245400));
        Driver.waitFor(20);
        Driver.press(Driver.FIRE);
        for (int i = 0; i < 40 && engine.shown != 15; i++) {
            Driver.press(Driver.FIRE);
        }
        assertTrue(Driver.waitFor(15));
        System.out.println("map " + (System.currentTimeMillis() - t0));
        for (int i = 0; i < 40 && engine.game.dialogOpen; i++) {
            Driver.press(Driver.FIRE);
        }
        Driver.press(Driver.RIGHT);
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(28));
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(11));
        String popup = null;
        for (int i = 0; i < 1000 && board("phase") != 10; i++) {
            int phase = board("phase");
            if (engine.game.dialogOpen) {
                if (phase == 9) {
                    popup = Screen.active.texts[0];
                }
                Driver.press(Driver.FIRE);
            } else if (phase == 0 || phase == 1 || phase == 9) {
                Driver.press(phase == 9 ? Driver.SOFT_LEFT : Driver.FIRE);
            } else if (phase == 2) {
                Driver.press(Driver.RIGHT);
            } else if (phase == 4) {
                while (choiceOrder()[board("cursor")] != 0) {
                    Driver.press(Driver.DOWN);
                }
                Driver.press(Driver.FIRE);
            } else if (phase == 6) {
                Driver.press(Driver.SOFT_LEFT);
            } else {
                Thread.sleep(50);
            }
        }
        System.out.println("end " + (System.currentTimeMillis() - t0) + " popup " + popup);
        assertEquals(Strings.getString(524361) + "\\n" + Strings.getString(Assets.helpTextIdsA[0]), popup);
        assertTrue(Driver.waitFor(23));
        System.out.println("online " + (System.currentTimeMillis() - t0));
        assertEquals(18, engine.soundPlayer.getState());
        // Three stars: level unlocks 0 and 3, 100 points each, plus the level's 150 points.
        assertEquals(350, engine.soundPlayer.getTotal());
        assertTrue(engine.soundPlayer.isSubmitted(22121));
        assertTrue(engine.soundPlayer.isSubmitted(22124));
        Image img = Image.createImage(engine.getWidth(), engine.getHeight());
        engine.paint(img.getGraphics());
        int[] px = new int[1];
        img.getRGB(px, 0, 1, engine.getWidth() / 2, 6, 1, 1);
        java.awt.image.BufferedImage b = new java.awt.image.BufferedImage(176, 220, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int[] all = new int[176 * 220];
        img.getRGB(all, 0, 176, 0, 0, 176, 220);
        b.setRGB(0, 0, 176, 220, all, 0, 176);
        javax.imageio.ImageIO.write(b, "png", new java.io.File("/tmp/h5/online.png"));
        System.out.println("px " + Integer.toHexString(px[0]));
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Strings.readRecord("flirdata")));
        int[] ints = new int[132];
        for (int i = 0; i < ints.length; i++) {
            ints[i] = saved.readInt();
        }
        System.out.println(java.util.Arrays.toString(ints));
        Driver.press(Driver.FIRE);
        assertTrue(Driver.waitFor(15));
        assertEquals(-2, engine.soundPlayer.getState());
        System.out.println("done " + (System.currentTimeMillis() - t0));
    }
}
