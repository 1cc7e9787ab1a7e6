/*
 * Runs the game on its own thread: a loop paces frames, advances a loading sequence and then
 * drives the active screen, and persists settings and scores to a record store. Until eighteen
 * loading steps finish, the loop calls runAction once each time the loading animation that paint
 * advances reaches loadingTarget, and paint draws that animation with a progress bar. After
 * loading, key events captured on the event thread are stored in pending fields and handed to the
 * current screen once per frame, around its update. Screen switches requested through setScreen
 * are applied between frames. Clearing loopRunning ends the loop and destroys the MIDlet.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Main game class that extends the MIDP {@link Canvas} class. This class manages the game's core logic, updates,
 * rendering calls, and the screen (state) transitions.
 */
public final class GameCanvas extends Canvas {

    public static int moreGamesState = 0;
    /** MIDlet class of the game. */
    public static FoofaMidlet midlet;
    /** Flag indicating that a screen change is pending. */
    private boolean screenChanged = false;
    /** The screen to transition to. */
    private Screen pendingScreen = null;
    /** True while the loading screen is shown. */
    private static boolean loading;
    /** Index of the next loading step. */
    private static int loadingStep;
    public static int moreGamesIndex = 0;
    /** Images loaded from the "mg" image bank. */
    public static Image[] moreGamesImages;
    /** Indicates the menu images are loaded */
    public boolean moreGamesLoaded = true;
    /** The "WAP-n" application properties */
    public String[] wapProperties;
    public static String linkUrl;
    public static boolean linkPending = false;
    /** Number of WAP properties expected */
    public int wapPropertyCount = 3;
    public int loadProgress = 0;
    /** Number of loaded menu images */
    public int moreGamesCount = 0;
    /**
     * Set when the stored record is missing, lacks the marker or cannot be read in full, after
     * which loadGame has reset the menu data to its defaults.
     */
    public static boolean loadFailed = false;
    /**
     * Last image of the loading sheet, drawn as the outline of the progress bar.
     */
    public static Image barFrame;
    /**
     * Second-to-last image of the loading sheet, revealed by clipping to show how far loading has
     * got.
     */
    public static Image barFill;
    /**
     * Holds the loading animation and the progress bar images. It is set to null once loading
     * ends, so paint uses it only while isLoading() is true.
     */
    public static AnimationSheet loadingImages;
    /**
     * Advanced by one on every loading-screen paint and wrapped by the sheet; loading steps run
     * only on frames where it equals loadingTarget.
     */
    public static int loadingFrame = 0;
    public static int loadingTarget;
    /**
     * Set by the constructor so static code can reach the canvas.
     */
    public static GameCanvas instance = null;
    /**
     * Checked at the top of each loop pass; after shutdown clears it, the loop finishes its
     * current pass and then destroys the MIDlet.
     */
    public boolean loopRunning = true;
    /** The main game screen. */
    public SkiJumpScreen game;
    /** The main menu screen. */
    public JumpScreen menuScreen;
    /** The currently active screen. */
    public Screen currentScreen;
    /** The main game thread. */
    public Thread loopThread = null;
    /**
     * Frame duration in milliseconds. Controls the target frame rate.
     * 
     * <ul>
     *   <li>33 ms ≈ 30 FPS</li>
     *   <li>50 ms ≈ 20 FPS</li>
     *   <li>90 ms ≈ 11 FPS</li>
     * </ul>
     */
    public static long frameDurationMs = 90;
    public static boolean pausedByUser = false;
    public static boolean exitRequested = false;
    /** Cleared when the game is paused; set again on the next key press. */
    public boolean resumed;
    /**
     * Set on every visible frame; pause does nothing until at least one frame has run, so an early
     * hideNotify has no effect.
     */
    public boolean frameRendered = false;
    /**
     * The action fields hold mapKeyCode results and the code fields hold normalizeKey results. For
     * number keys the two differ: the action is the mapped code and the code stays raw.
     */
    public int pressedKeyAction = 0;
    public int releasedKeyAction = 0;
    public int pressedKeyCode = 0;
    public int releasedKeyCode = 0;
    /**
     * Written by the event thread in keyPressed and keyReleased and cleared by the loop once the
     * key has been handed on or dropped, so only one press and one release wait at a time.
     */
    public volatile boolean keyPressPending = false;
    public volatile boolean keyReleasePending = false;
    /**
     * Tracks the widest fill reached by the progress bar.
     * Used to prevent the bar from moving backwards if the loading progress decreases,
     * ensuring a monotonic visual progress.
     */
    public static int progressMark = 0;

    public GameCanvas(FoofaMidlet nMIDlet) {
        instance = this;
        setFullScreenMode(true);

        /* Initialize basic fields  */
        midlet = nMIDlet;
        moreGamesIndex = 0;
        // Starts in the loading state, so the first frames paint the loading animation instead of
        // a screen.
        loading = true;
        loadingStep = 0;
        currentScreen = menuScreen;
        loadingImages =
                new AnimationSheet(midlet, "lga", "lg", null, true, 240, 299);
        ImageBank.cacheImages = true;
        // The animation frame at which loading steps run and the bar is drawn; paint compares
        // loadingFrame against it.
        loadingTarget = loadingImages.wrapIndex(0, 100, 1);
        // The last three sheet images have fixed roles: bar frame, bar fill, and the image paint
        // places under the animation.
        barFrame = loadingImages.images.images[(loadingImages.images.images.length - 1)];
        barFill = loadingImages.images.images[(loadingImages.images.images.length - 2)];

        /*
         * Define and start the main game loop thread.
         * 
         * This thread handles frame updates, input processing, state changes, and rendering. Painting is done every frame
         * by calling repaint() from within the loop.
         */
        loopThread = new Thread() {

            // Timing state for frame pacing, kept by the loop thread only.
            private long lastTime;
            private long now;
            private long elapsed;

            public final void run() {

                // Starting 100 ms in the past makes the first elapsed time exceed the 90 ms frame,
                // so the first sleep is the 1 ms minimum.
                lastTime = System.currentTimeMillis() - 100;
                // Starts true so the first key press does not run the resume branch, which
                // restarts music.
                resumed = true;

                while (loopRunning) {
                    // While the canvas is hidden, the loop pauses the game once and polls every
                    // 500 ms without updating or painting.
                    if (isShown()) {
                        now = System.currentTimeMillis();
                        elapsed = now - lastTime;

                        // Control FPS by sleeping for the remaining time of the frame.
                        try {
                            // Sleeps for what is left of the frame but at least 1 ms. For example,
                            // with frameDurationMs 90 and a previous frame that took 30 ms, it
                            // sleeps 60 ms; if the frame took 120 ms, it sleeps 1 ms.
                            Thread.sleep(frameDurationMs - elapsed > 1 ? (frameDurationMs - elapsed) : 1);
                        } catch (InterruptedException e) {
                        }
                        // Update the last time the game was updated.
                        lastTime = System.currentTimeMillis();

                        frameRendered = true;
                        if (isLoading()) {
                            // Paint advances loadingFrame, so each loading step waits for the
                            // animation to come round to loadingTarget. After step 17 runs,
                            // incrementLoadingStep returns 18, and the loop leaves the loading
                            // state.
                            if (loadingFrame == loadingTarget) {
                                runAction(getLoadingStep());
                                if (incrementLoadingStep() > 17) {
                                    setLoading(false);
                                    loadingImages = null;
                                    JumpScreen.resetScrollOffsets();
                                }
                            }
                            // Keys pressed during loading are dropped, not queued for the first
                            // screen.
                            keyPressPending = false;
                            keyReleasePending = false;
                        } else {
                            if (keyPressPending) {
                                // A press after pause resumes: music is unmarked as stopped and a
                                // sound plays if soundButton index is 0, choosing sound 0 on the
                                // menu screen and 1 elsewhere.
                                if (!resumed) {
                                    resumed = true;
                                    if (game != null)
                                        game.paused = false;
                                    if (JumpScreen.soundButton.index == 0)
                                        FoofaMidlet.playSound((currentScreen instanceof JumpScreen) ? 0 : 1);
                                }
                                // A press goes to the screen before its update and a release after
                                // it, so a press and release in the same frame still reach the
                                // screen in that order.
                                currentScreen.onKeyPress(pressedKeyAction, pressedKeyCode);
                                keyPressPending = false;
                            }
                            // Perform the update logic.
                            currentScreen.update();
                            if (keyReleasePending) {
                                currentScreen.onKeyRelease(releasedKeyAction);
                                keyReleasePending = false;
                            }
                            // The switch happens between update and paint, so the new screen is
                            // shown and painted in the same frame. Pending keys are cleared before
                            // and after, so a key recorded by the event thread during the switch
                            // does not reach the new screen.
                            if (isScreenChanged(GameCanvas.this)) {
                                keyPressPending = false;
                                keyReleasePending = false;
                                currentScreen.hide();
                                currentScreen = getPendingScreen(GameCanvas.this);
                                currentScreen.show();
                                setScreenChanged(GameCanvas.this, false);
                                keyPressPending = false;
                                keyReleasePending = false;
                            }
                        }
                        // serviceRepaints blocks until paint has run, so the next frame's update
                        // never overlaps a paint.
                        repaint(); // Request a repaint
                        serviceRepaints(); // Ensure the repaint occurs
                    } else {
                        pause();
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {

                        }
                    }
                }
                // Reached only after loopRunning is cleared; the loop thread itself tears the
                // application down.
                midlet.destroyApp(true);
                midlet.notifyDestroyed(); // Notify the MIDlet that the application has been destroyed
            }
        };

        // Start running the thread.
        loopThread.start();
    }

    /**
     * Runs one loading step. The main loop calls it with increasing indexes while the loading screen is shown.
     * 
     * @param index The numerical index that maps to a specific action.
     */
    public final void runAction(int index) {
        // Step order carries dependencies: the font and sound come first, the menu screen is built
        // at step 1 and the game screen at step 2 before steps 3 to 17 use it, and loadGame runs
        // at step 13 after both exist. Steps 11 and 12 do nothing but still use one animation
        // cycle and one slot of the progress bar.
        if (index == 0) {
            midlet.initSound();
            BitmapFont.load(midlet, false, true);
            BitmapFont.loadPage(midlet, 0);
        } else if (index == 1) {
            menuScreen = new JumpScreen(this);
        } else if (index == 2) {
            game = new SkiJumpScreen(this);
        } else if (index == 3) {
            game.loadBackdrop(1);
            System.gc();
            JumpScreen.loadStripe();
        } else if (index == 4) {
            game.dressJumper(-1);
            // The jumper's images are cleared while step 4 runs and set to the first suit at
            // step 5.
            SkiJumpScreen.jumperSheet.images = null;
            System.gc();
        } else if (index == 5) {
            game.loadSuit(0);
            SkiJumpScreen.jumperSheet.images = SkiJumpScreen.suitBanks[0];
        } else if (index == 6) {
            game.loadSuit(1);
        } else if (index == 7) {
            game.loadSuit(2);
        } else if (index == 8) {
            game.loadSuit(3);
        } else if (index == 9) {
            game.loadSuit(4);
        } else if (index == 10) {
            game.loadSuit(5);
        } else if (index == 11) {
        } else if (index == 12) {
        } else if (index == 13) {
            menuScreen.show();
            currentScreen = menuScreen;
            // Saved settings and scores overwrite the defaults only after the menu screen is shown
            // and made current.
            loadGame();
        } else if (index == 14) {
            game.loadHill(1);
            System.gc();
        } else if (index == 15) {
            game.loadHud(1);
        } else if (index == 16) {
            game.reset();
            System.gc();
        } else if (index == 17) {
            game.hill = 0;
            game.restart();
        }
    }

    /** Stops the sound, ends the main loop and saves the game before shutdown. */
    public final void shutdown() {
        // Clearing loopRunning lets the loop thread finish its pass and destroy the MIDlet, while
        // the save runs right here on the calling thread.
        FoofaMidlet.stopSound();
        loopRunning = false;
        saveGame();
        SkiJumpScreen.playingMusic = false;
    }

    /** Saves the game state and high scores to persistent storage. */
    public static void saveGame() {
        // The stream layout must match loadGame exactly: the marker, four button and menu ints,
        // every score table pair, 50 entries each written as UTF name, int and boolean, 4 slot
        // flags, the selected hill, the tournament state, and the tournament's totals only when that state
        // is above 0.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            // loadGame checks this marker first and falls back to defaults when it does not match.
            dos.writeUTF("SAVED");
            dos.writeInt(JumpScreen.vibrationButton.index);
            dos.writeInt(JumpScreen.hintsButton.index);
            dos.writeInt(JumpScreen.lengthItem.index);
            dos.writeInt(JumpScreen.languageIndex);

            for (int i = 0; i < JumpScreen.scoreTable.length; i++) {
                for (int j = 0; j < JumpScreen.scoreTable[i].length; j++) {
                    dos.writeUTF(JumpScreen.scoreTable[i][j][0]);
                    dos.writeUTF(JumpScreen.scoreTable[i][j][1]);
                }
            }

            for (int s = 0; s < 50; s++) {
                dos.writeUTF(JumpScreen.playerNames[s]);
                dos.writeInt(JumpScreen.playerSuits[s]);
                dos.writeBoolean(JumpScreen.playerActive[s]);
            }

            for (int s = 0; s < 4; s++) {
                dos.writeBoolean(JumpScreen.hillUnlocked[s]);
            }
            dos.writeInt(JumpScreen.selectedHill);
            dos.writeInt(JumpScreen.tournamentState);
            if (JumpScreen.tournamentState > 0)
                SkiJumpScreen.instance.save(dos);
        } catch (Exception e) {
        }

        RecordStore rs = null;
        try {
            // Passing true creates the store on the first save.
            rs = RecordStore.openRecordStore("SkiJumping", true);
            // Keeps one record: the most recently issued record ID is deleted before the new
            // snapshot is added, and loadGame reads that same ID.
            if (rs.getNumRecords() != 0) {
                rs.deleteRecord(rs.getNextRecordID() - 1);
            }
            byte[] b = bos.toByteArray();
            rs.addRecord(b, 0, b.length);
            rs.closeRecordStore();
            dos.close();
            bos.close();
        } catch (Exception e) {
            try { rs.closeRecordStore(); } catch (Exception e2) { }
        }
    }

    /** Loads the game state and high scores from persistent storage. */
    private static void loadGame() {
        RecordStore rs = null;
        byte bytes[] = null;
        try {

            // The store is opened with create set to true, so a first run finds an empty store
            // instead of failing.
            rs = RecordStore.openRecordStore("SkiJumping", true);

            if (rs.getNumRecords() != 0) {
                // The newest record has the ID just below getNextRecordID, matching what saveGame
                // wrote.
                int record_id = rs.getNextRecordID() - 1;
                bytes = rs.getRecord(record_id);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println("load ex s1");
        }
        try {
            // With no stored record, bytes stays null and building the stream throws, so the catch
            // block applies the same defaults as a bad marker.
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            DataInputStream dis = new DataInputStream(bais);
            if (dis.readUTF().compareTo("SAVED") != 0) {
                loadFailed = true;
                if (BitmapFont.pageCount() > 1)
                    JumpScreen.choosingLanguage = true;
                JumpScreen.updatePanelHeight();
                JumpScreen.resetRecords();
                JumpScreen.languageIndex = 0;
                return;
            }
            JumpScreen.vibrationButton.index = dis.readInt();
            JumpScreen.hintsButton.index = dis.readInt();
            JumpScreen.lengthItem.index = dis.readInt();
            JumpScreen.languageIndex = dis.readInt();
            // The font page follows the saved index, replacing page 0 loaded at step 0.
            BitmapFont.loadPage(midlet, JumpScreen.languageIndex);
            JumpScreen.clearEmptyRecords();
            for (int i = 0; i < JumpScreen.scoreTable.length; i++) {
                for (int j = 0; j < JumpScreen.scoreTable[i].length; j++) {
                    JumpScreen.scoreTable[i][j][0] = dis.readUTF();
                    JumpScreen.scoreTable[i][j][1] = dis.readUTF();
                }
            }

            for (int s = 0; s < 50; s++) {
                JumpScreen.playerNames[s] = dis.readUTF();
                JumpScreen.playerSuits[s] = dis.readInt();
                JumpScreen.playerActive[s] = dis.readBoolean();
            }
            for (int s = 0; s < 4; s++) {
                JumpScreen.hillUnlocked[s] = dis.readBoolean();
                // Slot flags also fix hillItems 10 to 13, so slot s maps to row s + 10.
                JumpScreen.hillItems[s + 10].fixed = JumpScreen.hillUnlocked[s];
            }
            JumpScreen.selectedHill = dis.readInt();
            JumpScreen.tournamentState = dis.readInt();
            if (JumpScreen.tournamentState > 0) {
                // Any positive stored state is reduced to 1 before the tournament's totals are read.
                JumpScreen.tournamentState = 1;
                SkiJumpScreen.instance.load(dis);
            }
        } catch (Exception e) {
            System.out.println("load ex s2");
            loadFailed = true;
            if (BitmapFont.pageCount() > 1)
                JumpScreen.choosingLanguage = true;
            JumpScreen.updatePanelHeight();
            JumpScreen.resetRecords();
            JumpScreen.languageIndex = 0;
        }
        // Runs on success and after the catch block; only the bad-marker path returns early, and
        // that path updates the panel height itself.
        JumpScreen.updatePanelHeight();
    }

    /** Pauses the game. */
    public final void pause() {
        // Pauses once per resume: resumed is cleared here and set again by the next key press
        // in the loop, so repeated hide events while paused do nothing.
        if (resumed && frameRendered) {
            try {
                resumed = false;
                if (game != null) {
                    game.upHeld = false;
                    game.downHeld = false;
                    game.paused = true;
                    // A game already started is marked active again so the game screen stays in
                    // play mode when the player returns.
                    if (SkiJumpScreen.gameStarted)
                        SkiJumpScreen.menuOpen = true;
                    keyPressPending = false;
                    keyReleasePending = false;
                    game.jumpPending = false;
                    game.nextRequested = false;
                }
                FoofaMidlet.stopSound();
            } catch (Exception e) {
                System.out.print("PAUZA EXCEPTION !!! " + e.getMessage());
            }
        }
    }

    /**
     * Called when the canvas is hidden.
     * Pauses the game.
     */
    public final void hideNotify() {
        // The loop also calls pause when it finds the canvas hidden, so either path may pause
        // first and the resumed guard makes the other do nothing.
        pause();
    }

    /**
     * Handles key press events.
     * 
     * @param keyCode The key code of the pressed key.
     */
    public final void keyPressed(int keyCode) {
        // While a press is still waiting for the loop, later presses are ignored rather than
        // overwriting it.
        if (!keyPressPending) {
            pressedKeyCode = normalizeKey(keyCode);
            pressedKeyAction = mapKeyCode(keyCode);
            keyPressPending = true;
        }
    }

    /**
     * Handles key release events.
     * 
     * @param keyCode The key code of the released key.
     */
    public final void keyReleased(int keyCode) {
        if (!keyReleasePending) {
            releasedKeyCode = normalizeKey(keyCode);
            releasedKeyAction = mapKeyCode(keyCode);
            keyReleasePending = true;
        }
    }

    /**
     * Sets the current screen to the specified screen.
     * It sets a flag that is checked by the main game thread to change the screen.
     * 
     * @param screen The screen to switch to.
     */
    public final void setScreen(Screen screen) {
        // Only records the request; the loop thread does the hide and show between frames so a
        // screen never changes during its own update.
        pendingScreen = screen;
        screenChanged = true;
    }

    /**
     * Handles the repaint request. Delegates to the current screen's paint method.
     * 
     * @param g The Graphics object to draw with.
     */
    public final void paint(Graphics g) {
        // While loading, the screen is cleared to black at 240 by 299 and the animation is drawn
        // at 120, 149, which is the centre of that area.
        if (isLoading()) {
            g.setClip(0, 0, 240, 299);
            g.setColor(0);
            g.fillRect(0, 0, 240, 299); // Clear the canvas
            loadingImages.drawFrame(0, loadingFrame, 120, 149, 0, g);
            // The frame advances on every paint, and the loop waits for this value to reach
            // loadingTarget before running the next step.
            loadingFrame = loadingImages.wrapIndex(0, (++loadingFrame), 1);
            if (loadingFrame == loadingTarget)
                g.drawImage(loadingImages.images.images[loadingImages.images.images.length - 3], 120,
                        297, Graphics.BOTTOM | Graphics.HCENTER);
            // Places the bar above the image drawn at the bottom, with 5 pixels between them.
            int posY = 299 - barFrame.getHeight();
            posY -=
                    loadingImages.images.images[loadingImages.images.images.length - 3].getHeight();
            posY -= 5;
            if (loadingFrame == loadingTarget)
                drawProgressBar(g, getLoadingStep(), 17, 120, posY);
        } else
            currentScreen.paint(g); // Delegate painting to the current screen
    }

    /**
     * Fill width adds finished steps to progress within the current step. For example, with a
     * 170-pixel fill and 17 steps, step 5 gives 170*5/17 = 50 and 3 of 6 images loaded gives
     * (170/17)*3/6 = 5, so 55 pixels are shown. The width never shrinks while step is above 0.
     */
    public static void drawProgressBar(Graphics g, int step, int stepCount,
            int centerX, int y) {
        // Reset the mark when loading starts over
        if (step == 0) {
            // Step 0 means loading has started, so the previous maximum is dropped.
            progressMark = 0;
        }
        // Progress of the images loaded within the current step
        int loadingWidth =
                ImageBank.totalCount > 0 ? ((barFill.getWidth() / stepCount) * ImageBank.loadedCount)
                        / ImageBank.totalCount : 0;

        // Progress of the finished loading steps
        int stepsWidth = (barFill.getWidth() * step) / stepCount;

        // Combined filling logic
        int fillWidth = loadingWidth + stepsWidth;

        // The bar is centred on centerX by subtracting half the frame width.
        int barStartX = centerX - (barFrame.getWidth() >> 1);

        // Never let the fill shrink below the widest point reached so far.
        if (fillWidth < progressMark) {
            // Use the progress mark (previous max) to clip the fill area
            fillWidth = progressMark;
        } else {
            // Update the mark to the new, larger width
            progressMark = fillWidth;
        }

        // Clip graphics to only draw the current, filled width of the bar layers
        g.setClip(barStartX + 28, y + 3, fillWidth, barFill.getHeight());

        // The fill is drawn at offset 28, 3 inside the frame and clipped to fillWidth, so only its
        // left part shows.
        g.drawImage(barFill, barStartX + 28, y + 3, Graphics.TOP | Graphics.LEFT);

        // Reset clip for subsequent drawing
        g.setClip(0, 0, 240, 299);

        // Draw static frame
        g.drawImage(barFrame, barStartX, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Maps a key code to the game's own action code.
     * 
     * Soft keys, arrow keys and the number keys 2, 4, 5, 6 and 8 are mapped to the action codes 299 to 306.
     * 
     * @param keyCode The raw key code from the event.
     * @return A normalized action code.
     */
    private static int mapKeyCode(int keyCode) {

        // Check for specific device-dependent key codes (negative values or specific positive codes)
        // and map them to consistent action codes.
        if (Math.abs(keyCode) == Math.abs(-21))
            return 304;
        // The Math.abs comparisons match both signs of each code, so 21 and -21 both give 304. The
        // first match wins, and number-key codes share actions with device codes, for example 53
        // and -20 both give 299.
        if (Math.abs(keyCode) == Math.abs(-22))
            return 305;
        if (Math.abs(keyCode) == Math.abs(-20))
            return 299;
        if (Math.abs(keyCode) == Math.abs(Canvas.KEY_NUM5))
            return 299;
        if (Math.abs(keyCode) == Math.abs(-1))
            return 300;
        if (Math.abs(keyCode) == Math.abs(Canvas.KEY_NUM2))
            return 300;
        if (Math.abs(keyCode) == Math.abs(-6))
            return 301;
        if (Math.abs(keyCode) == Math.abs(Canvas.KEY_NUM8))
            return 301;
        if (Math.abs(keyCode) == Math.abs(-2))
            return 302;
        if (Math.abs(keyCode) == Math.abs(Canvas.KEY_NUM4))
            return 302;
        if (Math.abs(keyCode) == Math.abs(-5))
            return 303;
        if (Math.abs(keyCode) == Math.abs(Canvas.KEY_NUM6))
            return 303;
        if (Math.abs(keyCode) == Math.abs(-8))
            return 306;

        // Fallback on raw code for other keys
        return keyCode;
    }

    /**
     * Normalizes key codes.
     * This method returns the raw key code for the number keys 2, 4, 5, 6 and 8 and the mapped action code for others.
     * 
     * @param keyCode The raw key code from the event.
     * @return The normalized numerical code (either the raw code or the mapped action code).
     */
    private final int normalizeKey(int keyCode) {
        // For the number keys the raw code is kept while the action is mapped, so pressing 5
        // stores code 53 with action 299. Any other key gives the same value as mapKeyCode.
        int mappedKeyCode = mapKeyCode(keyCode);

        // Return the raw keyCode for the number keys 2, 4, 5, 6 and 8,
        // otherwise return the mapped and normalized code.
        if (keyCode == Canvas.KEY_NUM4) {
            return keyCode;
        }
        if (keyCode == Canvas.KEY_NUM6) {
            return keyCode;
        }
        if (keyCode == Canvas.KEY_NUM2) {
            return keyCode;
        }
        if (keyCode == Canvas.KEY_NUM8) {
            return keyCode;
        }
        if (keyCode == Canvas.KEY_NUM5) {
            return keyCode;
        }

        return mappedKeyCode;
    }

    /**
     * Loads the "WAP-n" application properties and the menu images from the JAR file.
     */
    public final void loadAppProperties() {
        // Resets the count first, so a failed image load leaves moreGamesCount at 0 and moreGamesLoaded
        // false.
        moreGamesLoaded = true;
        moreGamesCount = 0;

        wapProperties = new String[wapPropertyCount];
        for (int i = 0; i < wapPropertyCount; i++) {
            // Property names run from WAP-1 to WAP-wapPropertyCount; absent properties are stored
            // as null.
            wapProperties[i] = midlet.getAppProperty("WAP-" + (i + 1));
        }

        ImageBank entry = new ImageBank(midlet, "mg", 0, null);
        moreGamesImages = entry.images;

        if (moreGamesImages == null) {
            moreGamesLoaded = false;
            return;
        }

        moreGamesCount = moreGamesImages.length;

    }

    // Static getters and setters for private static fields
    public static boolean isLoading() {
        // The loading state and step counter are reached only through these static accessors,
        // which the loop and paint both use.
        return loading;
    }

    public static int getLoadingStep() {
        return loadingStep;
    }

    public static int incrementLoadingStep() {
        return ++loadingStep;
    }

    public static boolean setLoading(boolean loading) {
        return GameCanvas.loading = loading;
    }

    /**
     * These static accessors take the canvas explicitly because the loop runs inside an anonymous
     * thread.
     */
    public static boolean isScreenChanged(GameCanvas instance) {
        return instance.screenChanged;
    }

    public static Screen getPendingScreen(GameCanvas instance) {
        return instance.pendingScreen;
    }

    public static boolean setScreenChanged(GameCanvas instance, boolean b) {
        return instance.screenChanged = b;
    }
}
