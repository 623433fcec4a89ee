import static org.junit.Assert.*;
import org.junit.Test;

/** Job 5: exploring. */
public class WheelLevelsTest {
    static void dump(String tag) {
        DCFlirt e = Driver.engine;
        Screen w = e.widget;
        System.out.println(tag + " shown=" + e.shown + " title=" + (w == null ? null : w.titleText)
            + " texts=" + (w == null || w.texts == null ? null : java.util.Arrays.asList(w.texts)) 
            + " failed=" + GameScreen.failed + " level=" + e.game.levelIndex + " dlg=" + e.game.dialogOpen);
    }
    static void snap(String name) throws Exception {
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(Strings.getScreenWidth(), Strings.getScreenHeight());
        Driver.engine.paint(img.getGraphics());
        int w = img.getWidth(), h = img.getHeight();
        int[] rgb = new int[w * h];
        img.getRGB(rgb, 0, w, 0, 0, w, h);
        java.awt.image.BufferedImage b = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        b.setRGB(0, 0, w, h, rgb, 0, w);
        javax.imageio.ImageIO.write(b, "png", new java.io.File("/tmp/h3/" + name + ".png"));
    }
    @Test
    public void explore() throws Exception {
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
        Driver.choose(Strings.getString(1245391));
        Driver.waitFor(4);
        Driver.choose(Strings.getString(1245400));
        Driver.waitFor(20); dump("20");
        Driver.press(Driver.FIRE);
        Driver.waitFor(33); dump("33");
        Driver.press(Driver.FIRE);
        Driver.waitFor(22); dump("22");
        for (int i = 0; i < 4; i++) { Driver.press(Driver.FIRE); Thread.sleep(700); dump("i" + i); }
        Driver.waitFor(15); dump("15");
        for (int i = 0; i < 2; i++) { Driver.press(Driver.FIRE); Thread.sleep(500); dump("m" + i); }
        Driver.press(Driver.RIGHT, 4);
        dump("r");
        Driver.press(Driver.FIRE);
        for (int i = 0; i < 6; i++) { Thread.sleep(500); dump("n" + i); }
        snap("wheel0");
        Driver.press(Driver.FIRE);
        Thread.sleep(1500); snap("wheel1");
        for (int i = 0; i < 24; i++) { Thread.sleep(300); if (i == 20) snap("wheel2"); dump("w" + i + " phase-failed " + GameScreen.failed + " icon " + GameScreen.pickedIcon+ " lvl "+GameScreen.pickedLevel); }
        java.lang.reflect.Field f = Assets.class.getDeclaredField("subScreen");
        f.setAccessible(true);
        GameScreen g = (GameScreen) f.get(engine.game);
        System.out.println("game " + g + " state " + g.state + " level " + g.level);
        long t0 = System.currentTimeMillis();
        Driver.press(Driver.FIRE);
        Thread.sleep(300);
        System.out.println("state " + g.state + " dlg " + engine.game.dialogOpen);
        Driver.press(Driver.RIGHT, 2); Driver.press(Driver.DOWN);
        Driver.press(Driver.FIRE);
        System.out.println("cur " + g.cursorRow + "," + g.cursorCol + " states " + java.util.Arrays.toString(g.cellState));
        Thread.sleep(1500);
        // play all pairs
        int cr = 1, cc = 2;
        boolean[] done = new boolean[16];
        for (int p = 0; p < 8; p++) {
            int a = -1, b = -1;
            for (int i = 0; i < 16 && b < 0; i++) { if (g.cellState[i] == 5 || g.cellState[i] == 0 || done[i]) continue; for (int j = i + 1; j < 16; j++) if (!done[j] && g.cellIcon[j] == g.cellIcon[i]) { a = i; b = j; break; } }
            int[] cells = {a, b};
            for (int k = 0; k < 2; k++) {
                int r = cells[k] / 4, c = cells[k] % 4;
                while (g.cursorRow < r) Driver.press(Driver.DOWN);
                while (g.cursorRow > r) Driver.press(Driver.UP);
                while (g.cursorCol < c) Driver.press(Driver.RIGHT);
                while (g.cursorCol > c) Driver.press(Driver.LEFT);
                Driver.press(Driver.FIRE);
            }
            done[a] = done[b] = true;
            long w = System.currentTimeMillis();
            while (g.dragging && System.currentTimeMillis() - w < 5000) Thread.sleep(30);
            System.out.println("pair " + p + " " + (System.currentTimeMillis() - t0) + " attempts " + g.attempts + " state " + g.state + " " + java.util.Arrays.toString(g.cellState));
        }
        for (int i = 0; i < 10; i++) { Thread.sleep(300); dump("g" + i + " state " + g.state + " dt " + (System.currentTimeMillis() - t0)); if (i==3) snap("game0"); }
        snap("game1");
        Driver.press(Driver.FIRE);
        for (int i = 0; i < 6; i++) { Thread.sleep(300); dump("e" + i + " state " + g.state + " fin " + g.finished); }
    }
}
