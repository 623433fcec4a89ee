import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The engine: a full-screen canvas with a frame thread. It builds the menu states from the map
 * (MapData), hands every map call and every frame, key and paint to the screen handler
 * (BrowserMenuScreen), draws the soft-key bar, and runs the link menu and the MenuController
 * screens (play limits, exit screen) itself.
 *
 * Map flag byte per state: bit 7 = shown only while handler.isActionEnabled(state), else its
 * second link is followed; bit 6 = a router with no screen, its first link is followed; bits 0-3 =
 * the loader the state needs (1 game, 3 level map, 6 mode select, 7 intro). A loader is loaded one
 * step per frame under a progress bar and stays loaded while the next state needs the same one.
 */
public final class DCFlirt extends Canvas implements Host, Runnable {

    /** Engine-only targets, beyond the map's slots: link menu, full-game screen, quit. */
    static final int TARGET_LINKS = 252;
    static final int TARGET_FULL = 253;
    static final int TARGET_QUIT = 254;
    // The built-in commands whose labels are 1245184 + cmd (6 quits from the MenuController's
    // exit screen).
    private static final int[] COMMANDS = {0, 1, 5, 6, 9, 13, 14, 23, 2, 7};

    public Assets game;
    BrowserMenuScreen handler;
    SoundPlayer soundPlayer;
    MenuController mc;
    MapData map;
    private Thread thread;
    private boolean running;
    private boolean needPaint;

    // The state shown and its widget; -1 before the first state.
    int shown = -1;
    Screen widget;
    private int loader;

    // 0 = map or canvas state, 1 = a MenuController screen, 2 = the link menu.
    int mode;
    // What the end of a MenuController screen means: false = go on playing, true = quit.
    private boolean quitAfterMc;
    private int playMs;
    private boolean timeUp;

    /**
     * Holds 16 (key, action) pairs. When it is full, new events are dropped until step empties it.
     */
    private final int[] keys = new int[32];
    private int keyCount;
    // The state shown at the last key press.
    private int pressShown = -1;

    public DCFlirt(AppMidlet midlet) {
        setFullScreenMode(true);
        Strings.init(midlet, this);
        registerCommands();
        this.handler = new BrowserMenuScreen(this);
        this.game = this.handler.assets;
        this.soundPlayer = new SoundPlayer();
        this.handler.soundPlayer = this.soundPlayer;
        Strings.soundPlayer = this.soundPlayer;
        this.game.setResources(this.soundPlayer, this.handler);
        this.mc = new MenuController();
        this.map = new MapData(0, this);
    }

    private static void registerCommands() {
        for (int i = 0; i < COMMANDS.length; i++) {
            Strings.registerCommand(COMMANDS[i], 1245184 + COMMANDS[i], null, 0);
        }
    }

    // ---- life cycle (AppMidlet) ----

    void start() {
        this.running = true;
        this.thread = new Thread(this);
        this.thread.start();
    }

    void stop() {
        // Only clears the flag. The loop ends after its current sleep, and step and mcKey stop
        // acting once it is false.
        this.running = false;
    }

    /**
     * Synchronized so it never runs in the middle of a step or a paint.
     */
    synchronized void pause() {
        this.game.pause();
        this.mc.handleKey(7);
        Strings.clearMode();
    }

    synchronized void resume() {
        this.handler.resetState();
        this.mc.handleKey(6);
        this.needPaint = true;
    }

    // ---- frame loop ----

    public void run() {
        // With play limits set, the MenuController's notice comes before the first state.
        synchronized (this) {
            // The saved progress and profile are restored before the menus (state 9) are entered.
            this.handler.loadGame();
            if (this.mc.handleKey(2)) {
                openMc(false);
            } else {
                settle();
            }
        }
        long last = System.currentTimeMillis();
        while (this.running) {
            long now = System.currentTimeMillis();
            // dt is the real time since the last step, including the last paint and sleep.
            step((int) (now - last));
            last = now;
            // A running load and a canvas state in mode 0 repaint every frame; other screens
            // repaint only after input or a set flag.
            if (this.needPaint || ImageLoader.dirty || this.map.running || this.mode == 0 && isCanvas(this.shown)) {
                this.needPaint = false;
                ImageLoader.dirty = false;
                repaint();
                serviceRepaints();
            }
            // The sleep is what is left of the handler's frame delay: delay 50 ms and a 30 ms
            // frame sleep 20 ms, a 60 ms frame sleeps 1 ms. The sleep is never under 1 ms, so
            // other threads get to run.
            long wait = this.handler.getFrameDelay(this.shown) - (System.currentTimeMillis() - now);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    // The frame thread's step and the system's paint and life-cycle calls take turns (this lock).
    private synchronized void step(int dt) {
        int[] q;
        // The queue is copied under its own lock, so key callbacks never wait for this object's
        // lock held by step.
        synchronized (this.keys) {
            q = new int[this.keyCount];
            System.arraycopy(this.keys, 0, q, 0, q.length);
            this.keyCount = 0;
        }
        if (this.map.running) {
            // One load step per frame; keys pressed meanwhile are dropped.
            this.handler.loadStep(this.loader, this.map.progress++);
            if (this.map.progress >= this.map.total) {
                this.map.running = false;
                enterDone();
            }
            return;
        }
        // A key that starts a load ends the frame: later keys are dropped, and the new state gets no
        // frame before its load is done.
        for (int i = 0; i < q.length && this.running && !this.map.running; i += 2) {
            input(q[i], q[i + 1]);
        }
        if (this.mode != 0 || this.shown < 0 || !this.running || this.map.running) {
            return;
        }
        // The play-time limit counts while playing and not paused; once it is up it stays up. Like
        // the controller's other screens it is off without the link setting.
        if (this.mc.enabled && this.mc.timeoutMs > 0 && !this.mc.paused && !this.timeUp) {
            this.playMs += dt;
            if (this.playMs >= this.mc.timeoutMs) {
                this.timeUp = true;
                this.mc.handleKey(3);
                openMc(false);
                return;
            }
        }
        if (!isCanvas(this.shown)) {
            this.widget.update(dt);
        }
        int t = this.handler.update(this.shown, this.widget, dt);
        // -1 means stay in the current state.
        if (t != -1) {
            navigate(t);
        }
    }

    /** The states the handler paints itself; the others are map screens. */
    private static boolean isCanvas(int s) {
        // Canvas states are 11 and 15 to 22.
        return s == 11 || s >= 15 && s <= 22;
    }

    // ---- moving between states ----

    /** Goes to target: map.advance (which tells the handler), then the states it leads to. */
    public void navigate(int target) {
        // active is cleared first, so settle runs only when map.advance sets it again.
        this.map.active = false;
        this.map.advance(target);
        if (target == TARGET_LINKS) {
            openLinks();
        } else if (target == TARGET_FULL && this.mc.handleKey(4)) {
            openMc(false);
        } else if (target == TARGET_QUIT) {
            quit();
        } else if (this.map.active) {
            settle();
        }
    }

    /**
     * itemLists[s] holds (command, target) pairs; this returns the target of pair k.
     */
    private int link(int s, int k) {
        return this.map.itemLists[s][k * 2 + 1];
    }

    /**
     * Builds map.state and follows conditions and routers to the state to show, then unloads
     * what the state left behind needs and the new one does not, and starts the new loads.
     */
    private void settle() {
        int o = this.shown;
        // lo is the loader of the state being left; it is 0 (none) before the first state.
        int lo = o < 0 ? 0 : this.map.flags[o] & 15;
        int prev = o;
        int s;
        while (true) {
            s = this.map.state;
            int f = this.map.flags[s];
            // beforeLoad runs for every state on the way that needs a loader different from the
            // old one, routers included.
            if ((f & 15) != 0 && (f & 15) != lo) {
                this.handler.beforeLoad(s, 0, true);
            }
            // The entry is rebuilt from the map on every visit, and the old one is released first.
            this.map.releaseEntry(s);
            this.map.buildEntry(s);
            Screen w = this.map.entries[s];
            this.handler.setItemIndex(s, w, this.map.flagsByIndex[s]);
            // The first call gets the state being left as prev; each routed state then becomes
            // prev for the next one.
            this.handler.onCommand(prev, s, w);
            prev = s;
            // States 6, 7 and 8 pick the play mode (story, quick play, two players).
            if (s >= 6 && s <= 8) {
                this.handler.phase = s;
                this.game.enterState(s);
            }
            // A conditional state falls through to link 1 and a router to link 0. A cycle of such
            // states in the map would loop here forever.
            if ((f & 0x80) != 0 && !this.handler.isActionEnabled(s)) {
                this.map.advance(link(s, 1));
            } else if ((f & 0x40) != 0) {
                this.map.advance(link(s, 0));
            } else {
                break;
            }
        }
        // The old state's leaveState runs only when it had enter steps, after the new entry is
        // built and before any unload.
        if (o >= 0 && this.handler.getEnterSteps(o) > 0) {
            this.handler.leaveState(o, 13);
        }
        int ls = this.map.flags[s] & 15;
        // The old loader is unloaded only when the new state needs another loader or none; a
        // shared loader stays loaded.
        if (lo != ls && lo != 0) {
            this.handler.unload(lo);
        }
        this.shown = s;
        this.widget = this.map.entries[s];
        this.map.current = s;
        this.map.currentEntry = this.widget;
        this.loader = ls;
        // Steps are needed only when the loader changes to a non-zero one: 3 to 3 gives 0 steps, 3
        // to 0 enters at once, 0 to 1 loads all of loader 1.
        this.map.total = lo != ls && ls != 0 ? this.handler.getLoadSteps(ls) : 0;
        this.map.progress = 0;
        this.map.level = 0;
        // While running, step feeds one load step per frame and calls enterDone after the last.
        this.map.running = this.map.total > 0;
        if (!this.map.running) {
            enterDone();
        }
        this.needPaint = true;
    }

    /** The state's own load steps, after its loader is done. */
    private void enterDone() {
        // Enter steps all run at once in one frame, unlike loader steps.
        int n = this.handler.getEnterSteps(this.shown);
        for (int k = 0; k < n; k++) {
            this.handler.enterStep(this.shown, k);
        }
        this.needPaint = true;
    }

    private void quit() {
        // When handleKey(5) is true, destroyApp is called only after the controller's screen
        // closes, through quitAfterMc.
        if (this.mc.handleKey(5)) {
            openMc(true);
        } else {
            AppMidlet.instance.destroyApp(true);
        }
    }

    // ---- MenuController screens ----

    private void openMc(boolean quitAfter) {
        this.quitAfterMc = quitAfter;
        // The controller clears the command labels (at start and when it closes); its own are
        // registered when it builds its screens. The first call only shows the state's screen.
        registerCommands();
        this.mc.processInput(0);
        // Mode 1 sends presses to mcKey and paints Screen.active.
        this.mode = 1;
        this.needPaint = true;
    }

    private void mcKey(int k, int soft) {
        int r;
        if (soft == 3) {
            // processInput answers the screen's first command; the right soft key asks for its
            // second one, so that one is put in the first place for this call.
            int[] a = this.mc.screen.actions;
            int left = a[0];
            a[0] = a[1];
            r = this.mc.processInput('5');
            a[0] = left;
        } else {
            // The left soft key acts as fire ('5').
            r = this.mc.processInput(soft == 1 ? '5' : Strings.mapKey(k));
        }
        if (r == 0) {
            // The controller shows a screen it moved to (the exit screen after the no-plays-left
            // notice) only on its next call; key 0 does nothing else.
            this.mc.processInput(0);
        }
        // Any non-zero answer ends the controller's screens and returns to mode 0.
        if (r == 0 || !this.running) {
            return;
        }
        this.mode = 0;
        registerCommands();
        if (this.timeUp && !this.quitAfterMc) {
            // After the time-limit notice only the exit screen is left.
            this.mc.handleKey(5);
            openMc(true);
        } else if (this.quitAfterMc) {
            AppMidlet.instance.destroyApp(true);
        } else if (this.shown < 0) {
            settle();
        }
    }

    // ---- link menu ----

    /** The links of setting 5, one screen each, after the menu's intro screen. */
    private void openLinks() {
        String[] urls = LinkMenu.parseLinks();
        int[] titles = LinkMenu.getRecord(0);
        // URLs beyond the number of titles are dropped, so every link has a title: 5 URLs and 3
        // titles keep the first 3.
        if (urls.length > titles.length) {
            String[] u = new String[titles.length];
            System.arraycopy(urls, 0, u, 0, u.length);
            urls = u;
        }
        LinkMenu.buildMenu(titles, LinkMenu.getRecord(1), LinkMenu.getRecord(2), LinkMenu.getRecord(3), urls, this.shown, this.shown);
        // The menu always opens on the first link.
        LinkMenu.selectedIndex = 0;
        LinkMenu.mainScreen.show();
        this.mode = 2;
    }

    /**
     * On a link screen 4/6 browse and fire or the left soft key opens the link (confirmScreen
     * says so; an empty entry of setting 5, "nolink", has nothing to open); on the intro and
     * confirm screens fire goes to the link screen. The right soft key goes back to the menu.
     */
    private void linkKey(int k, int soft) {
        int m = soft == 1 ? '5' : Strings.mapKey(k);
        Screen a = Screen.active;
        boolean onLink = a != LinkMenu.mainScreen && a != LinkMenu.confirmScreen;
        // openLinks did not change shown, so returning to mode 0 shows the state below the link
        // menu again.
        if (soft == 3 || m == '5' && LinkMenu.linkCount == 0) {
            this.mode = 0;
        } else if (!onLink && m == '5') {
            LinkMenu.screens[LinkMenu.selectedIndex].show();
        } else if (onLink && (m == '4' || m == '6')) {
            int n = LinkMenu.linkCount;
            // Adding n before the modulo keeps the index non-negative: n = 3, index 0 and '4' give
            // (0 + 3 - 1) % 3 = 2.
            LinkMenu.selectedIndex = (LinkMenu.selectedIndex + n + (m == '4' ? -1 : 1)) % n;
            LinkMenu.screens[LinkMenu.selectedIndex].show();
        } else if (onLink && m == '5' && !"nolink".equals(LinkMenu.links[LinkMenu.selectedIndex])) {
            LinkMenu.url = LinkMenu.links[LinkMenu.selectedIndex];
            LinkMenu.confirmScreen.show();
            // LinkMenu runs on its own thread, so the frame thread does not wait for it.
            new Thread(new LinkMenu()).start();
        } else if (m != 0) {
            // Other keys go to the active screen, on presses only.
            a.handleKey(m, 0);
        }
    }

    // ---- input ----

    protected void keyPressed(int keyCode) {
        queue(keyCode, 0);
    }

    protected void keyReleased(int keyCode) {
        queue(keyCode, 1);
    }

    private void queue(int keyCode, int action) {
        synchronized (this.keys) {
            // A pair is stored or dropped whole, so keyCount stays even and step always reads
            // complete pairs.
            if (this.keyCount < this.keys.length) {
                this.keys[this.keyCount++] = keyCode;
                this.keys[this.keyCount++] = action;
            }
        }
    }

    /** action 0 = press, 1 = release. Soft keys: left -6 or -21, right -7 or -22. */
    private void input(int k, int action) {
        int soft = k == -6 || k == -21 ? 1 : k == -7 || k == -22 ? 3 : 0;
        this.needPaint = true;
        // A press that left its state (e.g. OK on a message) must not act again by its release.
        if (action == 0) {
            // Only a release in the same state as its press gets through.
            this.pressShown = this.shown;
        } else if (this.pressShown != this.shown) {
            return;
        }
        if (this.mode == 1) {
            if (action == 0) {
                mcKey(k, soft);
            }
        } else if (this.mode == 2) {
            if (action == 0) {
                linkKey(k, soft);
            }
        } else if (this.shown < 0) {
            return;
        } else if (isCanvas(this.shown)) {
            if (soft == 0) {
                // Canvas states get presses and releases. A soft key arrives as its mapped command
                // with action 3, on press only, and only when it has one.
                this.handler.handleKey(this.shown, this.widget, k, action);
            } else if (action == 0 && Strings.getSoftKey(soft) != -1) {
                this.handler.handleKey(this.shown, this.widget, Strings.getSoftKey(soft), 3);
            }
        } else if (action == 0) {
            // Map screens act on presses only.
            mapInput(k, soft);
        }
    }

    /**
     * Map screens: the widget answers {focus, command}. A command with a link goes to the link's
     * target; OK or Select otherwise goes to the focused item's target.
     */
    private void mapInput(int k, int soft) {
        int[] r;
        if (soft == 0) {
            r = this.widget.handleKey(Strings.mapKey(k), 0);
        } else {
            // The left soft key uses actions[0] and the right actions[1]; -1 means no command, so
            // the key does nothing.
            int cmd = this.widget.actions[soft == 1 ? 0 : 1];
            r = cmd < 0 ? null : this.widget.handleKey(cmd, 3);
        }
        if (r == null) {
            return;
        }
        short[] links = this.map.itemLists[this.shown];
        // A link for the answered command wins over the focused item's target. For fire, the
        // command is the widget's actions[0].
        for (int i = 0; links != null && i < links.length; i += 2) {
            if (links[i] == r[1]) {
                navigate(links[i + 1]);
                return;
            }
        }
        int f = r[0];
        // Only commands 0 and 1 follow the focused item, and an item target of -1 does nothing.
        if ((r[1] == 0 || r[1] == 1) && f >= 0 && f < this.widget.itemCount && this.widget.itemValues[f] >= 0) {
            navigate(this.widget.itemValues[f]);
        }
    }

    // ---- painting ----

    protected synchronized void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        int left;
        int right;
        if (this.map.running) {
            g.setColor(0x000000);
            g.fillRect(0, 0, w, h);
            g.setColor(0xFFFFFF);
            g.drawRect(w / 8, h / 2 - 4, w * 3 / 4, 8);
            // A 240 px screen gives a bar at x 30, 180 wide; at 50 percent, 90 px are filled.
            g.fillRect(w / 8, h / 2 - 4, w * 3 / 4 * this.map.getProgressPercent() / 100, 8);
            return;
        } else if (this.mode != 0) {
            Screen a = Screen.active;
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, w, h);
            int x = 0;
            // Arrows appear only on link screens with more than one link; x moves the screen right
            // by the left icon's width plus 5.
            if (this.mode == 2 && LinkMenu.linkCount > 1 && a != LinkMenu.mainScreen && a != LinkMenu.confirmScreen) {
                Image l = LinkMenu.leftIcon;
                x = l.getWidth() + 5;
                g.drawImage(l, 2, h / 2, Graphics.VCENTER | Graphics.LEFT);
                g.drawImage(LinkMenu.rightIcon, w - 2, h / 2, Graphics.VCENTER | Graphics.RIGHT);
            }
            a.paint(g, x, 0);
            left = a.actions[0];
            right = a.actions[1];
            // In the link menu, a left command without a label is shown as command 0 instead.
            if (this.mode == 2 && Strings.getCommandLabel(left) == null) {
                left = 0;
            }
        } else if (this.shown < 0) {
            g.setColor(0x000000);
            g.fillRect(0, 0, w, h);
            return;
        } else if (isCanvas(this.shown)) {
            this.handler.paintScreen(this.shown, this.widget, g);
            left = Strings.getSoftKey(1);
            right = Strings.getSoftKey(3);
        } else {
            this.handler.paintBackground(this.shown, g, this.widget);
            left = this.widget.actions[0];
            right = this.widget.actions[1];
        }
        // Resets the translation and clip left behind by the painters, so the bar is drawn in
        // screen coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, w, h);
        int bar = Strings.getSoftKeyHeight();
        g.setColor(0x000000);
        g.fillRect(0, h - bar, w, bar);
        g.setColor(0xFFFFFF);
        g.setFont(Font.getDefaultFont());
        String label = Strings.getCommandLabel(left);
        if (label != null) {
            g.drawString(label, 3, h - 2, Graphics.BOTTOM | Graphics.LEFT);
        }
        label = Strings.getCommandLabel(right);
        if (label != null) {
            g.drawString(label, w - 3, h - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
        // The score service's overlay; the handler paints it only while it is up.
        if (this.soundPlayer.getState() == 18) {
            this.handler.paintOverlay(g, 0, 0, w);
        }
    }

    // ---- Host: each call goes to the handler callback with the same parameters ----

    public boolean isAvailable(int index) {
        return this.handler.isInteractive(index);
    }

    public void setEntryState(int index, Screen entry, int state) {
        this.handler.setItemIndex(index, entry, state);
    }

    public void setItemState(int index, Screen entry, int type, int itemCount, int flags) {
        this.handler.setItemState(index, entry, type, itemCount, flags);
    }

    public void setFlags(int index, Screen entry, int mode) {
        this.handler.updateOption(index, entry, mode);
    }

    /** The quick-play list (12) names the levels as the chosen profile's level map does. */
    public String getText(int index, int textId, int item) {
        if (index == 12 && item >= 0 && this.game.variant != 0) {
            textId = Assets.levelNameIdsB[item];
        }
        return this.handler.getLabelText(index, textId, item);
    }

    public void setLabel(int index, Screen entry, String label, Sprite sheet, int gfxType) {
        this.handler.setLabel(index, entry, label, sheet, gfxType);
    }

    public void setLabelImage(int index, Screen entry, String label, Image image, int gfxType) {
        this.handler.setLabelImage(index, entry, label, image, gfxType);
    }

    public void linkEntry(Screen entry, int link, int slot) {
        this.handler.linkEntry(entry, link, slot);
    }

    /** The link menu and full-game items stay empty (hidden) while their settings are absent. */
    public void addItem(int index, Screen entry, int item, int itemType, String label, Sprite sheet, Image[] images, int value) {
        // && binds tighter than ||, so either case alone hides the item.
        if (value == TARGET_LINKS && Strings.getSetting(5) == null || value == TARGET_FULL && !this.mc.enabled) {
            return;
        }
        this.handler.setItemLabel(index, entry, item, itemType, label, sheet, images, value);
    }

    public void addListItem(int index, Screen entry, int item, String label, Sprite sheet, Image[] images, String[] subLabels, Sprite subSheet, Image[] subImages, int value) {
        this.handler.setChoiceItem(index, entry, item, label, sheet, images, subLabels, subSheet, subImages, value);
    }

    public void addEmptyItem(int index, int item) {
        this.handler.addEmptyItem(index, item);
    }

    public void addDualItem(int index, Screen entry, int item, int type, String text1, String text2, Sprite sheet, Image[] images, int hi, int selection) {
        this.handler.setDualItem(index, entry, item, type, text1, text2, sheet, images, hi, selection);
    }

    public void commitEntry(int index, Screen entry) {
        this.handler.layoutWidget(index, entry);
    }

    public void moveTo(int current, int target) {
        this.handler.handleMenuSelect(current, target);
    }
}
