import javax.microedition.lcdui.*;
import org.junit.Test;

public class H7ExploreTest {
    static void save(String name) throws Exception {
        DCFlirt e = Driver.engine;
        int w = e.getWidth(), h = e.getHeight();
        Image img = Image.createImage(w, h);
        e.paint(img.getGraphics());
        int[] px = new int[w * h];
        img.getRGB(px, 0, w, 0, 0, w, h);
        java.awt.image.BufferedImage b = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        b.setRGB(0, 0, w, h, px, 0, w);
        javax.imageio.ImageIO.write(b, "png", new java.io.File("/tmp/h7/" + name + ".png"));
        System.out.println(name + " shown=" + e.shown + " soft " + Strings.getSoftKey(1) + "/" + Strings.getSoftKey(3) + " actions " + (e.widget == null ? "" : e.widget.actions[0] + "/" + e.widget.actions[1]) + " value=" + (e.widget == null ? -1 : e.widget.value));
    }
    @Test
    public void explore() throws Exception {
        DCFlirt e = Driver.start();
        Driver.waitFor(1); save("t1");
        Driver.press(Driver.FIRE); Driver.waitFor(0); save("t0");
        Driver.press(Driver.DOWN); Driver.press(Driver.RIGHT); save("t0b");
        Driver.press(Driver.UP); Driver.press(Driver.FIRE); Driver.waitFor(9);
        Driver.choose(Strings.getString(1245395)); Driver.waitFor(3); save("t3");
        Driver.press(Driver.DOWN, 3); save("t3b");
        Driver.press(Driver.SOFT_RIGHT); Driver.waitFor(9);
        Driver.choose(Strings.getString(1245397)); Driver.waitFor(14); save("t14");
        Driver.press(Driver.SOFT_RIGHT); Driver.waitFor(9);
        Driver.choose(Strings.getString(1245392)); Driver.waitFor(2); save("t2");
        Driver.press(Driver.SOFT_RIGHT); Driver.waitFor(9);
        Driver.choose(Strings.getString(1245391)); Driver.waitFor(4);
        Driver.choose(Strings.getString(1245401)); Driver.waitFor(12); save("t12");
        Driver.press(Driver.DOWN, 10); save("t12b"); Driver.press(Driver.DOWN, 4); save("t12c");
        Driver.press(Driver.FIRE); Thread.sleep(500); save("t30");
    }
}
