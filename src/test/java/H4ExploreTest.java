import org.junit.Test;

public class H4ExploreTest {
    @Test
    public void explore() throws Exception {
        DCFlirt e = Driver.start();
        Driver.toMainMenu();
        Driver.choose("Play");
        Driver.waitFor(4);
        Driver.choose("Quick play");
        Driver.waitFor(12);
        Driver.press(Driver.FIRE);
        Driver.waitFor(28);
        Driver.press(Driver.FIRE);
        Driver.waitFor(11);
        long t = System.currentTimeMillis();
        final DCFlirt ee = e;
        Thread mon = new Thread() { public void run() { long t = System.currentTimeMillis(); int last = -1; try { while (ee.shown == 11) { int ph = Quiz.get("phase"); if (ph != last) { long n = System.currentTimeMillis(); System.out.println("phase " + last + " took " + (n - t)); t = n; last = ph; if (ph == 9) return; } Thread.sleep(2);} } catch (Exception x) {} } };
        mon.start();
        Quiz.play(true, 4);
        System.out.println("took " + (System.currentTimeMillis() - t) + " phase " + Quiz.get("phase") + " idx " + Quiz.get("currentIndex") + " shown " + e.shown + " pc " + e.game.pendingCount);
    }
}
