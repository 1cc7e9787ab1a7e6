/*
 * Drives a MIDP game canvas. The constructor starts a loop thread that, while the canvas is shown,
 * paces frames to frameDelayMs, routes buffered key events to the active GameCanvas screen, swaps
 * screens when one is queued, and repaints. While the splash is showing, the same loop instead
 * calls handleCommand with steps 0 to 17, each step building or caching one part of the game, and
 * paint draws a progress bar. Key callbacks on the UI thread only fill one-slot buffers guarded by
 * volatile flags, and the loop thread consumes them. Settings and records are written to and read
 * from a single-record RecordStore in a fixed field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas2 extends Canvas {

    public static int VERSION_CODE = 1;
    public GameCanvas screen;
    public SkiJumpGame stage;
    public SkiJumpScreen game;
    public Thread loopThread = null;
    public static FoofaMidlet midlet;
    /**
     * screenChanged and nextScreen form a handshake: setNextScreen sets both, and the loop swaps
     * screens and clears the flag at the end of a frame.
     */
    private boolean screenChanged = false;
    private GameCanvas nextScreen = null;
    /**
     * showSplash and splashProgress are static so the loop thread reaches them through the static
     * accessors at the end of the class; splashProgress is both the next load step and the
     * progress bar position.
     */
    private static boolean showSplash;
    private static int splashProgress;
    public static int frameCount = 0;
    public boolean hasAppProps = true;
    public String[] gameProps = new String[3];
    public String[] wapProps;
    public static String statusText;
    public static boolean soundReady = false;
    public int propCount = 3;
    public int wapFound = 0;
    public int gameFound = 0;
    public static boolean loadFailed = false;
    public static Image logoImage;
    public static Image progressImage;
    public static ImageSet loadingImages;
    public static GameCanvas2 instance = null;
    public boolean running = true;
    /**
     * Target frame period in milliseconds; the loop sleeps for whatever part of it the previous
     * frame did not use.
     */
    public static long frameDelayMs = 90L;
    public static boolean suspended = false;
    public static boolean soundMuted = false;
    public boolean started;
    public boolean frameReady = false;
    public int pressedAction = 0;
    public int releasedAction = 0;
    public int pressedKey = 0;
    public int releasedKey = 0;
    /**
     * Volatile because keyPressed and keyReleased run on the UI thread while the loop thread reads
     * and clears these flags.
     */
    public volatile boolean keyPressPending = false;
    public volatile boolean keyReleasePending = false;
    /**
     * Widest bar drawn so far, so the progress bar never shrinks between frames.
     */
    public static int barWidthPrev = 0;

    public GameCanvas2(FoofaMidlet midlet) {
        instance = this;
        setFullScreenMode(true);
        GameCanvas2.midlet = midlet;
        frameCount = 0;
        showSplash = true;
        splashProgress = 0;
        // game has not been assigned yet at this point; the real screen is set at load step 13,
        // before the splash ends.
        this.screen = game;
        loadingImages = new ImageSet(GameCanvas2.midlet, "lg", 0, null);
        ImageSet.loadingEnabled = true;
        // The last two images of the "lg" set are taken as the logo frame and the progress fill
        // that drawProgressBar uses.
        logoImage = loadingImages.images[loadingImages.images.length - 1];
        progressImage = loadingImages.images[loadingImages.images.length - 2];
        loopThread = new Thread() {
            private long lastTick;
            private long now;
            private long elapsed;
            private final GameCanvas2 owner = GameCanvas2.this;

            public final void run() {
                // Starting 100 ms in the past makes the first frame's elapsed time exceed
                // frameDelayMs, so the first sleep is only 1 ms.
                lastTick = System.currentTimeMillis() - 100L;
                owner.started = true;
                // main game loop runs until running == false
                while (owner.running) {
                    if (GameCanvas2.this.isShown()) {
                        now = System.currentTimeMillis();
                        elapsed = now - lastTick;

                        // sleep to maintain target frame rate
                        try {
                            // With the default 90 ms, a frame that took 30 ms sleeps 60 ms; a
                            // frame that took 95 ms would give a negative wait, so at least 1 ms
                            // is slept.
                            Thread.sleep(frameDelayMs - elapsed > 1L ? frameDelayMs - elapsed : 1L);
                        } catch (InterruptedException ignored) {
                        }

                        lastTick = System.currentTimeMillis();
                        owner.frameReady = true;

                        if (GameCanvas2.isSplashShowing()) {
                            // load phase: run one loading step
                            owner.handleCommand(GameCanvas2.getSplashProgress());
                            // The step just run is handled before the increment, so steps 0 to 17
                            // all run once; when the counter reaches 18 the splash ends and its
                            // images are released.
                            if (GameCanvas2.incrementSplashProgress() > 17) {
                                GameCanvas2.setSplashShowing(false);
                                GameCanvas2.loadingImages = null;
                                SkiJumpScreen.resetScroll();
                            }
                            // Keys pressed during loading are discarded so they do not reach the
                            // first screen.
                            owner.keyPressPending = false;
                            owner.keyReleasePending = false;
                        } else {
                            // normal active phase
                            if (owner.keyPressPending) {
                                // started is cleared by pauseGame, so this branch runs only for
                                // the first key after a pause.
                                if (!owner.started) {
                                    // first key press after pause: resume sound
                                    owner.started = true;
                                    if (owner.stage != null) {
                                        owner.stage.resetPending = false;
                                    }
                                    if (SkiJumpScreen.musicToggle.state == 0) {
                                        FoofaMidlet.playSound(owner.screen instanceof SkiJumpScreen ? 0 : 1);
                                    }
                                }
                                owner.screen.handleKey(owner.pressedAction, owner.pressedKey);
                                owner.keyPressPending = false;
                            }

                            // tick the active screen
                            owner.screen.update();

                            if (owner.keyReleasePending) {
                                owner.screen.forwardKey(owner.releasedAction);
                                owner.keyReleasePending = false;
                            }

                            // Both key flags are cleared before and after the swap so no event
                            // meant for the old screen reaches the new one.
                            if (GameCanvas2.isScreenChanged(owner)) {
                                owner.keyPressPending = false;
                                owner.keyReleasePending = false;
                                owner.screen.onStart();    // called on the outgoing screen
                                owner.screen = GameCanvas2.getNextScreen(owner);
                                owner.screen.onHide();     // called on the incoming screen
                                GameCanvas2.setScreenChanged(owner, false);
                                owner.keyPressPending = false;
                                owner.keyReleasePending = false;
                            }
                        }

                        // push frame to display
                        owner.repaint();
                        owner.serviceRepaints();
                    } else {
                        // canvas is not shown
                        owner.pauseGame();
                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }

                // loop exited -> destroy app
                GameCanvas2.midlet.destroyApp(true);
                GameCanvas2.midlet.notifyDestroyed();
            }
        };
        loopThread.start();
    }

    /*
    Loading step handler
     */
    public final void handleCommand(int cmd) {
        // init sound engine + text system
        if (cmd == 0) {
            // Step 0 prepares sound and text first, because later steps create screens that may
            // use them.
            FoofaMidlet.initSound();
            TextRenderer.init(midlet, false, true);
            TextRenderer.setLanguage(midlet, 0);
            return;
        }
        if (cmd == 1) {
            // Steps 1 and 2 create the screen and game objects that every later step dereferences,
            // so the step order must be kept.
            game = new SkiJumpScreen(this);
            return;
        }
        if (cmd == 2) {
            stage = new SkiJumpGame(this);
            return;
        }
        if (cmd == 3) {
            stage.setTrackLayer(0);
            System.gc();
            SkiJumpScreen.loadStripe();
            return;
        }
        if (cmd == 4) {
            // Releases the current skin and collects garbage before steps 5 to 10 fill skinCache
            // slots 0 to 5; slot 0 becomes the active skin.
            stage.setSkierSkin(-1);
            SkiJumpGame.skier.skin = null;
            System.gc();
            return;
        }
        if (cmd == 5) {
            stage.cacheSkin(0);
            SkiJumpGame.skier.skin = SkiJumpGame.skinCache[0];
            return;
        }
        if (cmd == 6) {
            stage.cacheSkin(1);
            return;
        }
        if (cmd == 7) {
            stage.cacheSkin(2);
            return;
        }
        if (cmd == 8) {
            stage.cacheSkin(3);
            return;
        }
        if (cmd == 9) {
            stage.cacheSkin(4);
            return;
        }
        if (cmd == 10) {
            stage.cacheSkin(5);
            return;
        }
        if (cmd == 11) {
            // Steps 11, 12, 14 and 15 do nothing but still count as progress bar steps.
            return;
        }
        if (cmd == 12) {
            return;
        }

        if (cmd == 13) {
            // Saved data is loaded only after the menu screen exists, since loadGame writes into
            // SkiJumpScreen state.
            game.onHide();
            screen = game;
            loadGame();
            return;
        }

        if (cmd == 14) {
            return;
        }
        if (cmd == 15) {
            return;
        }
        if (cmd == 16) {
            stage.loadImages();
            System.gc();
            return;
        }
        if (cmd == 17) {
            // Last loading step: selects the first hill and starts a round before the splash is
            // hidden.
            stage.hillIndex = 0;
            stage.startRound();
        }
    }

    /*
    Exit Game Loop - stops sound, saves records, exit
     */
    public final void exitGame() {
        // Clearing running lets the loop thread finish its current frame, leave the loop and
        // destroy the MIDlet.
        FoofaMidlet.stopSound();
        running = false;
        saveGame();
        SkiJumpGame.inSelectMenu = false;
    }

    /*
    Save Game
     */
    public static void saveGame() {
        // Write order must match loadGame exactly: marker, three ints, record string pairs, 50
        // slots of name/value/lock, 4 filled flags, two ints, then game state only if any tier is
        // unlocked.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF("SAVED");
            dos.writeInt(SkiJumpScreen.hintToggle.state);
            dos.writeInt(SkiJumpScreen.soundToggle.state);
            dos.writeInt(SkiJumpScreen.recordCursor);
            for (int i1 = 0; i1 < SkiJumpScreen.records.length; i1++) {
                for (int j1 = 0; j1 < SkiJumpScreen.records[i1].length; j1++) {
                    dos.writeUTF(SkiJumpScreen.records[i1][j1][0].toString());
                    dos.writeUTF(SkiJumpScreen.records[i1][j1][1].toString());
                }
            }
            for (int k1 = 0; k1 < 50; k1++) {
                dos.writeUTF(SkiJumpScreen.slotNames[k1]);
                dos.writeInt(SkiJumpScreen.slotValues[k1]);
                dos.writeBoolean(SkiJumpScreen.slotLocked[k1]);
            }
            for (int l1 = 0; l1 < 4; l1++) {
                dos.writeBoolean(SkiJumpScreen.slotFilled[l1]);
            }
            dos.writeInt(SkiJumpScreen.selectedIndex);
            dos.writeInt(SkiJumpScreen.unlockedTiers);
            if (SkiJumpScreen.unlockedTiers > 0) {
                SkiJumpGame.instance.saveState(dos);
            }
        } catch (Exception ex) {
        }
        RecordStore rs = null;
        try {
            // Deleting the record with the highest id and then adding one keeps the store at a
            // single record, the one loadGame reads.
            if ((rs = RecordStore.openRecordStore("SkiJumping", true)).getNumRecords() != 0) {
                rs.deleteRecord(rs.getNextRecordID() - 1);
            }
            byte[] data = baos.toByteArray();
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
            dos.close();
            baos.close();
            return;
        } catch (Exception ex1) {
            // rs is still null if opening the store failed, and the resulting exception is
            // swallowed here too.
            try { rs.closeRecordStore(); } catch (Exception ex2) { }
            return;
        }
    }

    /*
    Load Game
     */
    private static void loadGame() {
        // With no stored record, data stays null, constructing the stream below throws, and the
        // catch applies the default reset.
        byte[] data = null;

        try {
            RecordStore rs;
            if ((rs = RecordStore.openRecordStore("SkiJumping", true)).getNumRecords() != 0) {
                data = rs.getRecord(rs.getNextRecordID() - 1);
            }
            rs.closeRecordStore();
        } catch (Exception exception) {
            System.out.println("load ex s1");
        }
        try {
            DataInputStream dis;
            ByteArrayInputStream bais = new ByteArrayInputStream(data);

            // Without the leading marker the data is treated as missing: records are reset and
            // recordCursor returns to 0.
            if ((dis = new DataInputStream(bais)).readUTF().compareTo("SAVED") != 0) {
                loadFailed = true;
                if (TextRenderer.langIndex() > 1) {
                    SkiJumpScreen.inRecordsList = true;
                }
                SkiJumpScreen.computeMenuHeight();
                SkiJumpScreen.resetRecords();
                SkiJumpScreen.recordCursor = 0;
                return;
            }
            SkiJumpScreen.hintToggle.state = dis.readInt();
            SkiJumpScreen.soundToggle.state = dis.readInt();
            SkiJumpScreen.recordCursor = dis.readInt();
            // recordCursor is passed to setLanguage as the language index.
            TextRenderer.setLanguage(midlet, SkiJumpScreen.recordCursor);
            SkiJumpScreen.clearEmptyRecords();
            for (int i1 = 0; i1 < SkiJumpScreen.records.length; i1++) {
                for (int j1 = 0; j1 < SkiJumpScreen.records[i1].length; j1++) {
                    SkiJumpScreen.records[i1][j1][0] = dis.readUTF();
                    SkiJumpScreen.records[i1][j1][1] = dis.readUTF();
                }
            }
            for (int k1 = 0; k1 < 50; k1++) {
                SkiJumpScreen.slotNames[k1] = dis.readUTF();
                SkiJumpScreen.slotValues[k1] = dis.readInt();
                SkiJumpScreen.slotLocked[k1] = dis.readBoolean();
            }
            for (int l1 = 0; l1 < 4; l1++) {
                SkiJumpScreen.slotFilled[l1] = dis.readBoolean();
                // Each filled slot also sets hideBar on letter buttons 10 to 13.
                SkiJumpScreen.letterButtons[l1 + 10].hideBar = SkiJumpScreen.slotFilled[l1];
            }
            SkiJumpScreen.selectedIndex = dis.readInt();
            SkiJumpScreen.unlockedTiers = dis.readInt();
            // Any positive saved tier count is reduced to 1 before the game state is read.
            if (SkiJumpScreen.unlockedTiers > 0) {
                SkiJumpScreen.unlockedTiers = 1;
                SkiJumpGame.instance.loadState(dis);
            }
        } catch (Exception ex1) {
            System.out.println("load ex s2");
            loadFailed = true;

            if (TextRenderer.langIndex() > 1) {
                SkiJumpScreen.inRecordsList = true;
            }
            SkiJumpScreen.computeMenuHeight();
            SkiJumpScreen.resetRecords();
            SkiJumpScreen.recordCursor = 0;
        }
        // Runs after both success and failure, so menu height is recomputed even after the default
        // reset.
        SkiJumpScreen.computeMenuHeight();
    }

    public final void pauseGame() {
        // started is cleared so the next key press in the loop resumes sound and clears
        // resetPending.
        if (started && frameReady) {
            try {
                started = false;
                if (stage != null) {
                    stage.leanForward = false;
                    stage.leanBack = false;
                    stage.resetPending = true;
                    if (SkiJumpGame.paused) {
                        SkiJumpGame.menuActive = true;
                    }
                    keyPressPending = false;
                    keyReleasePending = false;
                    stage.scrollUp = false;
                    stage.scrollDown = false;
                }
                FoofaMidlet.stopSound();
                return;
            } catch (Exception ex2) {
                System.out.print("PAUZA EXCEPTION !!! " + ex2.getMessage());
                return;
            }
        }
    }

    public final void hideNotify() {
        pauseGame();
    }

    public final void keyPressed(int key) {
        // Only one press is buffered; further presses are dropped until the loop thread consumes
        // this one.
        if (!keyPressPending) {
            pressedKey = normalizeKey(key);
            pressedAction = keyToAction(key);
            keyPressPending = true;
        }
    }

    public final void keyReleased(int key) {
        if (!keyReleasePending) {
            releasedKey = normalizeKey(key);
            releasedAction = keyToAction(key);
            keyReleasePending = true;
        }
    }

    /**
     * The swap is deferred to the end of the loop's next frame, after update and key handling.
     */
    public final void setNextScreen(GameCanvas gameScreen) {
        this.nextScreen = gameScreen;
        this.screenChanged = true;
    }

    public final void paint(Graphics g2) {
        if (showSplash) {
            // The splash layout uses a fixed 176 by 205 area; anchor 3 centres the first image and
            // anchor 33 places the second by its bottom centre.
            g2.setClip(0, 0, 176, 205);
            g2.setColor(0);
            g2.fillRect(0, 0, 176, 205);
            g2.drawImage(loadingImages.images[0], 88, 102, 3);
            g2.drawImage(loadingImages.images[1], 88, 203, 33);
            // Places the logo and bar above the bottom image with a 5 pixel gap.
            int splashY = 205 - logoImage.getHeight() - loadingImages.images[1].getHeight() - 5;
            drawProgressBar(g2, splashProgress, 17, 88, splashY);
        } else {
            screen.paint(g2);
        }
    }

    public static void drawProgressBar(Graphics g2, int step, int steps, int centerX, int y) {
        int imageOffset;

        // Step 0 starts a new load, so the remembered width is reset.
        if (step == 0) {
            barWidthPrev = 0;
        }
        if (ImageSet.totalCount > 0) {
            // Adds the share of one step's width given by the fraction of images loaded; e.g. a
            // 170 pixel fill over 17 steps gives 10 per step, and 3 of 6 images loaded adds 5.
            imageOffset = progressImage.getWidth() / steps * ImageSet.loadedCount / ImageSet.totalCount;
        } else {
            imageOffset = 0;
        }
        int halfLogo = centerX - (logoImage.getWidth() >> 1);
        // Continuing that example at step 5: 5 + 170 * 5 / 17 = 55 pixels of fill shown.
        int progress = imageOffset + progressImage.getWidth() * step / steps;
        if (progress < barWidthPrev) {
            progress = barWidthPrev;
        } else {
            barWidthPrev = progress;
        }
        // Clipping to the progress width reveals only the left part of the fill image, drawn 28
        // pixels right of and 3 below the logo's corner.
        g2.setClip(halfLogo + 28, y + 3, progress, progressImage.getHeight());
        g2.drawImage(progressImage, halfLogo + 28, y + 3, 0);
        g2.setClip(0, 0, 176, 205);
        g2.drawImage(logoImage, halfLogo, y, 0);
    }

    private static int keyToAction(int key) {
        // Comparing absolute values lets a negative key code match a positive constant of the same
        // size, and the reverse.
        if (Math.abs(key) == Math.abs(21)) {
            return 304;
        }
        if (Math.abs(key) == Math.abs(22)) {
            return 305;
        }
        if (Math.abs(key) == Math.abs(20)) {
            return 299;
        }
        if (Math.abs(key) == Math.abs(Canvas.KEY_NUM5)) { // '5'
            return 299;
        }
        if (Math.abs(key) == Math.abs(Canvas.UP)) {        // 1
            return 300;   // action: up
        }
        if (Math.abs(key) == Math.abs(Canvas.KEY_NUM2)) {  // '2'
            return 300;   // same as up
        }
        if (Math.abs(key) == Math.abs(Canvas.DOWN)) {      // 6
            return 301;   // action: down
        }
        if (Math.abs(key) == Math.abs(Canvas.KEY_NUM8)) {  // '8'
            return 301;   // same as down
        }
        if (Math.abs(key) == Math.abs(Canvas.LEFT)) {      // 2
            return 302;   // action: left
        }
        if (Math.abs(key) == Math.abs(Canvas.KEY_NUM4)) {  // '4'
            return 302;   // same as left
        }
        if (Math.abs(key) == Math.abs(Canvas.RIGHT)) {     // 5
            return 303;   // action: right
        }
        if (Math.abs(key) == Math.abs(Canvas.KEY_NUM6)) {  // '6'
            return 303;   // same as right
        }
        if (Math.abs(key) == Math.abs(-8)) {
            return 306;
        }
        // Keys with no mapping pass through unchanged.
        return key;
    }

    private int normalizeKey(int key) {
        int action = keyToAction(key);
        // Digit keys 2, 4, 5, 6 and 8 keep their raw codes here, while keyToAction still maps them
        // to direction actions.
        if (key == '4' || key == '6' || key == '2' || key == '8' || key == '5') {
            return key;
        } else {
            return action;
        }
    }

    /*
    Loads application properties
     */
    public final void loadAppProperties() {
        // hasAppProps ends false only when none of Game-1 to Game-3 is set; the WAP entries do not
        // affect it.
        hasAppProps = true;
        gameFound = 0;
        wapProps = new String[propCount];
        for (int i = 0; i < propCount; i++) {
            wapProps[i] = midlet.getAppProperty("WAP-" + (i + 1));
        }
        gameProps = new String[propCount];
        for (int j = 0; j < propCount; j++) {
            gameProps[j] = FoofaMidlet.instance.getAppProperty("Game-" + (j + 1));
            if (gameProps[j] != null) {
                gameFound++;
            }
        }
        if (gameFound == 0) {
            hasAppProps = false;
        }
    }

    public static boolean isSplashShowing() {
        return showSplash;
    }

    public static int getSplashProgress() {
        return splashProgress;
    }

    public static int incrementSplashProgress() {
        return ++splashProgress;
    }

    public static boolean setSplashShowing(boolean value) {
        return showSplash = value;
    }

    /**
     * Static accessors let the anonymous loop thread read and change the private screen-change and
     * splash state.
     */
    public static boolean isScreenChanged(GameCanvas2 gameCanvasReference) {
        return gameCanvasReference.screenChanged;
    }

    public static GameCanvas getNextScreen(GameCanvas2 gameCanvasReference) {
        return gameCanvasReference.nextScreen;
    }

    public static boolean setScreenChanged(GameCanvas2 gameCanvasReference, boolean changed) {
        return gameCanvasReference.screenChanged = changed;
    }
}
