/*
 * Runs the menu side of the ski jump game. handleKey routes each key first by the link screens in
 * GameCanvas2.frameCount, then by static mode flags (record table, name typing, slot list, text
 * row list, slot settings), and otherwise by currentMenu and its selected item. Once per frame,
 * update advances the loading steps, the name-typing timers, the wait for a score upload and the
 * active menu's animation. paint draws the stage track, border and title, then one body chosen by
 * the same flags, then soft keys and arrows. resetScroll, introTimer and rowOffsets drive the
 * slide-in, and animating blocks keys until it ends.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Menu screen of the ski jump game.
 * <p>Holds the main menu and its submenus, the player setup lists, the hill
 * record tables, the link screen and the loading screen shown before a run.
 * <p>Key codes: 299 and 304 select, 305 goes back, 300 to 303 are up, down,
 * left and right.
 */
public final class SkiJumpScreen extends GameCanvas
{
    /**
     * Images read by fixed index: rows use 6 for a plain row and 7 for the highlighted one, 10 and
     * 11 cap the text frame, and 8 and 9 back the soft keys.
     */
    public static ImageSet assets;
    public static int barWidth;
    /**
     * Counts down by slideStep in drawProgressBar, and slideDistance is 150 minus this value, so
     * setting it back to 150 closes the frame and lets it open again.
     */
    public int introTimer = 0;
    /**
     * Pixels per frame by which the frame opens; drawProgressBar picks it again whenever the frame
     * height changes.
     */
    public static int slideStep = 8;
    /**
     * True while rows or the frame slide in. handleKey drops every key while it is set, and the
     * paint loops clear it once the last row reaches x = 0.
     */
    public static boolean animating = false;
    /**
     * While true, update runs one runLoadStep per frame and paint shows only the progress bar;
     * step 13 clears it.
     */
    public static boolean screenMode = false;
    public static int loadProgress = 0;
    /**
     * Height of the frame around a text view. computeMenuHeight sets it for views, while paint and
     * drawSoftKeys set it for the record table and the link screens.
     */
    public static int menuHeight = 110;
    /**
     * Vertical scroll of the record table, 0 or negative, moved by handleNameEditKey in steps of
     * lineHeight + 2.
     */
    public static int scrollOffset = 0;
    /**
     * Added to menuTop in the slot list and the slot settings; it is only ever set to 0 here.
     */
    public static int scrollShift = 0;
    /**
     * Top y of the drawn rows or frame, recomputed by updateScrollOffset and drawSoftKeys before
     * drawing.
     */
    public static int menuTop = 102;
    public static int titleHeight;
    public static int footerHeight;
    /**
     * Number of row images that fit between menuTop and the footer; it sizes rowOffsets and the
     * windows of the slot list and the text row list.
     */
    public static int visibleRows = 4;
    /**
     * Per-row x offset during the slide-in: resetScroll pushes the rows left, and each painted
     * frame adds 25 until they reach 0.
     */
    public static int[] rowOffsets = null;
    public static int rowHeight = 0;
    public static int rowWidth = 0;
    /**
     * Height of one line of font 0, used for every row and frame height.
     */
    public static int lineHeight;
    public static GameCanvas2 gameContext;
    /**
     * Menu or text view that receives keys and is drawn; each assignment to it in this class is
     * followed by activate().
     */
    public static ScrollMenu currentMenu;
    /**
     * Row of dots shown while a score upload runs; update adds one per frame and empties it on
     * reaching five.
     */
    public String nameInput = "";
    public static boolean showUpArrow = false;
    public static boolean showDownArrow = false;
    /**
     * Set together with the arrows to draw the side marks at the bottom; paint clears all three at
     * the start of each frame.
     */
    public static boolean showMoreMark = false;
    public static Image stripeImage = null;
    /**
     * Set to -100 while dragging holds; update puts it back to 0 once dragging ends.
     */
    public static int dragOffset = 0;
    public static boolean[] slotFilled = new boolean[4];
    /**
     * Best results per hill as [hill 0..13][place 0..4][0 = name, 1 = score text]. The score text
     * is split at a space, and its second part is read as a number in tenths.
     */
    public static String[][][] records;
    public boolean fromLinkScreen;
    /**
     * Upload of one hill's best score, run on loaderThread; it reports back through
     * setResultMessage.
     */
    public ResultLoader resultLoader;
    private Thread loaderThread;
    /**
     * Reply from the loader, written on its thread and read by update once resultPending is set.
     */
    public String resultMessage;
    public boolean resultPending;
    /**
     * Half the opened height of the frame, capped at 3 plus half the frame height; rowVisibility
     * hides rows outside it.
     */
    public static int slideDistance = 0;
    /**
     * Frame height last seen by drawProgressBar; a different height restarts the opening and picks
     * a new slideStep.
     */
    public static int lastMenuHeight = 0;
    /**
     * Number-key typing state. lastKey is the digit minus 2 of the key being cycled, or -1.
     * letterIndex is the letter within that key, nameLength the count of fixed letters, and
     * keyTimeout the frames left before the cycled letter is fixed.
     */
    public int lastKey, letterIndex, nameLength, blinkCounter, keyTimeout;
    /**
     * Up to eight letters plus one cell for the cursor character.
     */
    public char[] nameChars;
    /**
     * Letters for each digit key, indexed by digit minus 2 and cycled by repeated presses.
     */
    private String[] keyLetters;
    /**
     * Name as it was before typing started; it is put back when typing is cancelled with nothing
     * entered.
     */
    private String originalName;

    public static ScrollMenu mainMenu;
    public static ScrollMenu playMenu;
    public static ScrollMenu settingsMenu;
    public static ScrollMenu highscoreMenu;
    public static ScrollMenu hillMenu;
    public static ScrollMenu jumpMenu;
    public static ScrollMenu nameMenu;

    public static ResultsScreen recordsView;
    public static ResultsScreen nameEditView;
    public static ResultsScreen nameInputView;
    public static ResultsScreen saveResultView;
    public static ResultsScreen resultNotSavedView;
    public static ResultsScreen easyRankView;
    public static ResultsScreen mediumRankView;
    public static ResultsScreen hardRankView;
    public static ResultsScreen aboutView;
    public static ResultsScreen trainingView;
    public static ResultsScreen confirmView;
    public static ResultsScreen helpView;
    public static ResultsScreen trackView;
    public static ResultsScreen[] tierViews;

    /**
     * True while the name button's hill list is open; selecting a hill then opens its record table
     * instead of running a menu action.
     */
    public static boolean browsingRecords = false;
    /**
     * True while a hill's record table is shown; handleNameEditKey takes all keys.
     */
    public static boolean inNameEdit = false;
    /**
     * True while the text row list is open; handleListKey takes the keys.
     */
    public static boolean inRecordsList = false;
    /**
     * Cursor of the text row list; recordScroll is its first shown row, and paint keeps the cursor
     * inside a window of visibleRows.
     */
    public static int recordCursor = 0;
    public static int recordScroll = 0;
    public int savedRecordCursor;
    /**
     * True while the player slot list is open, with keys going to handleRecordKey.
     */
    public static boolean inRecordAdjust = false;
    /**
     * True while the three settings rows of one slot are open, with keys going to
     * handleSettingsKey.
     */
    public static boolean inSettingsEdit = false;
    /**
     * True while a slot name is typed: handleTextKey takes the keys and update times the letters.
     */
    public static boolean inTextInput = false;
    /**
     * First slot shown in the slot list; paint moves it so that nameCursor stays visible.
     */
    public static int charScroll = 0;
    /**
     * Hill index 0..13, used for records, letterButtons and tierViews; each key path clamps it or
     * wraps it to that range.
     */
    public static int selectedIndex = 0;
    /**
     * Row 0..2 of the slot settings: name, skin, taking part.
     */
    public int settingsCursor;
    /**
     * Slot 0..7 chosen in the slot list; every slot edit uses it.
     */
    public int nameCursor;
    /**
     * Per slot: a false entry has its name crossed out in the slot list, and the list can be left
     * normally only while at least one entry is true.
     */
    public static boolean[] slotLocked;
    /**
     * Skin index 0..5 per slot, passed to the stage for the preview.
     */
    public static int[] slotValues;
    /**
     * Shown names of the slots; while typing, the slot's entry holds the whole nameChars buffer,
     * cursor included.
     */
    public static String[] slotNames;

    // =========================================================================
    // Menu items
    // =========================================================================
    public static MenuItem startButton;
    public static MenuItem settingsButton;
    public static MenuItem highscoreButton;
    public static MenuItem aboutButton;
    public static MenuItem recordsButton;
    /**
     * Set when Back is pressed on the main menu; update then steps the menu while the selected
     * item has frame -1.
     */
    public boolean dragging;
    /**
     * Greater than zero once a jump session was started; the jump button then offers trackView to
     * continue it.
     */
    public static int activeSession = 0;
    public static MenuItem quitButton;
    public static MenuItem jumpButton;
    public static MenuItem nameButton;
    public static MenuItem startJumpButton;
    public static MenuItem[] letterButtons;
    public static MenuItem hillButton;
    public static ToggleMenuItem soundToggle;
    public static MenuItem startGameButton;
    public static MenuItem recordsListButton;
    public static ToggleMenuItem hintToggle;
    public static ToggleMenuItem musicToggle;
    public static MenuItem trainingButton;
    public static MenuItem moreGamesButton;
    /**
     * Vertical scroll of the more-games text, 0 or negative, in steps of lineHeight + 2.
     */
    public int moreGamesOffset;
    /**
     * Line count returned by the last wrapped draw, used to decide whether the text can scroll
     * further.
     */
    public int moreGamesLines;
    public static MenuItem hardRankButton;
    public static MenuItem mediumRankButton;
    public static MenuItem easyRankButton;

    /**
     * Creates the menu screen, its menus and the default player slots and records.
     *
     * @param context the owning canvas
     */
    public SkiJumpScreen(GameCanvas2 context)
    {
        fromLinkScreen = false;
        resultPending = false;
        new Random(System.currentTimeMillis());
        lastKey = -1;
        letterIndex = 0;
        nameLength = 0;
        blinkCounter = 0;
        keyLetters = new String[]{"", "", "", "", "", "PQRS", "", "WXYZ"};
        savedRecordCursor = 0;
        settingsCursor = 0;
        nameCursor = 0;
        dragging = false;
        try
        {
            gameContext = context;

            // Everything below reads images by index from this set, so it has to load first.
            assets = new ImageSet(GameCanvas2.midlet, "", 0, null);

            // With menuTop 102, a 20-pixel footer and 20-pixel rows, this gives (205 - 102 - 20) /
            // 22 = 3 rows; the 2 is the gap between rows.
            visibleRows = (205 - menuTop - assets.images[8].getHeight()) / (assets.images[6].getHeight() + 2);

            barWidth = assets.images[10].getWidth();

            rowOffsets = new int[visibleRows];

            // Text in a row may use the highlighted row's width minus 8; the cursor image is an
            // offscreen buffer 2 pixels narrower, drawn through bufferGraphics.
            MenuItem.maxTextWidth = assets.images[7].getWidth() - 8;
            MenuItem.cursorImage = Image.createImage(MenuItem.maxTextWidth - 2, assets.images[7].getHeight());
            MenuItem.bufferGraphics = MenuItem.cursorImage.getGraphics();

            // The title and footer heights let updateScrollOffset and drawSoftKeys center text
            // views between them.
            titleHeight = assets.images[23].getHeight();
            footerHeight = assets.images[8].getHeight();

            lineHeight = TextRenderer.getLineHeight(0);

            // Every menu spans the full 176 x 205 screen used throughout.
            mainMenu = new ScrollMenu(176, 205, 2);
            playMenu = new ScrollMenu(176, 205, 2);
            hillMenu = new ScrollMenu(176, 205, 2);
            jumpMenu = new ScrollMenu(176, 205, 2);
            settingsMenu = new ScrollMenu(176, 205, 2);
            highscoreMenu = new ScrollMenu(176, 205, 2);
            nameMenu = new ScrollMenu(176, 205, 2);

            // Each view's parent is where Back, and for several views select as well, leads.
            recordsView = new ResultsScreen(176, 30, lineHeight, 2, 140, 100);
            recordsView.parent = mainMenu;

            nameEditView = new ResultsScreen(176, 136, lineHeight, 2, 140, 100);
            nameEditView.parent = nameMenu;

            nameInputView = new ResultsScreen(176, 141, lineHeight, 2, 140, 100);
            nameInputView.parent = nameMenu;

            saveResultView = new ResultsScreen(176, 138, lineHeight, 2, 140, 100);
            saveResultView.parent = nameMenu;

            resultNotSavedView = new ResultsScreen(176, 139, lineHeight, 2, 140, 100);
            resultNotSavedView.parent = nameMenu;

            easyRankView = new ResultsScreen(176, 32, lineHeight, 2, 140, 100);
            easyRankView.parent = highscoreMenu;

            mediumRankView = new ResultsScreen(176, 31, lineHeight, 2, 140, 100);
            mediumRankView.parent = highscoreMenu;

            hardRankView = new ResultsScreen(176, 33, lineHeight, 2, 140, 100);
            hardRankView.parent = highscoreMenu;

            aboutView = new ResultsScreen(176, 29, lineHeight, 2, 140, 100);
            aboutView.parent = mainMenu;

            trainingView = new ResultsScreen(176, 13, lineHeight, 2, 140, 100);
            trainingView.parent = settingsMenu;

            confirmView = new ResultsScreen(176, 105, lineHeight, 2, 140, 100);
            confirmView.parent = mainMenu;

            helpView = new ResultsScreen(176, 121, lineHeight, 2, 140, 100);
            helpView.parent = mainMenu;

            trackView = new ResultsScreen(176, 125, lineHeight, 2, 140, 100);
            trackView.parent = mainMenu;

            // tierViews[0..3] belong to hills 10..13, and handleKey picks them with selectedIndex
            // - 10.
            tierViews = new ResultsScreen[4];
            for (int i = 0; i < 4; i++)
            {
                tierViews[i] = new ResultsScreen(176, 127 + i, lineHeight, 2, 140, 100);
                tierViews[i].parent = hillMenu;
            }

            // Row size comes from the plain row image, and every menu item uses this height.
            rowHeight = assets.images[6].getHeight();
            rowWidth = assets.images[6].getWidth();
            // Centers a text line in a row: with 20-pixel rows and 12-pixel lines, (20 - 12) >> 1
            // = 4.
            MenuItem.barY = rowHeight - lineHeight >> 1;

            startButton = new MenuItem(0, 2, rowHeight);
            settingsButton = new MenuItem(1, 2, rowHeight);
            highscoreButton = new MenuItem(2, 2, rowHeight);
            aboutButton = new MenuItem(3, 2, rowHeight);

            // Created only when app properties are present; the same test guards adding it to
            // mainMenu.
            if(gameContext.hasAppProps)
                moreGamesButton = new MenuItem(142, 2, rowHeight);

            recordsButton = new MenuItem(4, 2, rowHeight);

            hardRankButton = new MenuItem(21, 2, rowHeight);
            mediumRankButton = new MenuItem(20, 2, rowHeight);
            easyRankButton = new MenuItem(22, 2, rowHeight);
            quitButton = new MenuItem(5, 2, rowHeight);

            jumpButton = new MenuItem(6, 2, rowHeight);
            nameButton = new MenuItem(7, 2, rowHeight);
            startJumpButton = new MenuItem(8, 2, rowHeight);

            // The list button exists only when more than one text row is available; the same test
            // guards adding it to settingsMenu.
            if(TextRenderer.getRowCount() > 1)
                recordsListButton = new MenuItem(116, 2, rowHeight);

            // Music starts switched on (state 1).
            musicToggle = new ToggleMenuItem(9, 14, 2, 2, rowHeight);
            musicToggle.state = 1;

            hintToggle = new ToggleMenuItem(123, 14, 2, 2, rowHeight);
            trainingButton = new MenuItem(12, 2, rowHeight);

            // One button per hill, in the same order as records and selectedIndex.
            letterButtons = new MenuItem[14];
            for (int i = 0; i < 14; i++)
            {
                letterButtons[i] = new MenuItem(34 + i, 2, rowHeight);
            }

            hillButton = new MenuItem(106, 2, rowHeight);
            startGameButton = new MenuItem(115, 2, rowHeight);
            soundToggle = new ToggleMenuItem(111, 112, 3, 2, rowHeight);

            // =========================================================================
            // Menu structure
            // =========================================================================
            mainMenu.addItem(startButton);
            mainMenu.addItem(nameButton);
            mainMenu.addItem(settingsButton);
            mainMenu.addItem(highscoreButton);
            mainMenu.addItem(aboutButton);

            gameContext.loadAppProperties();

            if(gameContext.hasAppProps)
                mainMenu.addItem(moreGamesButton);

            mainMenu.addItem(recordsButton);
            mainMenu.parent = null;

            playMenu.addItem(quitButton);
            playMenu.addItem(jumpButton);
            playMenu.parent = mainMenu;

            // startJumpButton and startGameButton are shared by hillMenu and jumpMenu; handleKey
            // tells them apart through currentMenu.
            hillMenu.addItem(startJumpButton);
            hillMenu.addItem(hillButton);
            hillMenu.addItem(startGameButton);
            hillMenu.parent = playMenu;

            jumpMenu.addItem(startJumpButton);
            jumpMenu.addItem(soundToggle);
            jumpMenu.addItem(startGameButton);
            jumpMenu.parent = playMenu;

            for (int i = 0; i < 14; i++)
            {
                nameMenu.addItem(letterButtons[i]);
            }
            // Back from the hill list would lead to hillMenu, but handleKey's browsing branch
            // jumps straight to mainMenu instead.
            nameMenu.parent = hillMenu;

            settingsMenu.addItem(musicToggle);
            settingsMenu.addItem(hintToggle);

            if(TextRenderer.getRowCount() > 1)
                settingsMenu.addItem(recordsListButton);

            inRecordsList = false;
            recordCursor = 0;

            settingsMenu.addItem(trainingButton);
            settingsMenu.parent = mainMenu;

            highscoreMenu.addItem(mediumRankButton);
            highscoreMenu.addItem(hardRankButton);
            highscoreMenu.addItem(easyRankButton);
            highscoreMenu.parent = mainMenu;

            // Starts on helpView; either select or Back there moves on to mainMenu and saves.
            currentMenu = helpView;
            currentMenu.activate();

            introTimer = 150;

            // 50 slots exist, all disabled at first and named from text entries 52 onward; the
            // slot list shows only the first eight.
            slotLocked = new boolean[50];
            slotValues = new int[50];
            slotNames = new String[50];

            for (int i = 0; i < 50; i++)
            {
                slotLocked[i] = false;
                slotNames[i] = TextRenderer.strings[52 + i][0];
            }

            slotValues[3] = 0;
            // Slot 0 starts enabled, so there is one player from the start.
            slotLocked[0] = true;
            inRecordAdjust = false;
            inSettingsEdit = false;
            nameChars = new char[9];
            // Every hill starts with five places holding the default name from text entry 102 and
            // an empty score.
            records = new String[14][][];
            for (int i = 0; i < 14; i++)
            {
                records[i] = new String[5][];
                for (int j = 0; j < 5; j++)
                {
                    records[i][j] = new String[2];
                    records[i][j][0] = TextRenderer.strings[102][0];
                    records[i][j][1] = "";
                }
            }
            for (int i = 0; i < 4; i++)
            {
                // Hills 10..13 get their bar shown; startGameButton on hillMenu opens a tier view
                // for a hill whose bar is shown.
                slotFilled[i] = false;
                letterButtons[i + 10].hideBar = false;
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Updates the height of the frame drawn around the active text view.
     */
    public static void computeMenuHeight()
    {
        // The upload wait view shows a single line of dots.
        if(currentMenu == nameInputView)
        {
            menuHeight = lineHeight;
            return;
        }

        int n;
        // These views grow with their rows: n lines with 2-pixel gaps, so 4 rows of 12 pixels give
        // 48 + 6 = 54.
        if(currentMenu == recordsView || currentMenu == helpView || currentMenu == nameEditView || currentMenu == trainingView || currentMenu == trackView)
        {
            n = ((ResultsScreen) currentMenu).getRowCount();
            menuHeight = lineHeight * n + 2 * (n - 1);
        }
        else if(currentMenu instanceof ResultsScreen)
        {
            n = ((ResultsScreen) currentMenu).getRowCount();
            // Other views stop growing at nine rows, since 9 * lineHeight + 16 is the same formula
            // with n = 9. Menus that are not views keep the last height.
            if(n < 9)
                menuHeight = lineHeight * n + 2 * (n - 1);
            else
                menuHeight = lineHeight * 9 + 16;
        }
    }

    /**
     * Handles a key press on the menu screen.
     *
     * @param keyCode game key code
     * @param keyChar character of the pressed key
     */
    public final void handleKey(int keyCode, int keyChar)
    {
        // Back is ignored in the text row list after a failed load, so a row has to be chosen.
        if(inRecordsList && keyCode == 305 && GameCanvas2.loadFailed)
            return;

        // Keys are dropped while a slide-in runs and while an upload is awaited.
        if(animating)
            return;

        if(currentMenu == nameInputView)
            return;

        // frameCount 1 is the link list and 3 the more-games text. Left or down steps back through
        // the links, wrapping from 0 to gameFound - 1, or on the text screen scrolls the text up.
        if(keyCode == 302 || keyCode == 301)
        {
            if(GameCanvas2.frameCount == 1)
            {
                if(gameContext.wapFound > 0)
                    gameContext.wapFound = gameContext.wapFound - 1;
                else
                    gameContext.wapFound = gameContext.gameFound - 1;

                return;
            }

            if(GameCanvas2.frameCount == 3)
            {
                // Scrolls only while the text's bottom lies below the 100-pixel window. For 10
                // lines of 12 pixels with 2-pixel gaps, 138 + offset must exceed 100, so the
                // offset goes 0, -14, -28, -42 and stops there.
                if(moreGamesLines * lineHeight + (moreGamesLines - 1) * 2 + moreGamesOffset > 100)
                    moreGamesOffset -= lineHeight + 2;

                return;
            }
        }

        // Right or up steps forward through the links, wrapping to 0, or scrolls the text back
        // down towards 0.
        if(keyCode == 303 || keyCode == 300)
        {
            if(GameCanvas2.frameCount == 1)
            {
                if(gameContext.wapFound < gameContext.gameFound - 1)
                    gameContext.wapFound = gameContext.wapFound + 1;
                else
                    gameContext.wapFound = 0;

                return;
            }

            if(GameCanvas2.frameCount == 3)
            {
                if(moreGamesOffset < 0)
                    moreGamesOffset += lineHeight + 2;

                return;
            }
        }

        // Back on link screen 2 quits. On screen 1 it returns to the main menu, and on screen 3 it
        // returns to the link screen it came from.
        if(keyCode == 305)
        {
            if(GameCanvas2.frameCount == 2)
            {
                gameContext.quit();
            }
            else if(GameCanvas2.frameCount == 1 || GameCanvas2.frameCount == 3)
            {
                currentMenu = mainMenu;
                if(GameCanvas2.frameCount == 3)
                {
                    GameCanvas2.frameCount = 1;
                    // fromLinkScreen remembers that the text was opened from screen 2, so
                    // returning goes back there.
                    if(fromLinkScreen)
                        GameCanvas2.frameCount = 2;
                }
                else
                {
                    GameCanvas2.frameCount = 0;
                    resetScroll();
                }
                currentMenu.activate();
                introTimer = 150;
                return;
            }
        }

        if(keyCode == 299 || keyCode == 304)
        {
            if(GameCanvas2.frameCount == 1 || GameCanvas2.frameCount == 2)
            {
                // When the chosen entry has a link target, the target is stored in pendingLink and
                // the app quits with openLinkPending set; an entry without one opens the
                // more-games text.
                if(gameContext.linkTargets[gameContext.wapFound] != null)
                {
                    GameCanvas2.openLinkPending = true;
                    GameCanvas2.pendingLink = gameContext.linkTargets[gameContext.wapFound];
                    gameContext.quit();
                    return;
                }

                if(GameCanvas2.frameCount == 2)
                    fromLinkScreen = true;

                GameCanvas2.frameCount = 3;
                introTimer = 150;
                return;
            }

            if(GameCanvas2.frameCount == 3)
            {
                GameCanvas2.frameCount = 1;
                if(fromLinkScreen)
                    GameCanvas2.frameCount = 2;

                introTimer = 150;
                return;
            }
        }

        // Restart the slide-in animation when the shown screen changes
        if((keyCode == 304 || keyCode == 299 || keyCode == 305) && (!inSettingsEdit || keyCode == 305) && !inTextInput && (currentMenu != mainMenu || keyCode != 305))
        {
            // Text views always reopen their frame and also push the rows off screen.
            if(currentMenu instanceof ResultsScreen)
            {
                introTimer = 150;
                resetScroll();
            }
            else
            {
                MenuItem item = currentMenu.getSelected();
                // Toggles change no screen unless Back is pressed, and selecting the hill button
                // only moves selectedIndex, so both keep their rows in place.
                if((!(item instanceof ToggleMenuItem) || keyCode == 305) && (item != hillButton || keyCode != 304 && keyCode != 299))
                {
                    introTimer = 150;
                    // The views opened by these items skip resetScroll but still set animating, so
                    // keys wait until the frame has opened.
                    if(item != moreGamesButton && item != aboutButton && item != mediumRankButton && item != easyRankButton && item != hardRankButton && item != recordsButton)
                        resetScroll();
                    else
                        animating = true;
                }
            }
        }

        // The first active mode takes the key, with the flags checked in this order.
        if(inNameEdit)
        {
            handleNameEditKey(keyCode);
            return;
        }

        if(inTextInput)
        {
            handleTextKey(keyCode, keyChar);
            return;
        }

        if(inRecordAdjust)
        {
            handleRecordKey(keyCode);
            return;
        }

        if(inRecordsList)
        {
            handleListKey(keyCode);
            return;
        }

        if(inSettingsEdit)
        {
            handleSettingsKey(keyCode);
            return;
        }

        if(currentMenu == recordsView)
        {
            if(keyCode == 304 || keyCode == 299)
            {
                // With app properties, select shows link screen 2 at a random entry, with mainMenu
                // returned beneath it; otherwise select quits.
                if(currentMenu == recordsView)
                {
                    if(gameContext.hasAppProps)
                    {
                        GameCanvas2.frameCount = 2;
                        gameContext.wapFound = FoofaMidlet.getRandom(0, 2);
                        currentMenu = mainMenu;
                        currentMenu.activate();
                        return;
                    }
                    gameContext.quit();
                }
                return;
            }

            // Only Back carries on from here, into the generic Back handling below, which returns
            // to the parent mainMenu.
            if(keyCode != 305)
                return;
        }
        else
        {
            if(currentMenu == nameEditView)
            {
                if(keyCode != 304 && keyCode != 299)
                {
                    if(keyCode != 305)
                        return;

                    currentMenu = currentMenu.parent;
                    currentMenu.activate();
                    resetScroll();
                    return;
                }

                // Select starts the upload of the hill's best score and shows the waiting dots;
                // keys stay blocked until update switches to a result view.
                currentMenu = nameInputView;
                currentMenu.activate();
                submitRecord();
                return;
            }

            if(currentMenu == trackView)
            {
                if(keyCode != 304 && keyCode != 299)
                {
                    if(keyCode == 305)
                    {
                        // Back goes to jumpMenu with its third item selected.
                        currentMenu = jumpMenu;
                        currentMenu.select(2);
                        currentMenu.tick = 0;
                        currentMenu.activate();
                        resetScroll();
                    }
                    return;
                }

                // Select continues the running session, because returnToMenu(true) shows the stage
                // without restarting it.
                activeSession = 1;
                animating = false;
                returnToMenu(true);
                FoofaMidlet.stopSound();
                return;
            }

            if(currentMenu == helpView)
            {
                if(keyCode != 304 && keyCode != 299)
                {
                    if(keyCode == 305)
                    {
                        musicToggle.state = 1;
                        currentMenu = currentMenu.parent;
                        currentMenu.activate();
                        resetScroll();
                    }
                }
                else
                {
                    // Both keys leave for mainMenu and save. Select also starts sound 0 and sets
                    // musicToggle to 0, while Back sets it to 1.
                    FoofaMidlet.playSound(0);
                    musicToggle.state = 0;
                    currentMenu = currentMenu.parent;
                    currentMenu.activate();
                }

                GameCanvas2.saveGame();
                return;
            }

            if(currentMenu == trainingView)
            {
                if(keyCode != 304 && keyCode != 299)
                {
                    if(keyCode == 305)
                    {
                        currentMenu = currentMenu.parent;
                        currentMenu.activate();
                        resetScroll();
                    }
                    return;
                }

                // Select wipes every hill's records before returning.
                resetRecords();
                currentMenu = currentMenu.parent;
                currentMenu.activate();
                return;
            }

            if(currentMenu instanceof ResultsScreen)
            {
                // Other views handle their own keys.
                currentMenu.onKeyEvent(keyCode);
                return;
            }
        }

        if(keyCode == 305)
        {
            if(browsingRecords)
            {
                // Back from the hill list jumps straight to the main menu and ends browsing.
                currentMenu = mainMenu;
                browsingRecords = false;
                currentMenu.activate();
                resetScroll();
            }
            else
            {
                if(currentMenu != mainMenu)
                {
                    // Leaving the settings menu saves the toggles.
                    if(currentMenu == settingsMenu)
                        GameCanvas2.saveGame();

                    currentMenu = currentMenu.parent;
                    browsingRecords = false;
                    currentMenu.activate();
                    resetScroll();
                    return;
                }

                // Back on the main menu scrolls to its last item
                currentMenu.select(currentMenu.items.size() - 1);
                // dragging makes update keep stepping the menu tick while the selected item's
                // frame is -1.
                dragging = true;
            }
        }

        MenuItem item = currentMenu.getSelected();
        // The hill button steps selectedIndex with left, right or select and clamps it to 0..13;
        // the key still reaches the menu or the select branches below.
        if(item == hillButton)
        {
            if(keyCode == 302)
                selectedIndex = selectedIndex - 1;
            else if(keyCode == 303 || keyCode == 299 || keyCode == 304)
                selectedIndex = selectedIndex + 1;

            if(selectedIndex < 0)
                selectedIndex = 0;
            else if(selectedIndex >= 14)
                selectedIndex = 13;
        }

        // Music follows musicToggle.state as it stands before the key reaches the item further
        // down.
        if((keyCode == 304 || keyCode == 299 || keyCode == 302 || keyCode == 303) && item instanceof ToggleMenuItem && item == musicToggle)
        {
            if(musicToggle.state == 1)
                FoofaMidlet.playSound(0);
            else
                FoofaMidlet.stopSound();
        }

        // Every key except select goes to the menu, mostly for cursor movement.
        if(keyCode != 299 && keyCode != 304)
        {
            currentMenu.onKeyEvent(keyCode);
            return;
        }

        if(currentMenu == nameMenu && browsingRecords)
        {
            // Selecting a hill while browsing opens that hill's record table at its top.
            inNameEdit = true;
            lastMenuHeight = 0;
            scrollOffset = 0;
            selectedIndex = currentMenu.cursor;
            return;
        }

        if(item == startButton)
        {
            currentMenu = playMenu;
            // Submenus open at a fixed item with their tick reset.
            currentMenu.select(0);
            currentMenu.tick = 0;
            currentMenu.activate();
            resetScroll();
            return;
        }

        if(item == quitButton)
        {
            resetScroll();
            currentMenu = hillMenu;
            currentMenu.select(2);
            currentMenu.tick = 0;
            currentMenu.activate();
            return;
        }

        if(item == jumpButton)
        {
            // With a session already started, the jump button asks through trackView whether to
            // continue it.
            if(activeSession > 0)
            {
                currentMenu = trackView;
                currentMenu.activate();
                return;
            }

            resetScroll();
            currentMenu = jumpMenu;
            currentMenu.select(2);
            currentMenu.tick = 0;
            currentMenu.activate();
            return;
        }

        if(item == nameButton)
        {
            currentMenu = nameMenu;
            browsingRecords = true;
            currentMenu.select(0);
            currentMenu.tick = 0;
            currentMenu.activate();
            return;
        }

        if(item == trainingButton)
        {
            currentMenu = trainingView;
            currentMenu.select(0);
            currentMenu.tick = 0;
            currentMenu.activate();
            return;
        }

        if(item == settingsButton)
        {
            currentMenu = settingsMenu;
            currentMenu.select(0);
            currentMenu.tick = 0;
            currentMenu.activate();
            return;
        }

        if(item == highscoreButton)
        {
            currentMenu = highscoreMenu;
            currentMenu.select(0);
            currentMenu.tick = 0;
            currentMenu.activate();
            return;
        }

        if(item == hardRankButton)
        {
            currentMenu = easyRankView;
            currentMenu.select(0);
            currentMenu.tick = 0;
            currentMenu.activate();
            return;
        }

        if(item == mediumRankButton)
        {
            currentMenu = mediumRankView;
            currentMenu.select(0);
            currentMenu.tick = 0;
            currentMenu.activate();
            return;
        }

        if(item == easyRankButton)
        {
            currentMenu = hardRankView;
            currentMenu.select(0);
            currentMenu.tick = 0;
            currentMenu.activate();
            return;
        }

        if(item == aboutButton)
        {
            currentMenu = aboutView;
            currentMenu.select(0);
            currentMenu.tick = 0;
            currentMenu.activate();
            return;
        }

        if(item == recordsButton)
        {
            currentMenu = recordsView;
            currentMenu.select(0);
            currentMenu.tick = 0;
            currentMenu.activate();
            return;
        }

        if(item == startJumpButton)
        {
            // The start-jump item opens the slot list at slot 0.
            inRecordAdjust = true;
            computeMenuHeight();
            scrollShift = 0;
            nameCursor = 0;
            return;
        }

        if(item == moreGamesButton)
        {
            // Opens the more-games text at its top.
            GameCanvas2.frameCount = 1;
            moreGamesOffset = 0;
            return;
        }

        if(item == recordsListButton)
        {
            // Opens the text row list and clears the failed-load mark.
            inRecordsList = true;
            GameCanvas2.loadFailed = false;
            resetScroll();
            return;
        }

        if(item == startGameButton)
        {
            // On hillMenu, a hill whose bar is shown (10..13 from setup) opens its tier view, with
            // selectedIndex - 10 mapping the hill to 0..3.
            if(currentMenu == hillMenu && !letterButtons[selectedIndex].hideBar)
            {
                currentMenu = tierViews[selectedIndex - 10];
                currentMenu.tick = 0;
                currentMenu.activate();
                return;
            }

            // Otherwise the game starts: sound stops and the state is saved before the stage takes
            // over.
            animating = false;
            FoofaMidlet.stopSound();
            GameCanvas2.saveGame();

            if(currentMenu == jumpMenu)
            {
                // From jumpMenu a new session starts with a fresh stage view.
                activeSession = 1;
                returnToMenu(false);
                FoofaMidlet.stopSound();
                return;
            }

            // From hillMenu the stage view is switched directly.
            gameContext.stage.changeViewState(true, false);
            gameContext.setNextScreen(gameContext.stage);
            return;
        }

        // Any other toggle flips on select.
        if(item instanceof ToggleMenuItem)
        {
            ((ToggleMenuItem) item).toggle();
            return;
        }
    }

    /**
     * Switches from the menu to the game stage.
     */
    private static void returnToMenu(boolean abandon)
    {
        // Hands the screen to the stage. With abandon false, a new round starts at hill 0 through
        // restartView; with true, the stage keeps its state, skips its next key and checks its
        // demo state.
        animating = false;
        gameContext.setNextScreen(gameContext.stage);

        if(!abandon)
        {
            GameStage.resumePending = false;
            selectedIndex = 0;
            gameContext.stage.restartView(true, false);
            return;
        }

        GameStage.skipNextKey = true;
        GameStage.checkDemoState();
    }

    /**
     * Resets all hill records to the default name and an empty score.
     */
    public static void resetRecords()
    {
        // Overwrites all 14 x 5 places, names and scores alike.
        for (int i = 0; i < 14; i++)
        {
            for (int j = 0; j < 5; j++)
            {
                records[i][j][0] = TextRenderer.strings[102][0];
                records[i][j][1] = "";
            }
        }
    }

    /**
     * Re-initializes blank records entries to the default name.
     */
    public static void clearEmptyRecords()
    {
        // Only places with an empty score get the default name again, so stored results stay.
        // handleListKey calls this after a text row change, so the defaults use the new texts.
        for (int i = 0; i < 14; i++)
        {
            for (int j = 0; j < 5; j++)
            {
                if(records[i][j][1].compareTo("") == 0)
                {
                    records[i][j][0] = TextRenderer.strings[102][0];
                    records[i][j][1] = "";
                }
            }
        }
    }

    /**
     * Starts a background loader for the best record of the selected hill.
     */
    private void submitRecord()
    {
        // Sends place 0, which is the hill's best entry.
        final String playerName = records[selectedIndex][0][0];

        String [] parts = TextRenderer.split(records[selectedIndex][0][1], ' ');
        // The second space-separated part is the score in tenths. It is split into whole and tenth
        // digits, so 1235 becomes 123.5 in the request path.
        final int packedScore = Integer.parseInt(parts[1]);

        int major = packedScore / 10;
        int minor = packedScore % 10;

        // The path carries the name, the hill index and the score; the loader thread reports
        // through setResultMessage.
        resultLoader = new ResultLoader(gameContext, new StringBuffer().append("MAXX/R/").append(playerName).append("/SkiJumping2008_").append(selectedIndex).append("/").append(major).append(".").append(minor).toString());
        loaderThread = new Thread(resultLoader);
        loaderThread.start();
    }

    /**
     * Stores the loader's reply; it is handled on the next update.
     */
    public final synchronized void setResultMessage(String message)
    {
        // Called from the loader thread; only the flag hands the reply over to update on the game
        // thread.
        resultMessage = new String(message);
        resultPending = true;
    }

    /**
     * Handles keys while the record table of a hill is shown.
     */
    private static void handleNameEditKey(int keyCode)
    {
        if(keyCode == 304 || keyCode == 299)
        {
            // Select leaves the table for nameEditView, whose select starts the upload.
            inNameEdit = false;
            scrollOffset = 0;
            currentMenu = nameEditView;
            currentMenu.activate();

            return;
        }

        if(keyCode == 305)
        {
            // Back closes the table and shows the hill list again.
            inNameEdit = false;
            currentMenu.activate();

            return;
        }

        if(keyCode == 302)
        {
            // Left and right change hill with wrap-around (0 to 13 and back) and scroll the new
            // table to its top.
            selectedIndex--;
            selectedIndex = selectedIndex < 0 ? 13 : selectedIndex;
            scrollOffset = 0;

            return;
        }

        if (keyCode == 303)
        {
            selectedIndex++;
            selectedIndex = selectedIndex >= 14 ? 0 : selectedIndex;
            scrollOffset = 0;

            return;
        }

        if (keyCode == 301 && showUpArrow)
        {
            // Down, while a row is hidden, scrolls by one line of lineHeight + 2, never beyond -(5
            // * lineHeight + 8), which is -68 with 12-pixel lines.
            scrollOffset -= lineHeight + 2;
            if(scrollOffset < -(lineHeight * 5 + 8))
                scrollOffset = -(lineHeight * 5 + 8);

            return;
        }

        if (keyCode == 300 && showDownArrow)
        {
            // Up scrolls back, never past 0.
            scrollOffset += lineHeight + 2;
            if(scrollOffset > 0)
                scrollOffset = 0;

            return;
        }
    }

    /**
     * Handles keys while a player name is typed with the number keys.
     *
     * @param keyCode game key code
     * @param unicode character of the pressed key
     */
    private void handleTextKey(int keyCode, int unicode)
    {
        if(keyCode == 304)
        {
            // Confirm works only once something is typed: nameLength counts fixed letters, and
            // lastKey + 1 is non-zero while a letter is still cycling.
            if(nameLength + (lastKey + 1) > 0)
            {
                inSettingsEdit = true;
                inTextInput = false;
                computeMenuHeight();

                slotNames[nameCursor] = null;

                // The stored length counts the cycling letter but never exceeds eight. nameLength
                // 3 with a pending letter gives 4; nameLength 8 gives 7 + 1 = 8 with no pending
                // letter, and 8 + 1 - 1 = 8 with one.
                int adjustedLength = nameLength + ((lastKey != -1 ? 1 : 0) - (nameLength == 8 ? 1 : 0));
                if(lastKey == -1 && nameLength == 8)
                    adjustedLength++;

                // The length cuts off the cursor cell, so only letters are stored.
                slotNames[nameCursor] = new String(nameChars, 0, adjustedLength);
            }

            return;

        }

        if(keyCode == 305 || keyCode == 306)
        {
            if(nameLength + (lastKey + 1) > 0)
            {
                // Clear removes the pending letter, or, when none is pending, steps back over the
                // last fixed letter; the cell after it is blanked too, which drops the cursor.
                if(keyTimeout == 0)
                {
                    nameLength--;
                }
                if(nameLength + 1 < nameChars.length)
                    nameChars[nameLength + 1] = ' ';

                nameChars[nameLength] = ' ';

                keyTimeout = 0;
                letterIndex = 0;
                lastKey = -1;

                slotNames[nameCursor] = null;
                slotNames[nameCursor] = new String(nameChars);
            }
            else
            {
                // Clear with nothing typed cancels and restores the old name.
                inSettingsEdit = true;
                inTextInput = false;
                computeMenuHeight();

                slotNames[nameCursor] = null;
                slotNames[nameCursor] = originalName;
            }

            return;
        }

        if(unicode == '2' || unicode == '3' || unicode == '4' || unicode == '5' || unicode == '6' || unicode == '7' || unicode == '8' || unicode == '9')
        {
            // A different key fixes the still-cycling letter of the previous key when there is
            // room, then starts at its own first letter. The same key again steps to its next
            // letter.
            if(lastKey != unicode - '2')
            {
                if(keyTimeout > 0 && nameLength < 8)
                    nameLength++;

                // Each press allows ten frames before update fixes the letter.
                keyTimeout = 10;
                letterIndex = 0;
                lastKey = unicode - '2';
            }
            else
            {
                // For example, pressing 7 twice within ten frames selects keyLetters[5] and moves
                // to its second letter, Q; after the last letter it wraps to the first.
                letterIndex++;
                if(letterIndex >= keyLetters[lastKey].length())
                    letterIndex = 0;

                keyTimeout = 10;
            }
            // A ninth letter is never written; at eight letters a key press only changes the
            // typing state.
            if(nameLength < 8)
                nameChars[nameLength] = keyLetters[lastKey].charAt(letterIndex);

            slotNames[nameCursor] = null;
            slotNames[nameCursor] = new String(nameChars);
        }
    }

    /**
     * Handles keys in the player slot list.
     */
    private void handleRecordKey(int keyCode)
    {
        if(keyCode == 300)
        {
            // Up and down move among slots 0..7 without wrapping.
            if(nameCursor > 0)
                nameCursor--;
            else
                nameCursor = 0;

            return;
        }

        if(keyCode == 301)
        {
            if(nameCursor < 7)
                nameCursor++;
            else
                nameCursor = 7;

            return;
        }

        if(keyCode == 305)
        {
            // Back leaves the list when any of the 50 slots is enabled. Otherwise slot 0 is
            // enabled and confirmView is shown, and Back from it leads to the menu the list was
            // opened from.
            boolean bForbid = false;

            for (int i = 0; i < 50; i++)
                if(slotLocked[i])
                    bForbid = true;

            if(bForbid)
                inRecordAdjust = false;
            else
            {
                // No slot is enabled: enable the first one and show a notice
                confirmView.parent = currentMenu == hillMenu ? hillMenu : jumpMenu;

                slotLocked[0] = true;
                inRecordAdjust = false;
                currentMenu = confirmView;
                currentMenu.activate();
            }
            currentMenu.activate();

            // Either way, the slot setup is saved.
            GameCanvas2.saveGame();
            return;
        }

        if(keyCode != 304 && keyCode != 299)
        {
            // Left and right enable or disable the slot under the cursor.
            if (keyCode == 302 || keyCode == 303)
                slotLocked[nameCursor] = !slotLocked[nameCursor];

            return;
        }

        // Select opens the three settings of the slot and shows its skin on the stage preview.
        showUpArrow = false;
        showDownArrow = false;

        inSettingsEdit = true;
        gameContext.stage.setSkierSkin(slotValues[nameCursor]);

        resetScroll();
        settingsCursor = 0;
        inRecordAdjust = false;
    }

    /**
     * Handles keys in the settings of one player slot.
     */
    private void handleSettingsKey(int keyCode)
    {
        if(keyCode == 300)
        {
            // Up and down move through the three rows with wrap-around.
            if(settingsCursor > 0)
                settingsCursor--;
            else
                settingsCursor = 2;

            return;
        }

        if(keyCode == 301)
        {
            if(settingsCursor < 2)
                settingsCursor++;
            else
                settingsCursor = 0;

            return;
        }

        if(keyCode == 305)
        {
            // Back returns to the slot list.
            inSettingsEdit = false;

            inRecordAdjust = true;
            return;
        }

        if(keyCode == 304 || keyCode == 299)
        {
            if(settingsCursor == 0)
            {
                inSettingsEdit = false;

                inTextInput = true;

                // Typing starts from the current name: it is copied into nameChars with '_' after
                // it as the cursor, so the name has to be shorter than nine characters.
                for (int i = 0; i <= 8; i++)
                    nameChars[i] = ' ';

                for (int i = 0; i < slotNames[nameCursor].length(); i++)
                    nameChars[i] = slotNames[nameCursor].charAt(i);

                nameChars[slotNames[nameCursor].length()] = '_';

                nameLength = slotNames[nameCursor].length();
                lastKey = -1;

                letterIndex = 0;
                // Kept so it can be restored on cancel.
                originalName = slotNames[nameCursor];

                slotNames[nameCursor] = null;
                slotNames[nameCursor] = new String(nameChars);
                keyTimeout = 0;
                return;
            }

            if(settingsCursor == 1)
            {
                // Select on the skin row steps through skins 0..5 with wrap-around and updates the
                // preview.
                slotValues[nameCursor]++;
                if(slotValues[nameCursor] >= 6)
                    slotValues[nameCursor] = 0;

                gameContext.stage.setSkierSkin(slotValues[nameCursor]);
                return;
            }

            if(settingsCursor == 2)
            {
                slotLocked[nameCursor] = !slotLocked[nameCursor];
                return;
            }

            return;
        }

        if (keyCode == 302 || keyCode == 303)
        {
            if(settingsCursor == 1)
            {
                // Left and right step the skin down or up with wrap-around (-1 becomes 5, 6
                // becomes 0) or flip the taking-part row.
                slotValues[nameCursor] += keyCode == 302 ? -1 : 1;

                if(slotValues[nameCursor] >= 6)
                    slotValues[nameCursor] = 0;
                else if(slotValues[nameCursor] < 0)
                    slotValues[nameCursor] = 5;

                gameContext.stage.setSkierSkin(slotValues[nameCursor]);
            }

            if (settingsCursor == 2)
                slotLocked[nameCursor] = !slotLocked[nameCursor];
        }
    }

    /**
     * Handles keys in the list of text rows chosen with the list button.
     */
    private void handleListKey(int keyCode)
    {
        savedRecordCursor = recordCursor;

        int listSize = TextRenderer.getRowCount();

        // Up and down move the cursor within 0 to row count - 1 without wrapping.
        if (keyCode == 300)
        {
            if(recordCursor > 0)
                recordCursor--;
            else
                recordCursor = 0;

            return;
        }

        if (keyCode == 301)
        {
            if(recordCursor < listSize - 1)
                recordCursor++;
            else
                recordCursor = listSize - 1;

            return;
        }

        if (keyCode == 305)
        {
            // After a failed load, Back does nothing, so a row has to be chosen.
            if (GameCanvas2.loadFailed)
                return;

            recordCursor = savedRecordCursor;
            inRecordsList = false;
            currentMenu.activate();
            return;
        }

        if (keyCode == 304 || keyCode == 299)
        {
            // Select loads that text row, refreshes the default names in the records and saves the
            // choice.
            TextRenderer.selectRow(GameCanvas2.midlet, recordCursor);
            clearEmptyRecords();

            inRecordsList = false;
            GameCanvas2.loadFailed = false;

            computeMenuHeight();
            currentMenu.activate();

            GameCanvas2.saveGame();
            return;
        }
    }

    /**
     * Advances loading, scrolling, the name cursor and the active menu by one frame.
     */
    public final void update()
    {
        // The load steps run one per frame, so the progress bar is repainted between them.
        if(screenMode)
            runLoadStep(loadProgress++);

        // While Back's drag lasts and the selected item reports frame -1, the menu tick steps back
        // by that item's height every frame.
        if(dragging && currentMenu.getSelected().frame == -1)
        {
            dragOffset = -100;
            currentMenu.tick -= currentMenu.getSelected().height;
            currentMenu.activate();
        }
        else
        {
            dragging = false;
            if(dragOffset < -50)
                dragOffset = 0;
        }

        if(inTextInput)
        {
            // When a key's ten frames run out, its letter is fixed and the cursor moves on, up to
            // eight letters.
            if(keyTimeout > 0 && --keyTimeout == 0)
            {
                if(nameLength < 8)
                    nameLength++;

                lastKey = -1;
                letterIndex = 0;
            }

            // Blink the cursor while no key group is active
            if (lastKey == -1 && blinkCounter++ % 4 == 0 && nameLength <= 8)
            {
                // The cursor cell flips between '_' and a space every fourth frame; nameLength <=
                // 8 keeps the index inside the buffer.
                nameChars[nameLength] = nameChars[nameLength] == '_' ? ' ' : '_';
            }

            // The slot name is rebuilt from the whole buffer each frame, so paint shows the
            // cursor.
            slotNames[nameCursor] = null;
            slotNames[nameCursor] = new String(nameChars);
        }

        if(currentMenu == nameInputView)
        {
            // The dots grow by one per frame from empty to four, and when a fifth appears the row
            // empties again.
            nameInput = new StringBuffer().append(nameInput).append(".").toString();

            if(nameInput.compareTo(".....") == 0)
                nameInput = "";
        }

        if(resultPending)
        {
            introTimer = 150;
            // An exact match of the reply with the fixed text shows saveResultView, and any other
            // reply shows resultNotSavedView; both open with a fresh frame.
            currentMenu = (resultMessage.compareTo("INF/Wynik zostal wprowadzony.") == 0) ? saveResultView : resultNotSavedView;
            currentMenu.activate();
            resultPending = false;
        }

        // Runs every frame, after the state changes above.
        currentMenu.advanceAnimation();
    }

    /**
     * Passes the key to the active text view.
     */
    public final void forwardKey(int keyCode)
    {
        // Only text views take repeated keys.
        if(currentMenu instanceof ResultsScreen)
            currentMenu.onKeyRepeat(keyCode);
    }

    /**
     * Moves the menu rows off screen so that they slide in again.
     */
    public static void resetScroll()
    {
        // Row i starts at -rowWidth - 25i, so lower rows arrive later. With a 160-pixel row, row 0
        // reaches 0 after 7 frames of +25, and row 2, starting at -210, after 9.
        int i = 0;
        for(; i < visibleRows; i++)
            rowOffsets[i] = -rowWidth - i * 25;

        animating = true;
    }

    /**
     * Tells whether a row at the given height is inside the frame (0),
     * above it (1), below it (-1) or neither (3).
     */
    private static int rowVisibility(int top)
    {
        int y = top;

        // In-game menus use a band around y 102 that widens with GameStage.panelAnim, and for them
        // the answer is only 0 or 3.
        if(GameStage.menuActive)
        {
            if(102 - GameStage.panelAnim + 3 < y && 102 + GameStage.panelAnim - 3 > y)
                return 0;

        }
        else
        {
            // Otherwise the band is centered on the frame's middle, opens by slideDistance and
            // ends above the bottom cap image. Rows at or above its top give 1, and rows at or
            // below its end give -1.
            if(menuTop + (menuHeight >> 1) + 0 - slideDistance < y && menuTop + (menuHeight >> 1) + 0 + slideDistance -3 - assets.images[11].getHeight() > y)
                return 0;

            if(menuTop + (menuHeight >> 1) + 0 - slideDistance >= y)
                return 1;

            if(menuTop + (menuHeight >> 1) + 0 + slideDistance -3 - assets.images[11].getHeight() <= y)
                return -1;
        }

        return 3;
    }

    /**
     * Draws the frame around a text view and opens it step by step.
     */
    private void drawProgressBar(Graphics g, int total)
    {
        // Only text views, the link screens and the record table have a frame.
        if(!(currentMenu instanceof ResultsScreen) && GameCanvas2.frameCount != 1 && GameCanvas2.frameCount != 2 && GameCanvas2.frameCount != 3 && !inNameEdit)
            return;

        if(total != lastMenuHeight)
        {
            animating = true;

            // Bigger frames open faster: a 54-pixel frame gets 8 pixels per frame, and a 15-pixel
            // one gets 4.
            slideStep = total <= 10 ? 2 : total <= 20 ? 4 : total <= 30 ? 5 : total <= 40 ? 7 : 8;

            lastMenuHeight = total;
        }

        g.translate(0, 0);

        // With a total of 54, slideDistance is capped at 30. With step 8 it grows 0, 8, 16, 24 and
        // hits the cap on the fifth frame, which ends the animation.
        slideDistance = 150 - introTimer;
        if(slideDistance >= 3 + total / 2)
        {
            slideDistance = 3 + total / 2;
            animating = false;
        }

        // top is the frame's middle line, and the frame spans top plus or minus slideDistance.
        int top = menuTop + (total >> 1);

        int w = barWidth;
        int x = 88 - w / 2;
        int y = top - slideDistance;

        // An odd height adds one pixel below, so the opened frame covers the full height.
        int h = top + slideDistance + (((total & 0x1) == 0) ? 0 : 1);

        // A white fill with black side lines, then the top and bottom caps outside the filled
        // area.
        g.setColor(0xffffff);
        g.fillRect(x + 1, y, w - 2, h - y);
        g.setColor(0);
        g.drawLine(x+1, y, x+1, h);
        g.drawLine(x+w-2, y, x+w-2, h);

        g.drawImage(assets.images[10], 88 - w / 2, top - slideDistance - assets.images[10].getHeight(), 0);

        g.drawImage(assets.images[11], 88 - w / 2, top + slideDistance + (((total & 0x1) == 0) ? 0 : 1), 0);

        g.translate(0, 0);

        // The timer runs down once per paint, and at 0 or below the frame counts as done.
        if(introTimer > 0)
        {
            introTimer -= slideStep;
        }
        else
        {
            animating = false;
        }
    }

    /**
     * Computes the top of the menu area for the current mode.
     */
    private static void updateScrollOffset()
    {
        int top;
        int height;
        // Plain menus and the text row list start one row height above y 102. Text views are
        // centered between title and footer: with a 20-pixel title and footer the center is 20 +
        // 82 = 102, and half the frame height is subtracted.
        if(!(currentMenu instanceof ResultsScreen) && !inNameEdit || inRecordsList)
        {
            top = 102;
            height = assets.images[6].getHeight();
        }
        else
        {
            top = titleHeight + (205 - titleHeight - footerHeight) / 2 + 0;
            height = menuHeight / 2;
        }

        menuTop = top - height;

        // The slot list and the slot settings also take scrollShift.
        if (inRecordAdjust || inSettingsEdit)
            menuTop += scrollShift;
    }

    /**
     * Draws the border tiles and corners around the screen.
     */
    public static void drawBackground(Graphics g)
    {
        // Tiles the top and bottom edges, then the sides, then draws the four corners over the
        // tile ends, using the Graphics anchor combinations for each edge and corner.
        for(int x = 0; x < 176; x += assets.images[16].getWidth())
        {
            g.drawImage(assets.images[16], x, 0, 0);
            g.drawImage(assets.images[18], x, 205, 36);
        }

        for(int y = 0; y < 205; y += assets.images[19].getHeight())
        {
            g.drawImage(assets.images[19], 0, y, 0);
            g.drawImage(assets.images[17], 176, y, 24);
        }

        g.drawImage(assets.images[15], 0, 0, 0);
        g.drawImage(assets.images[12], 176, 0, 24);
        g.drawImage(assets.images[14], 0, 205, 36);
        g.drawImage(assets.images[13], 176, 205, 40);
    }

    /**
     * Draws the whole menu screen.
     *
     * @param g destination drawing graphics context
     */
    public final void paint(Graphics g)
    {
        g.setClip(0, 0, 176, 205);

        // The loading screen shows only a black background and the progress of loadProgress.
        if(screenMode)
        {
            g.setColor(0);
            g.fillRect(0, 0, 176, 205);

            final int barHeight = 12;

            int barY = 102 - (GameCanvas2.logoImage.getHeight() >> 1);
            GameCanvas2.drawProgressBar(g, loadProgress, barHeight, 88, barY);

            return;
        }

        // Layers, from back to front: stage track, border, title, frame, then the body of the
        // current mode.
        gameContext.stage.drawTrack(g);

        drawBackground(g);

        g.drawImage(assets.images[23], 88, 1, 17);

        // The plain frame is drawn here for text views; the record table, the text row list and
        // the link screens draw or skip it themselves.
        if(!inRecordsList && !inNameEdit && GameCanvas2.frameCount != 1 && GameCanvas2.frameCount != 2 && GameCanvas2.frameCount != 3)
        {
            drawProgressBar(g, menuHeight);
        }

        // The body drawn this frame sets these flags again after they are cleared here.
        showUpArrow = false;
        showDownArrow = false;
        showMoreMark = false;

        if(inNameEdit)
        {
            // The record table takes seven line heights: the hill row, a gap and five places.
            menuHeight = 7 * lineHeight + 6;
            updateScrollOffset();

            drawProgressBar(g, menuHeight);
            g.translate(0, menuTop + scrollOffset - 3);

            if(!animating)
                showMoreMark = true;

            // w is half the frame width, and the text sits between the frame's left and right
            // edges.
            int w = barWidth >> 1;

            // Each row is drawn only inside the opened frame; rows cut off above or below raise
            // the arrows once the frame has finished opening.
            int visibility = rowVisibility(g.getTranslateY() + 1);
            if(visibility == 0)
                letterButtons[selectedIndex].draw(g, true);

            if(visibility == -1 && !animating)
                showUpArrow = true;

            if(visibility == 1 && !animating)
                showDownArrow = true;

            g.translate(0, 2 * lineHeight + scrollOffset);
            for (int i = 0; i < 5; i++)
            {
                visibility = rowVisibility(g.getTranslateY() + 1);
                if(visibility == 0)
                {
                    String [] parts = TextRenderer.split(records[selectedIndex][i][1], ' ');
                    // Scores are stored in tenths and shown with a comma, so 1235 prints as 123,5,
                    // right-aligned to the frame's right edge.
                    final int packed = Integer.parseInt(parts[1]);

                    TextRenderer.drawText(new StringBuffer().append(i + 1).append(". ").toString(), 93 - w + GameStage.textOffset, 0, 0, -1, g, 8);
                    TextRenderer.drawText(records[selectedIndex][i][0], 93 - w + GameStage.textOffset, 0, 0, -1, g, 4);

                    String formatted = new StringBuffer().append(" ").append(packed / 10).append(",").append(packed % 10).toString();
                    TextRenderer.drawText(formatted, 83 + w - TextRenderer.measureText(formatted, 0, -1), 0, 0, -1, g, 4);
                }

                if(visibility == -1 && !animating)
                    showUpArrow = true;

                if(visibility == 1 && !animating)
                    showDownArrow = true;

                g.translate(0, lineHeight + 2);
            }

            g.translate(-g.getTranslateX(), -g.getTranslateY());
        }
        else if(inRecordAdjust)
        {
            updateScrollOffset();
            g.translate(0, menuTop);

            // The slot list windows eight slots: charScroll moves just enough to keep nameCursor
            // inside visibleRows rows.
            if(8 >= visibleRows)
            {
                if(nameCursor >= charScroll + visibleRows)
                    charScroll = nameCursor - visibleRows + 1;
                else if(nameCursor < charScroll)
                    charScroll = nameCursor;
            }

            if(animating)
            {
                // During the slide each row steps 25 pixels right from its resetScroll offset, and
                // the slide ends once the last shown row sits at x = 0.
                int row = 0;
                for (int slot = charScroll; slot < visibleRows + charScroll; slot++)
                {
                    g.translate(rowOffsets[row] - g.getTranslateX(), 0);
                    rowOffsets[row] += 25;
                    if(rowOffsets[row] > 0)
                        rowOffsets[row] = 0;

                    g.drawImage(assets.images[6], 0, 0, 0);

                    TextRenderer.drawText(slotNames[slot], 2, MenuItem.barY, 0, -1, g, 0);

                    if(!slotLocked[slot])
                        drawStripe(g, slot);

                    if((slot + 1 == visibleRows + charScroll || slot + 1 == 8) && g.getTranslateX() == 0)
                        animating = false;

                    g.translate(0, startButton.height);
                    row++;
                }
            }
            else
            {
                // In the still list, the cursor row uses the highlighted image, and the arrows
                // appear when slots lie past either end of the window.
                showMoreMark = true;
                for (int slot = charScroll; slot < visibleRows + charScroll; slot++)
                {
                    g.drawImage(nameCursor == slot ? assets.images[7] : assets.images[6], 0, 0, 0);

                    TextRenderer.drawText(slotNames[slot], 2, MenuItem.barY, 0, -1, g, 0);

                    if(!slotLocked[slot])
                        drawStripe(g, slot);

                    if(charScroll < 8 - visibleRows)
                        showUpArrow = true;

                    if(charScroll > 0)
                        showDownArrow = true;

                    g.translate(0, startButton.height);
                }
            }
        }
        else if(inRecordsList)
        {
            updateScrollOffset();
            int rowCount = TextRenderer.getRowCount();

            // The text row list scrolls the same way as the slot list, bounded by the row count.
            if(rowCount >= visibleRows)
            {
                if(recordCursor >= recordScroll + visibleRows)
                    recordScroll = recordCursor - visibleRows + 1;
                else if (recordCursor < recordScroll)
                    recordScroll = recordCursor;
            }
            g.translate(0, menuTop);
            showUpArrow = false;
            showDownArrow = false;
            if(animating)
            {
                int row = 0;
                for (int i = recordScroll; i < visibleRows + recordScroll && i < rowCount; i++)
                {
                    g.translate(rowOffsets[row] - g.getTranslateX(), 0);
                    rowOffsets[row] += 25;
                    if(rowOffsets[row] > 0)
                        rowOffsets[row] = 0;

                    g.drawImage(assets.images[6], 0, 0, 0);

                    TextRenderer.drawText(TextRenderer.rowTexts[i][0], 2, MenuItem.barY, 0, -1, g, 0);
                    if(((i + 1 == visibleRows) || (i + 1 == TextRenderer.getRowCount())) && g.getTranslateX() == 0)
                        animating = false;

                    g.translate(0, startButton.height);
                    row++;
                }
            }
            else
            {
                for (int i = recordScroll; i < visibleRows + recordScroll && i < rowCount; i++)
                {
                    g.drawImage(recordCursor == i ? assets.images[7] : assets.images[6], 0, 0, 0);
                    TextRenderer.drawText(TextRenderer.rowTexts[i][0], 2, MenuItem.barY, 0, -1, g, 4);

                    if((visibleRows + recordScroll) < rowCount)
                        showUpArrow = true;

                    if(recordScroll > 0)
                        showDownArrow = true;

                    g.translate(0, startButton.height);
                }
            }
        }
        else if(!inSettingsEdit && !inTextInput)
        {
            // frameCount 0 draws the menu itself, while 1 to 3 draw the link screens.
            if(GameCanvas2.frameCount == 0)
            {
                currentMenu.paint(g, 0, menuTop);
            }
            else if(GameCanvas2.frameCount == 1 || GameCanvas2.frameCount == 2 || GameCanvas2.frameCount == 3)
            {
                drawSoftKeys(g);
            }

            if(currentMenu == nameInputView)
            {
                // The upload wait shows the growing dots centered at menuTop.
                TextRenderer.drawInput(137, 0, nameInput, 88, menuTop, 0, 0, g, 1);
            }
        }
        else
        {
            updateScrollOffset();
            g.translate(0, menuTop);

            if (settingsCursor > 0 && !animating)
                showMoreMark = true;

            // The three settings rows slide in like the lists, and the highlight shows only once
            // they are still.
            for (int k = 0; k < 3; k++)
            {
                if(animating)
                {
                    g.translate(rowOffsets[k] - g.getTranslateX(), 0);
                    rowOffsets[k] += 25;

                    if(rowOffsets[k] > 0)
                        rowOffsets[k] = 0;
                }

                g.drawImage(settingsCursor == k && !animating ? assets.images[7] : assets.images[6], 0, 0, 0);

                g.setClip(0, 0, 176, 205);

                if(k == 0)
                {
                    TextRenderer.measureText("", 0, -1);

                    TextRenderer.drawText(slotNames[nameCursor], 2, MenuItem.barY, 0, -1, g, 4);
                }
                else if (k == 1)
                {
                    TextRenderer.drawTextId(25, 0, 2, MenuItem.barY, g, 4);
                }
                else if(k == 2)
                {
                    TextRenderer.drawChoice(26, 0, "", slotLocked[nameCursor] ? 14 : 15, 0, 2, MenuItem.barY, 0, -1, g, 4);
                }
                if(((k + 1 == visibleRows) || (k + 1 == 3)) && g.getTranslateX() == 0)
                    animating = false;

                g.translate(0, startButton.height);
            }

            // Moves back up two rows for the skier preview, whose animation frame advances on
            // every paint.
            g.translate(0, -(startButton.height * 2));

            // Skier preview beside the skin row
            g.setClip(0, -20, 176, 205);
            GameStage.frameIndex = GameStage.sprite.nextFrame(25, ++GameStage.frameIndex, 0);
            GameStage.sprite.drawFrame(25, GameStage.frameIndex, 129, startButton.height, 0, g);
        }

        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, 176, 205);

        // Soft keys: image 8 backs the left key and image 9 the right, each with an icon chosen by
        // mode. This block skips the link screens, which drawSoftKeys serves, and the upload wait.
        if(currentMenu != nameInputView && GameCanvas2.frameCount == 0)
        {
            if(currentMenu == recordsView || currentMenu == nameEditView || currentMenu == trackView || currentMenu == trainingView || (currentMenu == helpView && !inRecordsList))
            {
                g.drawImage(assets.images[8], 0, 205, 36);
                g.drawImage(assets.images[0], (assets.images[8].getWidth() >> 1) - 1, 205, 33);
                g.drawImage(assets.images[9], 176, 205, 40);

                g.drawImage(assets.images[1], 176 - (assets.images[9].getWidth() >> 1) + 1, 205, 33);
            }
            else if(currentMenu == mainMenu || (inRecordsList && GameCanvas2.loadFailed))
            {
                g.drawImage(assets.images[8], 0, 205, 36);
                g.drawImage(assets.images[0], (assets.images[8].getWidth() >> 1) - 1, 205, 33);
            }
            else if(inNameEdit)
            {
                g.drawImage(assets.images[8], 0, 205, 36);

                g.drawImage(assets.images[5], (assets.images[8].getWidth() >> 1) - 1, 205, 33);
                g.drawImage(assets.images[9], 176, 205, 40);

                g.drawImage(assets.images[2], 176 - (assets.images[9].getWidth() >> 1) + 1, 205, 33);
            }
            else if(currentMenu instanceof ResultsScreen)
            {
                g.drawImage(assets.images[9], 176, 205, 40);
                g.drawImage(assets.images[2], 176 - (assets.images[9].getWidth() >> 1) + 1, 205, 33);
            }
            else if(inRecordAdjust || inSettingsEdit)
            {
                g.drawImage(assets.images[8], 0, 205, 36);
                g.drawImage(assets.images[0], (assets.images[8].getWidth() >> 1) - 1, 205, 33);
                g.drawImage(assets.images[9], 176, 205, 40);

                g.drawImage(assets.images[2], 176 - (assets.images[9].getWidth() >> 1) + 1, 205, 33);
            }
            else if(inTextInput)
            {
                // While typing, the keys offer confirm and clear once something is typed;
                // otherwise only the right key is shown.
                if (nameLength + (lastKey + 1) > 0)
                {
                    g.drawImage(assets.images[8], 0, 205, 36);
                    g.drawImage(assets.images[0], (assets.images[8].getWidth() >> 1) - 1, 205, 33);
                    g.drawImage(assets.images[9], 176, 205, 40);
                    g.drawImage(assets.images[3], 176 - (assets.images[9].getWidth() >> 1) + 1, 205, 33);
                }
                else
                {
                    g.drawImage(assets.images[9], 176, 205, 40);
                    g.drawImage(assets.images[1], 176 - (assets.images[9].getWidth() >> 1) + 1, 205, 33);
                }
            }
            else
            {
                g.drawImage(assets.images[8], 0, 205, 36);
                g.drawImage(assets.images[0], (assets.images[8].getWidth() >> 1) - 1, 205, 33);
                g.drawImage(assets.images[9], 176, 205, 40);
                g.drawImage(assets.images[2], 176 - (assets.images[9].getWidth() >> 1) + 1, 205, 33);
            }
        }

        // The arrows and side marks set above are drawn last, over the footer.
        if(showUpArrow)
            g.drawImage(assets.images[22], 88, 205 - assets.images[22].getHeight() - 4, 17);

        if(showDownArrow)
            g.drawImage(assets.images[21], 88, 205 - assets.images[21].getHeight() - 4 - 1, 33);

        if(showMoreMark)
        {
            g.drawImage(assets.images[24], 82, 205 - assets.images[21].getHeight() - 4 - 1, 10);
            g.drawImage(assets.images[25], 95, 205 - assets.images[21].getHeight() - 4 - 1, 6);
        }
    }

    /**
     * Crosses out the name of a disabled player slot.
     */
    private static void drawStripe(Graphics g, int slot)
    {
        // Repeats stripeImage over the name's width and clips to it: a 50-pixel name with a
        // 16-pixel stripe uses 50 / 16 + 1 = 4 tiles, the last one cut at 50. loadStripe must have
        // set stripeImage first.
        int width = stripeImage.getWidth();
        final int nameW = TextRenderer.measureText(slotNames[slot], 0, -1);

        int n = nameW / width + 1;
        g.setClip(2, MenuItem.barY + 1, nameW, lineHeight);

        for (int i = 0; i < n; i++)
            g.drawImage(stripeImage, 2 + width * i, MenuItem.barY + 1, 0);

        g.setClip(0, 0, 176, 205);
    }

    /**
     * Draws the link screens and their soft keys and arrows.
     */
    private void drawSoftKeys(Graphics g)
    {
        // Link screens 1 and 2 show one centered line with the chosen link's text, once the frame
        // has opened past it.
        if(GameCanvas2.frameCount != 3)
        {
            menuHeight = lineHeight;
            menuTop = titleHeight + (205 - titleHeight - footerHeight) / 2 + 0 - menuHeight / 2;

            drawProgressBar(g, menuHeight);

            if(gameContext.gameProps[gameContext.wapFound] != null && rowVisibility(menuTop + 0 + 1) == 0)
                TextRenderer.drawText(gameContext.gameProps[gameContext.wapFound], 88, menuTop + 0, 0, -1, g, 1);
        }
        else
        {
            // The more-games screen opens a three-line frame. Resetting lastMenuHeight makes
            // drawProgressBar re-pick slideStep and set animating on every paint, until the cap
            // clears it again.
            menuHeight = (lineHeight * 3) + 4;
            lastMenuHeight = 0;
            menuTop = titleHeight + (205 - titleHeight - footerHeight) / 2 + 0 - menuHeight / 2;

            drawProgressBar(g, menuHeight);

            String s;
            try
            {
                // The text comes from the MoreGames app property; a missing property or a failure
                // gives an empty text.
                s = ((MIDlet) FoofaMidlet.midletInstance).getAppProperty("MoreGames");
            }
            catch (Exception ex2)
            {
                s = "";
            }
            if(s == null)
                s = "";

            if(!animating)
            {
                // The wrapped text is drawn only once the frame is open, and its line count feeds
                // the scroll limits in handleKey and the arrows below.
                moreGamesLines = TextRenderer.drawWrapped(TextRenderer.getText(142, 0) + ":\n" + s, 88, moreGamesOffset, 0, menuTop, 168, 100, g, 1, 2, 0, -1);
            }
        }

        // Screens 1 and 2 get a left key, and the right key's icon differs between screens 1 and 3
        // and screen 2.
        if(GameCanvas2.frameCount != 3)
        {
            g.drawImage(assets.images[8], 0, 205, 36);
            g.drawImage(assets.images[5], (assets.images[8].getWidth() >> 1) - 1, 205, 33);
        }

        if(GameCanvas2.frameCount == 1 || GameCanvas2.frameCount == 3)
        {
            g.drawImage(assets.images[9], 176, 205, 40);
            g.drawImage(assets.images[2], 176 - (assets.images[9].getWidth() >> 1) + 1, 205, 33);
        }
        else if(GameCanvas2.frameCount == 2)
        {
            g.drawImage(assets.images[9], 176, 205, 40);
            g.drawImage(assets.images[1], 176 - (assets.images[9].getWidth() >> 1) + 1, 205, 33);
        }

        // With more than one link, the list shows both arrows and the side marks; the text screen
        // shows each arrow only when it can scroll that way.
        if(GameCanvas2.frameCount == 1 && gameContext.gameFound > 1)
        {
            g.drawImage(assets.images[22], 88, 205 - assets.images[22].getHeight() - 4, 17);
            g.drawImage(assets.images[21], 88, 205 - assets.images[21].getHeight() - 4 - 1, 33);

            g.drawImage(assets.images[24], 82, 205 - assets.images[21].getHeight() - 4 - 1, 10);
            g.drawImage(assets.images[25], 95, 205 - assets.images[21].getHeight() - 4 - 1, 6);
        }
        else if(GameCanvas2.frameCount == 3)
        {
            if(moreGamesLines * lineHeight + (moreGamesLines - 1) * 2 + moreGamesOffset > 100)
            {
                g.drawImage(assets.images[22], 88, 205 - assets.images[22].getHeight() - 4, 17);
            }
            if(moreGamesOffset < 0)
            {
                g.drawImage(assets.images[21], 88, 205 - assets.images[21].getHeight() - 4 - 1, 33);
            }
        }
    }

    /**
     * Runs one step of loading the game resources.
     */
    private static void runLoadStep(int step)
    {
        // One step per frame. Step 0 drops the frame source and collects garbage, 1 builds the
        // track, and 2 to 7 cache the six skins, with skin 0 also becoming the frame source. Steps
        // 8 to 11 only advance the bar, 12 starts the round and 13 ends loading.
        switch(step)
        {
         case 0:
             GameStage.sprite.frameSource = null;

             System.gc();
             return;

         case 1:
             gameContext.stage.setTrackLayer(0);
             return;

         case 2:
             gameContext.stage.cacheSkin(0);
             GameStage.sprite.frameSource = GameStage.skinCache[0];
             return;

         case 3:
             gameContext.stage.cacheSkin(1);
             return;

         case 4:
             gameContext.stage.cacheSkin(2);
             return;

         case 5:
             gameContext.stage.cacheSkin(3);
             return;

         case 6:
             gameContext.stage.cacheSkin(4);
             return;

         case 7:
             gameContext.stage.cacheSkin(5);
             return;

         case 8:
             return;

         case 9:
             return;

         case 10:
             return;

         case 11:
             return;

         case 12:
             gameContext.stage.startRound();
             return;

         case 13:
             screenMode = false;
             return;
        }
    }

    /**
     * Nothing to do when shown.
     */
    public final void onStart() {}

    /**
     * Sets the image used to cross out disabled slots, which drawStripe needs.
     */
    public static void loadStripe()
    {
        stripeImage = assets.images[20];
    }

    public final void onHide() {}
}
