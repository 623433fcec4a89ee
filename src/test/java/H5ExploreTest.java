import org.junit.Test;
import javax.microedition.lcdui.Image;

public class H5ExploreTest {
    static Object f(Object o, String n) throws Exception {
        java.lang.reflect.Field fl = o.getClass().getDeclaredField(n);
        fl.setAccessible(true);
        return fl.get(o);
    }
    static void dump(DCFlirt e, String tag) throws Exception {
        Screen w = e.widget;
        Object b = f(e.game, "board");
        System.out.println(tag + " shown=" + e.shown + " title=" + (w == null ? null : w.titleText) + " texts=" + (w == null || w.texts == null ? null : java.util.Arrays.asList(w.texts)) + " value=" + (w == null ? -1 : w.value) + " sp=" + e.soundPlayer.getState() + "/" + e.soundPlayer.getTotal()
          + " board=" + (b == null ? "-" : f(b, "phase") + " q=" + f(b, "currentIndex") + "/" + f(b, "slotTotal") + " score=" + f(b, "score")) + " dlg=" + e.game.dialogOpen + " lvl=" + e.game.levelIndex + " unl=" + e.game.unlockedLevel + " bonus=" + e.game.bonusScore + " carry=" + e.game.hasCarry + "/" + e.game.carryAmount + " row0=" + java.util.Arrays.toString(Assets.settings.getRow(0, 0)) + " row23=" + java.util.Arrays.toString(Assets.settings.getRow(23, 0)));
    }
    static void png(DCFlirt e, String name) throws Exception {
        Image img = Image.createImage(176, 220);
        e.paint(img.getGraphics());
        int[] px = new int[176 * 220];
        img.getRGB(px, 0, 176, 0, 0, 176, 220);
        java.awt.image.BufferedImage b = new java.awt.image.BufferedImage(176, 220, java.awt.image.BufferedImage.TYPE_INT_RGB);
        b.setRGB(0, 0, 176, 220, px, 0, 176);
        javax.imageio.ImageIO.write(b, "png", new java.io.File("/tmp/h5/" + name + ".png"));
    }
    @Test
    public void explore() throws Exception {
        DCFlirt e = Driver.start();
        Driver.toMainMenu();
        Assets.settings.getRow(11, 0)[0] = 10800000 - 2000;
        Driver.choose(Strings.getString(1245384 + 9));
        Driver.waitFor(10);
        Driver.choose(Strings.getString(1245384 + 26));
        Driver.waitFor(31);
        Driver.press(Driver.FIRE);
        Driver.waitFor(10);
        Driver.press(Driver.SOFT_RIGHT);
        Driver.waitFor(9);
        long t0 = System.currentTimeMillis();
        Driver.choose(Strings.getString(1245391));
        Driver.waitFor(4);
        Driver.choose(Strings.getString(1245400));
        String last = "";
        for (int i = 0; i < 2000; i++) {
            Thread.sleep(50);
            Object bb = f(e.game, "board");
            String cur = e.shown + " " + e.game.dialogOpen + " " + (bb == null ? "-" : "" + f(bb, "phase"));
            if (!cur.equals(last)) dump(e, "t" + (System.currentTimeMillis() - t0));
            last = cur;
            if (e.shown == 11) {
                Object b = f(e.game, "board");
                if (b == null) continue;
                int ph = ((Integer) f(b, "phase")).intValue();
                if (e.game.dialogOpen) { png(e, "dlg" + i); Driver.press(Driver.FIRE); continue; }
                if (ph == 2) Driver.press(Driver.RIGHT);
                else if (ph == 4) {
                    int[] order = (int[]) f(b, "choiceOrder");
                    int c = ((Integer) f(b, "cursor")).intValue();
                    int guard = 0;
                    while (order[c] != 0 && guard++ < 5) { Driver.press(Driver.DOWN); c = ((Integer) f(b, "cursor")).intValue(); }
                    Driver.press(Driver.FIRE);
                } else if (ph == 9) { png(e, "res" + i); Driver.press(Driver.FIRE); }
                else if (ph == 0) Driver.press(Driver.FIRE);
            } else if (e.shown == 15) {
                if (e.game.dialogOpen) { png(e, "map" + i); Driver.press(Driver.FIRE); }
                else if (((Integer) f(e.game, "subState")).intValue() == 4) {
                    if (e.game.levelIndex == 0) Driver.press(Driver.RIGHT); else if (i < 600) Driver.press(Driver.FIRE); else { png(e, "mapend"); break; }
                }
            } else if (e.shown != 15) {
                png(e, "s" + e.shown + "_" + i);
                Driver.press(Driver.FIRE);
            }
        }
    }
}
