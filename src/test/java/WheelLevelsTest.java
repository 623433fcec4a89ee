import static org.junit.Assert.*;
import org.junit.Test;

/** Job 5: exploring. */
public class WheelLevelsTest {
    static long t0 = System.currentTimeMillis();
    static void dump(String tag) {
        DCFlirt e = Driver.engine;
        Screen w = e.widget;
        System.out.println((System.currentTimeMillis() - t0) + " " + tag + " shown=" + e.shown + " title=" + (w == null ? null : w.titleText)
            + " texts=" + (w == null || w.texts == null ? null : java.util.Arrays.asList(w.texts)) 
            + " failed=" + GameScreen.failed + " level=" + e.game.levelIndex + " dlg=" + e.game.dialogOpen + " dtext=" + dtext());
    }
    static String dtext() { try { java.lang.reflect.Field f = Assets.class.getDeclaredField("dialogText"); f.setAccessible(true); return (String) f.get(Driver.engine.game); } catch (Exception x) { return "?"; } }
    static Object get(Object o, Class c, String n) throws Exception { java.lang.reflect.Field f = c.getDeclaredField(n); f.setAccessible(true); return f.get(o); }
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
    static GameScreen game() throws Exception {
        java.lang.reflect.Field f = Assets.class.getDeclaredField("subScreen");
        f.setAccessible(true);
        return (GameScreen) f.get(Driver.engine.game);
    }
    static void until(String what, java.util.concurrent.Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!c.call()) { if (System.currentTimeMillis() > end) throw new AssertionError("timeout " + what); Thread.sleep(20); }
        dump(what);
    }
    @Test
    public void explore() throws Exception {
        final DCFlirt engine = Driver.start();
        final int level = Integer.getInteger("lvl", 12);
        final boolean win = Boolean.getBoolean("win");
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
        Driver.waitFor(20);
        Driver.press(Driver.FIRE);
        Driver.waitFor(33);
        Driver.press(Driver.FIRE);
        Driver.waitFor(22); dump("22");
        for (int i = 0; i < 4; i++) { Driver.press(Driver.FIRE); until("intro" + i, new java.util.concurrent.Callable<Boolean>() { public Boolean call() { return engine.game.dialogOpen || engine.shown == 15; }}); if (engine.shown == 15) break; Thread.sleep(100);}
        Driver.waitFor(15); dump("15");
        Driver.press(Driver.FIRE);
        until("mapdlg", new java.util.concurrent.Callable<Boolean>() { public Boolean call() { return engine.game.dialogOpen; }});
        Driver.press(Driver.FIRE);
        Thread.sleep(200);
        Driver.press(Driver.RIGHT, level);
        dump("r");
        Driver.press(Driver.FIRE);
        Driver.waitFor(11);
        dump("11");
        Thread.sleep(300);
        snap("wheel0");
        Driver.press(Driver.FIRE);
        until("spun", new java.util.concurrent.Callable<Boolean>() { public Boolean call() { return GameScreen.failed == 1; }});
        final GameScreen g = game();
        System.out.println("game " + g + " level " + g.level + " pickedLevel " + GameScreen.pickedLevel);
        until("help", new java.util.concurrent.Callable<Boolean>() { public Boolean call() { return g.state == 4 && engine.game.dialogOpen; }});
        snap("help");
        if (g instanceof CardMatchGame) {
            Driver.press(Driver.FIRE);
            until("process", new java.util.concurrent.Callable<Boolean>() { public Boolean call() { return g.state == 6 && !g.dragging; }});
            Driver.press(Driver.RIGHT, 2); Driver.press(Driver.DOWN);
            Driver.press(Driver.FIRE);
            System.out.println("cursor " + g.cursorRow + "," + g.cursorCol + " states " + java.util.Arrays.toString(g.cellState));
            snap("flip");
            int n = 0;
            while (g.state != 8 && n < 30) {
                n++;
                until("ready", new java.util.concurrent.Callable<Boolean>() { public Boolean call() { return g.state == 8 || g.state == 6 && !g.dragging; }});
                if (g.state == 8) break;
                int a = -1, b = -1;
                for (int i = 0; i < 16 && b < 0; i++) { if (g.cellState[i] != 1) continue; if (a < 0) a = i; else if (g.cellIcon[i] != g.cellIcon[a]) b = i; }
                int[] cells = b == a ? new int[] {b} : new int[] {a, b};
                for (int k = 0; k < cells.length; k++) {
                    int r = cells[k] / 4, c = cells[k] % 4;
                    for (int q = 0; q < 8 && g.cursorRow < r; q++) Driver.press(Driver.DOWN);
                    for (int q = 0; q < 8 && g.cursorRow > r; q++) Driver.press(Driver.UP);
                    for (int q = 0; q < 8 && g.cursorCol < c; q++) Driver.press(Driver.RIGHT);
                    for (int q = 0; q < 8 && g.cursorCol > c; q++) Driver.press(Driver.LEFT);
                    Driver.press(Driver.FIRE);
                }
                System.out.println("a " + a + " b " + b + " state " + g.state + " drag " + g.dragging + " cursor " + g.cursorRow + "," + g.cursorCol);
                System.out.println("miss " + n + " page " + g.pageNumber + " states " + java.util.Arrays.toString(g.cellState));
                if (n == 2) snap("miss");
            }
        }
        for (int round = 0; round < 3 && g.state != 8; round++) {
            Driver.press(Driver.FIRE);
            until("process", new java.util.concurrent.Callable<Boolean>() { public Boolean call() { return g.state == 6 && !g.dragging; }});
            snap("process" + round);
            int target = -1;
            if (g instanceof ShopScreen) {
                java.lang.reflect.Field f = ShopScreen.class.getDeclaredField("targetCell"); f.setAccessible(true); target = f.getInt(g);
            } else {
                java.lang.reflect.Field f = ShuffleGame.class.getDeclaredField("emptySlot"); f.setAccessible(true); target = f.getInt(g);
            }
            int pick = win ? target : (target + 1) % g.colCount;
            System.out.println("target " + target + " pick " + pick + " icons " + java.util.Arrays.toString(g.cellIcon) + " rows " + g.rowCount + " cols " + g.colCount);
            while (g.cursorRow < pick / g.colCount) Driver.press(Driver.DOWN);
            while (g.cursorCol < pick % g.colCount) Driver.press(Driver.RIGHT);
            until("covered", new java.util.concurrent.Callable<Boolean>() { public Boolean call() { return g.cellState[0] == 1 || g.cellState[1] == 1; }});
            Driver.press(Driver.FIRE);
            Thread.sleep(150);
            snap("picked" + round);
            System.out.println("states " + java.util.Arrays.toString(g.cellState) + " gstate " + g.state + " cursor " + g.cursorRow + "," + g.cursorCol + " mode " + get(engine.game, Assets.class, "mode") + " dlg " + engine.game.dialogOpen + " shown " + engine.shown);
            until("next", new java.util.concurrent.Callable<Boolean>() { public Boolean call() { return g.state == 8 || g.state == 3 || g.state == 5; }});
            if (g.state != 8) until("wait", new java.util.concurrent.Callable<Boolean>() { public Boolean call() { return g.state == 5 || g.state == 6; }});
        }
        until("end", new java.util.concurrent.Callable<Boolean>() { public Boolean call() { return g.state == 8 && engine.game.dialogOpen; }});
        snap("end");
        System.out.println("row2 " + java.util.Arrays.toString(Assets.settings.getRow(2, engine.game.variant)) + " r16 " + Assets.settings.getRow(16, 0)[0]+ " r17 " + Assets.settings.getRow(17, 0)[0]+ " r18 " + Assets.settings.getRow(18, 0)[0]+ " r21 " + Assets.settings.getRow(21, 0)[0]);
        Driver.press(win ? Driver.FIRE : Driver.SOFT_RIGHT);
        for (int i = 0; i < 6; i++) { Thread.sleep(300); dump("e" + i + " state " + g.state + " fin " + g.finished); }
        System.out.println("row2 " + java.util.Arrays.toString(Assets.settings.getRow(2, engine.game.variant)) + " r16 " + Assets.settings.getRow(16, 0)[0]+ " r17 " + Assets.settings.getRow(17, 0)[0]+ " r18 " + Assets.settings.getRow(18, 0)[0]+ " r21 " + Assets.settings.getRow(21, 0)[0]);
        snap("after");
    }
}
