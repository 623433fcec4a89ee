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
        Driver.toMainMenu();
        save("s9");
        try { javax.microedition.media.Player p = javax.microedition.media.Manager.createPlayer(new java.io.ByteArrayInputStream(new byte[100]), "audio/x-wav"); System.out.println("player " + p); p.realize(); p.start(); System.out.println("started"); } catch (Throwable t) { t.printStackTrace(System.out); }
        try { java.io.InputStream in = Strings.class.getResourceAsStream("/a/917504.wav"); javax.microedition.media.Player p = javax.microedition.media.Manager.createPlayer(in, "audio/x-wav"); System.out.println("player " + p); p.realize(); p.setLoopCount(-1); p.start(); System.out.println("started2"); } catch (Throwable t) { t.printStackTrace(System.out); }
        java.lang.reflect.Field mf = Strings.class.getDeclaredField("music"); mf.setAccessible(true);
        Object m1 = mf.get(null); mf = Strings.class.getDeclaredField("musicId"); mf.setAccessible(true); m1 = mf.get(null);
        System.out.println("music " + m1);
        Driver.press(Driver.SOFT_RIGHT); Driver.waitFor(14);
        System.out.println("14 music " + mf.get(null) + " shown " + e.shown);
        Driver.press(Driver.SOFT_RIGHT); Driver.waitFor(9);
        Object m2 = mf.get(null);
        System.out.println("9 music " + m2 + " shown " + e.shown);
        Driver.choose(Strings.getString(1245391));
        Driver.waitFor(4);
        save("s4");
        System.out.println("4 music same " + (mf.get(null) == m2));
        Driver.choose(Strings.getString(1245400));
        Driver.waitFor(20);
        save("s20");
        Driver.press(Driver.FIRE);
        Driver.waitFor(33);
        save("s33");
        Driver.press(Driver.FIRE);
        Driver.waitFor(22);
        save("s22");
        for (int i = 0; i < 60 && e.shown != 15; i++) { Driver.press(Driver.FIRE); Thread.sleep(200); }
        Thread.sleep(1000);
        save("s15");
        Driver.press(Driver.FIRE);
        Thread.sleep(500);
        save("s15b");
        Driver.press(Driver.FIRE);
        Thread.sleep(1000);
        save("after");
        Driver.press(Driver.SOFT_RIGHT);
        Thread.sleep(1000);
        save("after2");
    }
}
