/*
 * Implements the ScreenHandler callbacks for a group of menu and game screens, and passes most
 * per-id update, paint, key, load and unload calls to one Assets object. The constructor restores
 * the AchievementTable from the "flirdata" record and builds three bitmap fonts. saveGame writes
 * the table back to that record unless locked is set. update returns a code for the caller, with
 * -1 when no case returns earlier. Reward payouts, exit requests and one-shot mode changes are
 * settled there before the per-id switch runs. Display-mode changes go through playMusic and
 * applyMode, which use lastMode so that Strings.setMode is only sent when the mode actually
 * changes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BrowserMenuScreen implements ScreenHandler {
    private DCFlirt app;
    /**
     * The caller assigns this field. The reward paths in update, case 13 of update and
     * paintOverlay all dereference it, so it must be set before they run.
     */
    public SoundPlayer soundPlayer;
    Assets assets;
    /**
     * Holds the widget from the most recent onCommand. handleMenuSelect cases 6, 15, 26 and 27
     * read it, so they need an earlier onCommand or this stays null.
     */
    private Screen screen;
    /**
     * Set by requestExit and consumed by the next update that does not take a reward path. That
     * update returns 7.
     */
    private boolean exitPending;
    private boolean pendingBack;
    private boolean drawn;
    /**
     * Holds the last mode passed to Strings.setMode, or -1 after a clear. A -1 here forces the
     * next non-clear mode to be sent.
     */
    private int lastMode = -1;
    private boolean toggleFlag;
    /**
     * Set when update pays out a reward. Case 13 of update reads and clears it.
     */
    boolean resumed = false;
    /**
     * When true, saveGame writes nothing, and the first load step of id 1 fills the variant's row
     * 2 with 1s.
     */
    boolean locked;
    /**
     * Returned by case 13 of update when no reward was paid. Nothing in this class assigns it.
     */
    int resultCode;
    /**
     * Compared with 6, 7 and 8 in isActionEnabled to enable actions 24, 25 and 29.
     */
    int phase;

    /**
     * These are static and shared by every instance. The constructor rebuilds them, and
     * setItemState installs them on Screen.
     */
    public static TextFont headerFont;
    public static TextFont titleFont;
    public static TextFont smallFont;

    public BrowserMenuScreen(DCFlirt app) {
        this.app = app;
        this.assets = new Assets();
        this.drawn = false;

        byte[] bs;
        // When the record is missing, the table is not loaded here and variant keeps its Assets
        // default.
        if ((bs = Strings.readRecord("flirdata")) != null) {
            try {
                ByteArrayInputStream stream = new ByteArrayInputStream(bs);
                DataInputStream stream1 = new DataInputStream(stream);
                AchievementTable.getInstance().load(stream1);
                // The saved variant sits in row 10, column 0. handleMenuSelect case 27 writes the
                // same cell and loadGame reads it back.
                this.assets.variant = AchievementTable.getInstance().getRow(10, 0)[0];
                // Reads one more byte after the table and discards the value.
                stream1.read();
            } catch (IOException e) {
            }
        }

        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

        try {
            // All three images load before any font is built. If any load throws, the fonts not
            // yet assigned keep their earlier static values, which are null on first construction.
            Image headerImage = Strings.loadImage(655360);
            Image titleImage = Strings.loadImage(786432);
            Image smallImage = Strings.loadImage(524288);
            headerFont = new TextFont(headerImage, Strings.loadCharWidths(720896), font, 0, -1);
            titleFont = new TextFont(titleImage, Strings.loadCharWidths(851968), font, 0, -1);
            // Unlike the other two, smallFont uses the bold system font and passes 16777215 and 0
            // as its last two arguments.
            smallFont = new TextFont(smallImage, Strings.loadCharWidths(589824), boldFont, 16777215, 0);
            Strings.setDefaultFont(null);
        } catch (IOException e) {
        }

        this.lastMode = -1;
    }

    @Override
    public final void resetState() {
        // Arms a one-shot mode update. The next update applies the mode for its id unless a
        // paintOverlay has happened in between.
        this.pendingBack = true;
        this.lastMode = -1;
    }

    @Override
    public final int update(int id, Screen widget, int value) {
        // For ids 23 and 15, any outstanding reward is paid before anything else and the call
        // returns 0. In that case exit handling and the id switch are skipped for this call.
        if (id == 23 || id == 15) {
            if (this.assets.unlockedLevel != -1) {
                this.assets.unlockedLevel = -1;
                // The payout adds bonusScore and, when hasCarry is set, carryAmount. For example,
                // bonusScore 50 with carryAmount 20 passes 70 to addValue. Both sources are
                // cleared so they are paid only once.
                int offset = this.assets.bonusScore;
                this.assets.bonusScore = 0;
                if (this.assets.hasCarry) {
                    offset += this.assets.carryAmount;
                    this.assets.hasCarry = false;
                }
                this.soundPlayer.setState(18);
                // Any path that sets resumed makes the next update of 13 return assets.resultCode
                // instead of this.resultCode.
                resumed = true;
                assets.waiting = true;
                soundPlayer.addValue(offset);
                soundPlayer.refresh();
                return 0;
            }

            // This path pays only the carried amount. It refreshes the player before setting state
            // 18, which is the opposite order from the path above.
            if (this.assets.hasCarry) {
                this.assets.hasCarry = false;
                soundPlayer.addValue(this.assets.carryAmount);
                soundPlayer.refresh();
                soundPlayer.setState(18);
                resumed = true;
                assets.waiting = true;
                return 0;
            }
        }

        // This check comes after the reward paths, so a pending reward delays the exit by at least
        // one update.
        if (exitPending) {
            exitPending = false;
            soundPlayer.setState(0);
            return 7;
        }

        // An overlay painted since resetState cancels the pending mode change. Without an overlay,
        // the pending change is applied once here.
        if (drawn) {
            pendingBack = false;
            drawn = false;
        } else if (pendingBack) {
            pendingBack = false;
            // Id 11 leaves at once without applying a mode, so lastMode stays -1 until a later
            // applyMode or playMusic.
            if (id == 11) {
                return 8;
            }
            applyMode(id);
        }

        int result;
        switch (id) {
            case 0:
            case 1:
            case 2:
            case 7:
            case 8:
            case 9:
            case 10:
                // These ids only mark images dirty and fall through to -1.
                ImageLoader.dirty = true;
                break;

            case 11:
                // Maps the Assets result to a return code: 1 gives 8, 2 saves and gives 11, 6
                // gives 12, 7 gives 13, and 3 gives -2. Only result 2 saves first, and any other
                // result gives -1.
                if ((result = this.assets.update(value)) == 1) {
                    return 8;
                }

                if (result == 2) {
                    this.saveGame();
                    return 11;
                }

                if (result == 6) {
                    return 12;
                }

                if (result == 7) {
                    return 13;
                }

                if (result == 3) {
                    return -2;
                }
                break;

            case 13:
                // Alternates per update of 13. The first call returns a screen id; the second
                // navigates to 1 and returns -1. The engine leaves 13 after each call, so both close
                // the score service's overlay and end the wait.
                if (this.toggleFlag) {
                    this.toggleFlag = false;
                    this.soundPlayer.setState(-2);
                    this.resumed = false;
                    this.assets.waiting = false;
                    this.app.navigate(1);
                } else {
                    this.toggleFlag = true;
                    this.soundPlayer.setState(-2);
                    if (this.resumed) {
                        this.resumed = false;
                        this.assets.waiting = false;
                        return this.assets.resultCode;
                    }
                    return this.resultCode;
                }
                break;

            // Level results 4 and 5 both save before leaving, returning 18 and 7.
            case 15:
                ImageLoader.dirty = true;
                if ((result = this.assets.updateLevel(value)) == 4) {
                    this.saveGame();
                    return 18;
                }

                if (result == 5) {
                    this.saveGame();
                    return 7;
                }
                break;

            // Shares updateCollection with id 18. Here result 5 returns 5, while id 18 also sets
            // needsRedraw and returns 20.
            case 16:
                ImageLoader.dirty = true;
                if ((result = this.assets.updateCollection(value)) == 5) {
                    return 5;
                }
                break;

            case 17:
                ImageLoader.dirty = true;
                if ((result = this.assets.updateRankings(value)) == 4) {
                    return 18;
                }

                if (result == 5) {
                    return 5;
                }
                break;

            case 18:
                ImageLoader.dirty = true;
                if ((result = this.assets.updateCollection(value)) == 5) {
                    this.assets.needsRedraw = true;
                    return 20;
                }
                break;

            // Ids 19 and 21 share one handler. Ending result 5 returns 5 and result 8 returns 19.
            case 19:
            case 21:
                ImageLoader.dirty = true;
                if ((result = this.assets.updateEnding(value)) == 5) {
                    return 5;
                }

                if (result == 8) {
                    return 19;
                }
                break;

            // Both leaving results save first. Result 8 returns 28 and result 5 returns 7.
            case 20:
                ImageLoader.dirty = true;
                if ((result = this.assets.updateModeSelect(value)) == 8) {
                    this.saveGame();
                    return 28;
                }

                if (result == 5) {
                    this.saveGame();
                    return 7;
                }
                break;

            case 22:
                ImageLoader.dirty = true;
                if ((result = this.assets.updateSections(value)) == 9) {
                    this.saveGame();
                    return 29;
                }
                break;

            default:
                break;
        }

        // Reached when no case returned early, including for ids with no case.
        return -1;
    }

    @Override
    public final void paintScreen(int id, Screen widget, Graphics graphics) {
        // Ids 16 and 18 share the collection painter, and ids 19 and 21 share the ending painter.
        // Ids with no case paint nothing here.
        switch (id) {
            case 11:
                this.assets.paint(graphics);
                break;

            case 15:
                this.assets.paintLevel(graphics);
                break;

            case 16:
                this.assets.paintCollection(graphics);
                break;

            case 17:
                this.assets.paintRankings(graphics);
                break;

            case 18:
                this.assets.paintCollection(graphics);
                break;

            case 19:
            case 21:
                this.assets.paintEnding(graphics);
                break;

            case 20:
                this.assets.paintModeSelect(graphics);
                break;

            case 22:
                this.assets.paintSections(graphics);
                break;

            default:
                break;
        }
    }

    @Override
    public final void onCommand(int id, int type, Screen widget) {
        // Cases switch on type, not id. Case 26 reads this.screen before it is replaced below, so
        // it takes the value of the previous command's widget.
        switch (type) {
            case 2:
                widget.setIndex(this.assets.variant);
                break;

            case 11:
                this.assets.needsRedraw = true;
                Strings.getSoundPlayer().play(7);
                break;

            case 26:
                this.assets.levelIndex = this.screen.value;
                break;

            case 0:
                Strings.getSoundPlayer().play(6);
                break;

            default:
                break;
        }

        // Runs for every type, including those with no case. Types that map to -1 clear the mode.
        this.applyMode(type);
        this.screen = widget;
    }

    @Override
    public final void handleKey(int id, Screen widget, int x, int y) {
        // Ids 12 and 14 accept keys but ignore them.
        switch (id) {
            case 11:
                this.assets.handleKey(x, y);
                break;

            case 12:
                break;

            case 14:
                break;

            case 15:
                this.assets.handleKeyEvent(x, y);
                break;

            case 16:
                this.assets.handleCollectionKey(x, y);
                break;

            case 17:
                this.assets.handleRankingsKey(x, y);
                break;

            case 18:
                this.assets.handleCollectionKey(x, y);
                break;

            case 19:
            case 21:
                this.assets.handleBackKey(x, y);
                break;

            case 20:
                this.assets.handleModeSelectKey(x, y);
                break;

            case 22:
                this.assets.handleTimerKey(x, y);
                break;

            default:
                break;
        }
    }

    @Override
    public final boolean isActionEnabled(int id) {
        switch (id) {
            case 24:
                if (this.phase == 6) {
                    return true;
                }
                return false;

            case 25:
                if (this.phase == 7) {
                    return true;
                }
                return false;

            case 26:
                // Enabled only when the variant's row 1 entry at the current levelIndex is -1.
                if (Assets.settings.getRow(1, this.assets.variant)[this.assets.levelIndex] == -1) {
                    return true;
                }
                return false;

            case 28:
                if (Assets.screenModes[this.assets.levelIndex] == 3) {
                    return true;
                }
                return false;

            case 29:
                if (this.phase == 8) {
                    return true;
                }
                return false;

            case 30:
                return true;

            case 31:
                return true;

            case 32:
                // This check is one-shot: unlockPending is cleared on every query, so a second
                // query returns false until something sets it again.
                boolean z = Assets.unlockPending && Assets.settings.getRow(1, this.assets.variant)[14] > 0 && Assets.settings.getRow(7, this.assets.variant)[0] != 2;
                Assets.unlockPending = false;
                return z;

            case 33:
                // Enabled unless the variant's row 8, column 0 is exactly 1.
                if (Assets.settings.getRow(8, this.assets.variant)[0] != 1) {
                    return true;
                }
                return false;

            case 34:
                return true;

            case 35:
                // Querying this action switches assets.startMode to 1 as a side effect, even though
                // it always reports disabled.
                this.assets.startMode = 1;
                return false;

            case 36:
                return false;

            case 37:
                // Enabled while any deferred sound-player update or wait from update is
                // outstanding.
                if (this.assets.waiting || this.assets.unlockedLevel != -1 || this.assets.hasCarry) {
                    return true;
                }
                return false;

            default:
                break;
        }

        return false;
    }

    @Override
    public final void paintBackground(int id, Graphics graphics, Screen widget) {
        // Panels of kind 4 or 5 get a full-screen fill with 16777215 (0xFFFFFF, white in MIDP
        // RGB). Other widgets get backdrop layer 0. The widget is painted last, on top of either.
        if (isPanelType(widget)) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, Strings.getScreenWidth(), Strings.getScreenHeight());
        } else {
            Backdrop.getLayer(0).draw(graphics, 0, 0, Strings.getScreenWidth(), Strings.getScreenHeight());
        }

        widget.paint(graphics);
    }

    @Override
    public final void handleMenuSelect(int id, int type) {
        // Switches on type, and most cases read values from the widget stored by onCommand.
        switch (type) {
            case 6:
                this.assets.selectedValue = this.screen.value;
                break;

            case 14:
                // Resets SlotGameScreen's last key action before marking Assets done.
                SlotGameScreen.lastKeyAction = 0;
                this.assets.markDone();
                break;

            case 15:
                Screen widget = this.screen;
                // Any nonzero colors[1] selects vibrate level 3 and zero selects 0. The setMode
                // call that follows bypasses lastMode, so a later applyMode still compares against
                // the older value.
                int vibrate = widget.colors[1] != 0 ? 1 : 0;
                Strings.setVibrate(vibrate != 0 ? 3 : 0);
                Strings.setMode(983040, 1);
                break;

            case 16:
                break;

            case 17:
                break;

            case 26:
                this.assets.startMode = this.screen.value;
                break;

            case 27:
                this.assets.variant = this.screen.value;
                // Stores the chosen variant in row 10, column 0, so saveGame persists it and the
                // constructor or loadGame restores it.
                Assets.settings.getRow(10, 0)[0] = this.assets.variant;
                // Clears the selection back to the first level so no item index carries over to
                // the newly chosen profile.
                this.assets.levelIndex = 0;
                break;

            default:
                break;
        }
    }

    @Override
    public final String getLabelText(int id, int type, int value) {
        // Only type picks the string; id and value are ignored.
        return Strings.getString(type);
    }

    @Override
    public final void updateOption(int id, Screen widget, int type) {
        if (type == 2) {
            int soundLevel = Strings.getSoundLevel();
            // The option's colors[1] becomes 1 whenever the sound level is anything other than
            // 0.
            int enabled = soundLevel == 0 ? 0 : 1;

            // Only option id 0 receives the sound flag.
            switch (id) {
                case 0:
                    widget.colors[1] = enabled;
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public final boolean isInteractive(int id) {
        return true;
    }

    @Override
    public final boolean isSelectable(int id, int type) {
        return false;
    }

    @Override
    public final int getLoadSteps(int id) {
        // Uses the same four ids that loadStep and unload handle, and each of them takes
        // Assets.loadSteps steps.
        switch (id) {
            case 1:
            case 3:
            case 6:
            case 7:
                return Assets.loadSteps;
            default:
                return 0;
        }
    }

    @Override
    public final void loadStep(int id, int value) {
        switch (id) {
            case 1:
                // When locked, on the first step only (value 0), sets every entry of the variant's
                // row 2 to 1 before the regular step runs.
                if (this.locked && value == 0) {
                    int[] is = AchievementTable.getInstance().getRow(2, this.assets.variant);
                    for (int i2 = 0; i2 < is.length; ++i2) {
                        is[i2] = 1;
                    }
                }
                this.assets.handleCommand(value);
                break;

            case 3:
                this.assets.loadStep(value);
                break;

            case 6:
                this.assets.loadModeSelect(value);
                break;

            case 7:
                this.assets.runStage(value);
                break;

            default:
                break;
        }
    }

    @Override
    public final void unload(int id) {
        // Each id releases what the matching loadStep case loaded.
        switch (id) {
            case 1:
                this.assets.stop();
                break;

            case 3:
                this.assets.unload();
                break;

            case 6:
                this.assets.unloadModeSelect();
                break;

            case 7:
                this.assets.releaseAll();
                break;

            default:
                break;
        }
    }

    @Override
    public final int getEnterSteps(int id) {
        // These ids are the ones enterStep and leaveState act on. Id 12 takes no steps, and its
        // enterStep case does nothing.
        switch (id) {
            case 16:
            case 17:
            case 18:
            case 19:
            case 21:
                return Assets.loadSteps;

            case 12:
                return 0;

            default:
                return 0;
        }
    }

    @Override
    public final int getFrameDelay(int id) {
        return 20;
    }

    @Override
    public final void beforeLoad(int id, int value, boolean stop) {
        // Clearing lastMode after the music stops forces the next playMusic or applyMode to issue
        // setMode again, even for the same mode.
        if (stop) {
            Strings.clearMode();
            this.lastMode = -1;
        }
    }

    @Override
    public final void enterStep(int id, int value) {
        switch (id) {
            case 12:
                break;

            case 16:
            case 18:
                this.assets.loadCollection(value);
                break;

            case 17:
                this.assets.loadRankings(value);
                break;

            case 19:
            case 21:
                this.assets.setupStage(value, id == 19);
                break;

            default:
                break;
        }
    }

    @Override
    public final void leaveState(int id, int value) {
        // Releases resources only when the value is 13. Any other value leaves what enterStep
        // loaded in place.
        if (value == 13) {
            switch (id) {
                case 16:
                case 18:
                    this.assets.unloadCollection();
                    break;

                case 17:
                    this.assets.unloadRankings();
                    break;

                case 19:
                case 21:
                    this.assets.releaseFrames();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public final void playMusic(int mode) {
        // A -1 clears every time. Other modes are sent only on change, so playMusic(917504) twice
        // in a row calls setMode once.
        if (mode == -1) {
            Strings.clearMode();
        } else if (this.lastMode != mode) {
            Strings.setMode(mode, -1);
        }

        this.lastMode = mode;
    }

    /**
     * Maps an id to a display mode. Ids 11, 27 and 28 take their mode from
     * assets.getMusicId(id), the game music.
     */
    private void applyMode(int id) {
        // Ids 2, 4, 7 to 10 and 15 to 21 share mode 917504, and id 22 uses 262144. Ids 0, 1, 14
        // and every id without a case clear the mode.
        int mode;
        switch (id) {
            case 0:
            case 1:
                mode = -1;
                break;
            case 2:
            case 4:
            case 7:
            case 8:
            case 9:
            case 10:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
                mode = 917504;
                break;
            case 11:
            case 27:
            case 28:
                mode = this.assets.getMusicId(id);
                break;
            case 14:
                mode = -1;
                break;
            case 22:
                mode = 262144;
                break;
            default:
                mode = -1;
                break;
        }

        // Same change-only rule as playMusic: a -1 mode always clears, and other modes are sent
        // only when they differ from lastMode.
        if (mode == -1) {
            this.lastMode = -1;
            Strings.clearMode();
        } else {
            if (mode != this.lastMode) {
                Strings.setMode(mode, -1);
            }
        }

        this.lastMode = mode;
    }

    /**
     * Serializes the AchievementTable into the same "flirdata" record the constructor reads. An
     * IOException skips the write and is swallowed.
     */
    public final void saveGame() {
        if (!this.locked) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream stream1 = new DataOutputStream(stream);
            try {
                AchievementTable.getInstance().save(stream1);
                // Closing first flushes the data stream, so toByteArray sees every byte save
                // wrote.
                stream1.close();
                Strings.writeRecord("flirdata", stream.toByteArray(), 0);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Takes effect on the next update that is not paying a reward, which then returns 7.
     */
    public final void requestExit() {
        this.exitPending = true;
    }

    private static boolean isPanelType(Screen widget) {
        if (widget.kind != 4 && widget.kind != 5) {
            return false;
        }
        return true;
    }

    /**
     * Only id 0 is filtered: items 2 and 3 are rejected, and every other id and item is accepted.
     * setItemLabel and setChoiceItem skip rejected items.
     */
    private static boolean isValidTransition(int id, int value) {
        switch (id) {
            case 0:
                if (value == 1) {
                    return true;
                }

                if (value == 2) {
                    return false;
                }

                if (value == 3) {
                    return false;
                }
                break;
        }
        return true;
    }

    @Override
    public final void setItemState(int id, Screen widget, int x, int y, int w) {
        // Fonts are set after the help text, so every item-state update leaves Screen with small,
        // header and small fonts.
        setHelpText(id, widget, x, y, w);
        Screen.setFonts(smallFont, headerFont, smallFont);
    }

    @Override
    public final void setLabel(int id, Screen widget, String s, Sprite text, int w) {
        // The string is passed only when there is no sprite, so a sprite label always takes
        // priority.
        widget.setLabel(text == null ? s : null, text, w);
    }

    @Override
    public final void setLabelImage(int id, Screen widget, String s, Image image, int w) {
        widget.setTitle(image == null ? s : null, image, w);
    }

    @Override
    public final void linkEntry(Screen widget, int value, int index) {
        widget.actions[index] = value;
    }

    @Override
    public final void setItemLabel(int id, Screen widget, int x, int y, String s, Sprite text, Image[] images, int w) {
        // Items rejected by isValidTransition are not added. A non-null sprite takes priority over
        // the image array.
        if (isValidTransition(id, x)) {
            if (text != null) {
                widget.setItemText(x, y, s, text, w);
            } else {
                widget.setItemImages(x, y, s, images, w);
            }
        }
    }

    @Override
    public final void setChoiceItem(int id, Screen widget, int x, String s, Sprite text, Image[] images, String[] labels, Sprite text1, Image[] images1, int w) {
        if (isValidTransition(id, x)) {
            // Text mode is used if either sprite is present, and image mode only when both are
            // null.
            if (text != null || text1 != null) {
                widget.setChoice(x, s, text, labels, text1, w);
            } else {
                widget.setChoiceImages(x, s, images, labels, images1, w);
            }
        }
    }

    @Override
    public final void addEmptyItem(int id, int value) {
    }

    @Override
    public final void setDualItem(int id, Screen widget, int x, int y, String s, String s1, Sprite text, Image[] images, int w, int h) {
        if (text != null) {
            widget.setDual(x, y, s, s1, text, w, h);
        } else {
            widget.setDualImages(x, y, s, s1, images, w, h);
        }
    }

    @Override
    public final void setItemIndex(int id, Screen widget, int x) {
        widget.setIndex(x);
    }

    @Override
    public final void layoutWidget(int id, Screen widget) {
        int width = Strings.getScreenWidth();
        int height = Strings.getScreenHeight();
        int x = 0;
        int y = 0;

        // Kind 11 with subtype 1 gets a 9-pixel side inset and an 11-pixel top inset, and stops
        // above the soft keys. For example, a 240x320 screen with 30-pixel soft keys gives bounds
        // (9, 11, 222, 279).
        if (widget.kind == 11 && widget.subtype == 1) {
            x = 9;
            y = 11;
            width -= 18;
            height = height - 11 - Strings.getSoftKeyHeight();
        } else if (isPanelType(widget)) {
            int panelWidth = Strings.getScreenWidth();
            int bodyHeight = Strings.getScreenHeight() - Strings.getSoftKeyHeight();
            width = widget.fitWidth(panelWidth);
            height = widget.fitHeight(width, bodyHeight);
            // Shift binds looser than minus, so this is (panelWidth - width) / 2. For example, a
            // 200-wide panel on a 240 screen gets x 20. Widgets that are neither of these kinds
            // fill the whole screen from (0, 0).
            x = panelWidth - width >> 1;
            y = bodyHeight - height >> 1;
        }

        widget.setBounds(x, y, width, height);
    }

    @Override
    public final boolean isReadyToChange(int id) {
        return true;
    }

    @Override
    public final void paintOverlay(Graphics graphics, int x, int y, int w) {
        // Marks that an overlay was painted; the next update then drops any pending back (see
        // update).
        this.drawn = true;
        // Only x is forwarded to the sound player, while y and w are ignored.
        this.soundPlayer.paint(graphics, x);
    }

    public static void setHelpText(int id, Screen widget, int x, int y, int w) {
        // Ids 28 and 32 to 35 each get a fixed label, plus one item whose string id is five above
        // the label's, and their item state is forced to y 1. Any other id keeps the caller's y.
        if (id == 28) {
            widget.setItemState(x, 1, w);
            widget.setLabel(Strings.getString(524321), null, 1);
            widget.setItemImages(0, 1, Strings.getString(524326), null, -1);
            return;
        }

        if (id == 32) {
            widget.setItemState(x, 1, w);
            widget.setLabel(Strings.getString(524322), null, 1);
            widget.setItemImages(0, 1, Strings.getString(524327), null, -1);
            return;
        }

        if (id == 33) {
            widget.setItemState(x, 1, w);
            widget.setLabel(Strings.getString(524323), null, 1);
            widget.setItemImages(0, 1, Strings.getString(524328), null, -1);
            return;
        }

        if (id == 34) {
            widget.setItemState(x, 1, w);
            widget.setLabel(Strings.getString(524324), null, 1);
            widget.setItemImages(0, 1, Strings.getString(524329), null, -1);
            return;
        }

        if (id == 35) {
            widget.setItemState(x, 1, w);
            widget.setLabel(Strings.getString(524325), null, 1);
            widget.setItemImages(0, 1, Strings.getString(524330), null, -1);
            return;
        }

        widget.setItemState(x, y, w);
    }

    public final void loadGame() {
        // Reloads the settings table and takes the variant from the row 10 cell. It then enters
        // state 9 and only after that writes the table back.
        Assets.settings.reload();
        this.assets.variant = Assets.settings.getRow(10, 0)[0];
        this.app.game.enterState(9);
        this.saveGame();
    }
}
