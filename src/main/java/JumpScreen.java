/*
 * Runs the game's front-end menus on a fixed 240 by 299 canvas. The constructor builds every menu,
 * message screen and item once; after that, each key press is routed through whichever mode is
 * active, and the matching view is painted over the game scene. All views share static state,
 * chiefly currentPanel and the mode flags showingRecords, typingName, editingPlayers,
 * choosingLanguage and editingPlayer, so a key handler decides what paint draws next. update()
 * runs once per tick and advances image reloading, the multi-tap timers, the sending dots and the
 * result of a record upload, which a worker thread reports through setResult. Opening a panel
 * restarts a slide animation (slideTimer, or rowOffsets through resetScrollOffsets); paint and
 * drawPanel play it out while transitioning blocks keys.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class JumpScreen extends Screen {
	/**
	 * Canvas size that every layout and tiling loop in this class is measured against; panels are
	 * centred on x 120, half of SCREEN_WIDTH.
	 */
	private static final int SCREEN_WIDTH = 240;
	private static final int SCREEN_HEIGHT = 299;

	/**
	 * Number of hills: it sizes hillItems, hillsMenu and the first dimension of scoreTable, and
	 * keeps selectedHill within 0 to 13.
	 */
	private static final int HILL_COUNT = 14;

	/**
	 * Menu skin images addressed by slot number; row, cap, soft key, frame and arrow images are
	 * all read from here.
	 */
	public static ImageBank skinImages;
	public static int panelWidth;

	/**
	 * Countdown for the panel opening animation. Setting it to 150 restarts the animation;
	 * drawPanel takes slideOffset as 150 minus this value and lowers it by slideStep each frame.
	 */
	public int slideTimer;
	/**
	 * Pixels slideTimer drops per frame. drawPanel picks it from the panel height so that short
	 * panels open in small steps and tall ones in larger steps.
	 */
	public static int slideStep;
	/**
	 * Set while a panel or row slide is running. onKeyPress ignores every key while it is true,
	 * and the painters clear it once the animation settles.
	 */
	public static boolean transitioning;
	/**
	 * While set, update runs one runReloadStep per tick with reloadStep as the step index, and
	 * paint shows only a progress bar.
	 */
	public static boolean reloadingImages;
	public static int reloadStep;
	/**
	 * Inner height of the panel in pixels, set by updatePanelHeight or directly by the records and
	 * more-games painters.
	 */
	public static int panelHeight;
	/**
	 * Vertical scroll of the records list: 0 at the top, negative as it moves down.
	 */
	public static int scrollOffset;
	/**
	 * Extra offset that updateLayout adds to menuTop, but only while the player list or the player
	 * editor is shown.
	 */
	public static int menuShift;
	/**
	 * Y where panel content starts. It is 149 until updateLayout or drawMoreGames recomputes it,
	 * and the constructor's row count relies on that starting value.
	 */
	public static int menuTop;
	public static int titleHeight;
	public static int footerHeight;
	/**
	 * How many row images fit below menuTop; it is also the length of rowOffsets.
	 */
	public static int visibleRows;
	/**
	 * Per-row x offset for the slide-in. resetScrollOffsets places the rows left of the screen,
	 * and paint moves them right by 25 per frame until they reach 0.
	 */
	public static int[] rowOffsets;
	public static int rowHeight = 0;
	public static int rowWidth = 0;
	public static int fontHeight;
	public static GameCanvas canvas;
	public static Menu currentPanel;
	/**
	 * Grows by one dot per tick on the sending screen and returns to empty when it would reach
	 * five dots.
	 */
	public String sendingDots = "";
	/**
	 * moreBelow, moreAbove and showSideArrows are recomputed on every paint and drawn as arrows at
	 * its end; handleRecordsKey reads the values left by the last frame to decide whether it may
	 * scroll.
	 */
	public static boolean moreBelow;
	public static boolean moreAbove;
	public static boolean showSideArrows;
	public static Image stripeImage;
	public static int bounceOffset;
	public static boolean hillUnlocked[];
	/**
	 * scoreTable[hill][place] holds a name and a score string. An empty score means the place is
	 * free; otherwise the second space-separated token is an integer count of tenths, e.g. 1235
	 * for 123.5.
	 */
	public static String scoreTable[][][];
	/**
	 * Records that the more-games text view was opened from state 2, so leaving it returns to
	 * state 2 rather than 1.
	 */
	public boolean resumeAllowed;
	public ServerRequestThread recordSender;
	private Thread senderThread;
	public String resultText;
	/**
	 * Set by setResult on the sender thread and polled by update on the screen loop, which clears
	 * it after switching screens; volatile so the poll sees the write.
	 */
	public volatile boolean resultPending;
	/**
	 * Half-opening of the panel in pixels, computed in drawPanel; hitTestRow reads it to tell
	 * whether a row lies inside the opened box.
	 */
	public static int slideOffset;
	/**
	 * Height drawPanel saw last time. A different height, including a reset to 0, makes drawPanel
	 * choose slideStep again and mark a transition.
	 */
	public static int lastPanelHeight;
	/**
	 * Index into keyLetters of the key whose letter is still pending, or -1 when no letter is
	 * pending.
	 */
	public int keyGroup;
	/**
	 * Position of the pending letter within its key's group; pressing the same key again advances
	 * it.
	 */
	public int charIndex;
	/**
	 * Committed letters, 0 to 8. nameChars[textLength] holds the pending letter or the blinking
	 * cursor.
	 */
	public int textLength;
	public int cursorTicks;
	/**
	 * Ticks left before update commits the pending letter. Each digit key resets it to 10; it is 0
	 * when nothing is pending.
	 */
	public int keyTimeout;
	/**
	 * Nine slots: up to eight letters plus one for the cursor or the pending letter.
	 */
	public char nameChars[];
	/**
	 * Letters for keys 2 to 9 in order, indexed by the key code minus KEY_NUM2.
	 */
	private String keyLetters[];
	/**
	 * Name held before typing began; it is restored when typing is cancelled on an empty buffer.
	 */
	private String originalName;
	public static Menu mainMenu;
	public static Menu playMenu;
	public static Menu optionsMenu;
	public static Menu helpMenu;
	public static Menu singleHillMenu;
	public static Menu tournamentMenu;
	public static Menu hillsMenu;
	public static MenuScreen exitScreen;
	public static MenuScreen sendScreen;
	public static MenuScreen sendingScreen;
	public static MenuScreen sentScreen;
	public static MenuScreen sendFailedScreen;
	public static MenuScreen helpPage2Screen;
	public static MenuScreen helpPage1Screen;
	public static MenuScreen helpPage3Screen;
	public static MenuScreen aboutScreen;
	public static MenuScreen resetScreen;
	public static MenuScreen noPlayerScreen;
	public static MenuScreen soundScreen;
	public static MenuScreen continueScreen;
	/**
	 * One message screen per lockable hill, indexed by hill number minus 10.
	 */
	public static MenuScreen lockedHillScreens[];
	/**
	 * Set when hillsMenu is opened from recordsItem, so confirming a hill there shows its records
	 * instead of choosing it for play.
	 */
	public static boolean choosingRecordsHill;
	public static boolean showingRecords;
	public static boolean choosingLanguage;
	public static int languageIndex;
	/**
	 * First language row shown; paint moves it so that languageIndex stays visible.
	 */
	public static int languageScroll;
	public int previousLanguageIndex;
	public static boolean editingPlayers;
	public static boolean editingPlayer;
	public static boolean typingName;
	/**
	 * First player row shown; paint moves it so that playerIndex stays visible.
	 */
	public static int playerScroll;
	public static int selectedHill;
	/**
	 * Selected row of the player editor: 0 is the name, 1 the suit, 2 the active toggle. Both up
	 * and down wrap around.
	 */
	public int playerField;
	/**
	 * Player being listed or edited. The list lets it reach only 0 to 7, although the player
	 * arrays hold 50 entries.
	 */
	public int playerIndex;
	public static boolean playerActive[];
	public static int playerSuits[];
	public static String playerNames[];
	public static MenuItem playItem;
	public static MenuItem optionsItem;
	public static MenuItem helpItem;
	public static MenuItem aboutItem;
	public static MenuItem exitItem;
	/**
	 * Set by action 305 on the main menu. update keeps moving the menu back while it is set and
	 * the current item's counter is -1.
	 */
	public boolean scrollingBack;
	/**
	 * Above 0 once a tournament has been started; tournamentItem then opens continueScreen instead
	 * of tournamentMenu.
	 */
	public static int tournamentState;
	public static MenuItem singleHillItem;
	public static MenuItem tournamentItem;
	public static MenuItem recordsItem;
	public static MenuItem playersItem;
	public static MenuItem hillItems[];
	public static MenuItem hillItem;
	public static AnimatedMenuItem lengthItem;
	public static MenuItem startItem;
	public static MenuItem languageItem;
	public static AnimatedMenuItem hintsButton;
	public static AnimatedMenuItem soundButton;
	public static AnimatedMenuItem vibrationButton;
	public static MenuItem resetItem;
	public static MenuItem moreGamesItem;
	/**
	 * Vertical offset of the more-games text: 0 at the top, moving in negative steps of fontHeight
	 * + 2.
	 */
	public int scrollAmount;
	/**
	 * Line count of the wrapped more-games text from the last paint, used by the key handler and
	 * the arrows to tell when the end is in view.
	 */
	public int textLineCount;
	public static MenuItem helpPage2Item;
	public static MenuItem helpPage1Item;
	public static MenuItem helpPage3Item;

	/**
	 * Defaults that exist before any instance is built. The constructor's visibleRows calculation
	 * uses menuTop as 149 from here.
	 */
	static
	{
		choosingRecordsHill = false;
		showingRecords = false;
		choosingLanguage = false;
		languageIndex = 0;
		languageScroll = 0;
		editingPlayers = false;
		editingPlayer = false;
		typingName = false;
		playerScroll = 0;
		selectedHill = 0;
		tournamentState = 0;
		bounceOffset = 0;
		slideOffset = 0;
		lastPanelHeight = 0;
		transitioning = false;
		reloadingImages = false;
		reloadStep = 0;
		panelHeight = 120;
		scrollOffset = 0;
		menuShift = 0;
		menuTop = 149;
		visibleRows = 4;
		rowOffsets = null;
		stripeImage = null;
		moreBelow = false;
		moreAbove = false;
		showSideArrows = false;
		slideStep = 8;
		// One flag per lockable hill; the constructor clears all four.
		hillUnlocked = new boolean[4];
	}

	/**
	 * Loads the menu skin and derives row metrics from its image sizes. It then builds every Menu,
	 * MenuScreen and item, links each to its parent for the back action, and seeds default player
	 * names and placeholder records. The first view shown is soundScreen.
	 */
	public JumpScreen(GameCanvas canvas)
	{
		slideTimer = 0;
		resumeAllowed = false;
		resultPending = false;
		keyGroup = -1;
		charIndex = 0;
		textLength = 0;
		cursorTicks = 0;
		keyLetters = new String[] { "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ" };
		previousLanguageIndex = 0;
		playerField = 0;
		playerIndex = 0;
		scrollingBack = false;
		try
		{
			JumpScreen.canvas = canvas;
			// The skin bank must load first, because every size below is read from its images.
			skinImages = new ImageBank(GameCanvas.midlet, "mn", 0, null);
			int footer = skinImages.images[8].getHeight();
			// Counts the rows that fit between y 149 and the footer, allowing 2 px between rows;
			// e.g. a 20 px footer and 24 px rows give (299 - 149 - 20) / 26 = 5.
			visibleRows = (SCREEN_HEIGHT - menuTop - footer) / (skinImages.images[6].getHeight() + 2);
			panelWidth = skinImages.images[10].getWidth();
			rowOffsets = new int[visibleRows];
			MenuItem.viewWidth = skinImages.images[7].getWidth() - 8;
			// Off-screen buffer for menu item text, 2 px narrower than the item view width and as
			// tall as a highlighted row.
			MenuItem.bufferImage = Image.createImage(MenuItem.viewWidth - 2, skinImages.images[7].getHeight());
			MenuItem.bufferGraphics = MenuItem.bufferImage.getGraphics();
			titleHeight = skinImages.images[23].getHeight();
			footerHeight = skinImages.images[8].getHeight();
			fontHeight = BitmapFont.lineHeight(0);

			mainMenu = new Menu(SCREEN_WIDTH, SCREEN_HEIGHT, 2);
			playMenu = new Menu(SCREEN_WIDTH, SCREEN_HEIGHT, 2);
			singleHillMenu = new Menu(SCREEN_WIDTH, SCREEN_HEIGHT, 2);
			tournamentMenu = new Menu(SCREEN_WIDTH, SCREEN_HEIGHT, 2);
			optionsMenu = new Menu(SCREEN_WIDTH, SCREEN_HEIGHT, 2);
			helpMenu = new Menu(SCREEN_WIDTH, SCREEN_HEIGHT, 2);
			hillsMenu = new Menu(SCREEN_WIDTH, SCREEN_HEIGHT, 2);

			// Each message screen gets a text id (30 here), the screen width, the line height and
			// the same box size. Its parent is the panel that the back action returns to.
			exitScreen = new MenuScreen(SCREEN_WIDTH, 30, fontHeight, 2, 192, 110);
			exitScreen.parent = mainMenu;
			sendScreen = new MenuScreen(SCREEN_WIDTH, 136, fontHeight, 2, 192, 110);
			sendScreen.parent = hillsMenu;
			sendingScreen = new MenuScreen(SCREEN_WIDTH, 141, fontHeight, 2, 192, 110);
			sendingScreen.parent = hillsMenu;
			sentScreen = new MenuScreen(SCREEN_WIDTH, 138, fontHeight, 2, 192, 110);
			sentScreen.parent = hillsMenu;
			sendFailedScreen = new MenuScreen(SCREEN_WIDTH, 139, fontHeight, 2, 192, 110);
			sendFailedScreen.parent = hillsMenu;
			helpPage2Screen = new MenuScreen(SCREEN_WIDTH, 32, fontHeight, 2, 192, 110);
			helpPage2Screen.parent = helpMenu;
			helpPage1Screen = new MenuScreen(SCREEN_WIDTH, 31, fontHeight, 2, 192, 110);
			helpPage1Screen.parent = helpMenu;
			helpPage3Screen = new MenuScreen(SCREEN_WIDTH, 33, fontHeight, 2, 192, 110);
			helpPage3Screen.parent = helpMenu;
			aboutScreen = new MenuScreen(SCREEN_WIDTH, 29, fontHeight, 2, 192, 110);
			aboutScreen.parent = mainMenu;
			resetScreen = new MenuScreen(SCREEN_WIDTH, 13, fontHeight, 2, 192, 110);
			resetScreen.parent = optionsMenu;
			noPlayerScreen = new MenuScreen(SCREEN_WIDTH, 105, fontHeight, 2, 192, 110);
			noPlayerScreen.parent = mainMenu;
			soundScreen = new MenuScreen(SCREEN_WIDTH, 121, fontHeight, 2, 192, 110);
			soundScreen.parent = mainMenu;
			continueScreen = new MenuScreen(SCREEN_WIDTH, 125, fontHeight, 2, 192, 110);
			continueScreen.parent = mainMenu;
			lockedHillScreens = new MenuScreen[4];

			// Lockable hills use text ids 127 to 130, one screen per hill 10 to 13.
			for (int i = 0; i < 4; i++)
			{
				lockedHillScreens[i] = new MenuScreen(SCREEN_WIDTH, 127 + i, fontHeight, 2, 192, 110);
				lockedHillScreens[i].parent = singleHillMenu;
			}

			rowHeight = skinImages.images[6].getHeight();
			rowWidth = skinImages.images[6].getWidth();
			// Subtraction binds tighter than the shift, so this centres the text in the row:
			// (rowHeight - fontHeight) / 2, e.g. (24 - 12) / 2 = 6.
			MenuItem.textY = rowHeight - fontHeight >> 1;
			playItem = new MenuItem(0, 2, rowHeight);
			optionsItem = new MenuItem(1, 2, rowHeight);
			helpItem = new MenuItem(2, 2, rowHeight);
			aboutItem = new MenuItem(3, 2, rowHeight);

			// The more-games item exists only when the canvas reports more-games content as
			// loaded, and the same check decides below whether it is added to the main menu.
			if (canvas.moreGamesLoaded)
				moreGamesItem = new MenuItem(142, 2, rowHeight);

			exitItem = new MenuItem(4, 2, rowHeight);
			helpPage2Item = new MenuItem(21, 2, rowHeight);
			helpPage1Item = new MenuItem(20, 2, rowHeight);
			helpPage3Item = new MenuItem(22, 2, rowHeight);
			singleHillItem = new MenuItem(5, 2, rowHeight);
			tournamentItem = new MenuItem(6, 2, rowHeight);
			recordsItem = new MenuItem(7, 2, rowHeight);
			playersItem = new MenuItem(8, 2, rowHeight);

			// A language entry is built, and added to the options menu, only when the font has
			// more than one page.
			if (BitmapFont.pageCount() > 1)
				languageItem = new MenuItem(116, 2, rowHeight);

			soundButton = new AnimatedMenuItem(9, 14, 2, 2, rowHeight);
			// The sound toggle starts at index 1, the same value the sound question sets when it
			// is answered with action 305.
			soundButton.index = 1;
			vibrationButton = new AnimatedMenuItem(10, 14, 2, 2, rowHeight);
			hintsButton = new AnimatedMenuItem(123, 14, 2, 2, rowHeight);
			resetItem = new MenuItem(12, 2, rowHeight);
			hillItems = new MenuItem[HILL_COUNT];

			for (int i = 0; i < HILL_COUNT; i++)
				hillItems[i] = new MenuItem(34 + i, 2, rowHeight);

			hillItem = new MenuItem(106, 2, rowHeight);
			startItem = new MenuItem(115, 2, rowHeight);
			lengthItem = new AnimatedMenuItem(111, 112, 3, 2, rowHeight);
			mainMenu.addItem(playItem);
			mainMenu.addItem(recordsItem);
			mainMenu.addItem(optionsItem);
			mainMenu.addItem(helpItem);
			mainMenu.addItem(aboutItem);

			canvas.loadAppProperties();

			if (canvas.moreGamesLoaded)
				mainMenu.addItem(moreGamesItem);

			mainMenu.addItem(exitItem);
			// The main menu is the root; back on it is handled in onKeyPress by moving to the last
			// item, not through parent.
			mainMenu.parent = null;
			playMenu.addItem(singleHillItem);
			playMenu.addItem(tournamentItem);
			playMenu.parent = mainMenu;
			// playersItem and startItem are shared by the single-hill and tournament menus, so
			// their handlers check currentPanel to tell which menu is active.
			singleHillMenu.addItem(playersItem);
			singleHillMenu.addItem(hillItem);
			singleHillMenu.addItem(startItem);
			singleHillMenu.parent = playMenu;
			tournamentMenu.addItem(playersItem);
			tournamentMenu.addItem(lengthItem);
			tournamentMenu.addItem(startItem);
			tournamentMenu.parent = playMenu;

			for (int i = 0; i < HILL_COUNT; i++)
				hillsMenu.addItem(hillItems[i]);

			hillsMenu.parent = singleHillMenu;
			optionsMenu.addItem(soundButton);
			optionsMenu.addItem(vibrationButton);
			optionsMenu.addItem(hintsButton);

			if (BitmapFont.pageCount() > 1)
				optionsMenu.addItem(languageItem);

			// Language selection is reset here, and the chosen index starts at page 0.
			choosingLanguage = false;
			languageIndex = 0;
			optionsMenu.addItem(resetItem);
			optionsMenu.parent = mainMenu;
			helpMenu.addItem(helpPage1Item);
			helpMenu.addItem(helpPage2Item);
			helpMenu.addItem(helpPage3Item);
			helpMenu.parent = mainMenu;
			// The first view is the sound question. slideTimer 150 starts its panel opening from
			// zero height.
			currentPanel = soundScreen;
			currentPanel.refresh();
			slideTimer = 150;
			playerActive = new boolean[50];
			playerSuits = new int[50];
			playerNames = new String[50];

			// All 50 players start inactive, with default names taken from texts 52 to 101; only
			// player 0 is then switched on.
			for (int i = 0; i < 50; i++)
			{
				playerActive[i] = false;
				playerNames[i] = BitmapFont.texts[52 + i][0];
			}

			playerSuits[3] = 0;
			playerActive[0] = true;
			editingPlayers = false;
			editingPlayer = false;
			// Nine slots, enough for eight letters plus the cursor.
			nameChars = new char[9];
			scoreTable = new String[HILL_COUNT][][];

			// Every hill gets five places, each with the placeholder name from text 102 and an
			// empty score, which marks the place as free.
			for (int i = 0; i < HILL_COUNT; i++)
			{
				scoreTable[i] = new String[5][];

				for (int j = 0; j < 5; j++)
				{
					scoreTable[i][j] = new String[2];
					scoreTable[i][j][0] = BitmapFont.texts[102][0];
					scoreTable[i][j][1] = "";
				}
			}

			// Hills 10 to 13 start unfixed. The start item sends such a hill to its locked screen
			// instead of starting play.
			for (int i = 0; i < 4; i++)
			{
				hillUnlocked[i] = false;
				hillItems[i + 10].fixed = false;
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Sets panelHeight from the current panel's line count as lines * fontHeight + 2 px between
	 * lines. A plain Menu leaves the value unchanged; the sending screen always gets a single
	 * line.
	 */
	public static void updatePanelHeight()
	{
		int height = fontHeight;

		if (currentPanel == sendingScreen)
		{
			panelHeight = height;
			return;
		}

		// Question screens use their full line count; e.g. three 12 px lines give 36 + 4 = 40.
		if (currentPanel == exitScreen || currentPanel == soundScreen || currentPanel == sendScreen || currentPanel == resetScreen || currentPanel == continueScreen)
		{
			int rows;
			height *= rows = ((MenuScreen)currentPanel).lineCount();
			height += 2 * (rows - 1);
			panelHeight = height;
			return;
		}

		// A plain Menu draws its own rows and needs no panel box.
		if (!(currentPanel instanceof MenuScreen))
			return;

		// longer lists are measured as 12 rows
		int rows;

		// With 12 px lines, a list of 12 or more lines is measured as 12 * 12 + 22 = 166.
		if ((rows = ((MenuScreen)currentPanel).lineCount()) < 12)
		{
			height *= rows;
			height += 2 * (rows - 1);
		}
		else
		{
			height = fontHeight * 12;
			height += 2 * 11;
		}

		panelHeight = height;
	}

	/**
	 * Handles one key action in priority order: blocking states first, then more-games navigation,
	 * then the animation restart for the coming panel change, then the active mode handler, then
	 * question screens, and finally items of the current Menu. Each branch returns once it has
	 * handled the key.
	 */
	public final void onKeyPress(int action, int key)
	{
		// While a failed language load is shown, action 305 is swallowed so that the language list
		// cannot be left.
		if (choosingLanguage && action == 305 && GameCanvas.loadFailed)
			return;

		if (transitioning)
			return;

		// During an upload every key is ignored until update swaps in the result screen.
		if (currentPanel == sendingScreen)
			return;

		if (action == 302 || action == 301)
		{
			if (GameCanvas.moreGamesState == 1)
			{
				// Steps back through the more-games entries with wraparound; e.g. index 0 with 3
				// entries becomes 2.
				canvas.moreGamesIndex = (canvas.moreGamesIndex > 0 ? canvas.moreGamesIndex : canvas.moreGamesCount) - 1;
				return;
			}
			else if (GameCanvas.moreGamesState == 3)
			{
				// Scrolls the text by one line while its height plus scrollAmount still exceeds
				// the 110 px view; e.g. 12 lines of 12 px (166 px) stop at scrollAmount -56.
				if (textLineCount * fontHeight + (textLineCount - 1) * 2 + scrollAmount > 110)
					scrollAmount -= fontHeight + 2;

				return;
			}
		}

		if (action == 303 || action == 300)
		{
			if (GameCanvas.moreGamesState == 1)
			{
				// Steps forward with wraparound; e.g. the last index goes back to 0.
				canvas.moreGamesIndex = canvas.moreGamesIndex < canvas.moreGamesCount - 1 ? canvas.moreGamesIndex + 1 : 0;
				return;
			}
			else if (GameCanvas.moreGamesState == 3)
			{
				if (scrollAmount < 0)
					scrollAmount += fontHeight + 2;

				return;
			}
		}

		if (action == 305)
		{
			// In state 2, action 305 shuts the program down instead of returning to a menu.
			if (GameCanvas.moreGamesState == 2)
			{
				canvas.shutdown();
			}
			else if (GameCanvas.moreGamesState == 1 || GameCanvas.moreGamesState == 3)
			{
				// From the text view (state 3), the game list comes back in state 1, or in state 2
				// if it was entered from there; from the list (state 1), more-games mode ends.
				currentPanel = mainMenu;

				if (GameCanvas.moreGamesState == 3)
				{
					GameCanvas.moreGamesState = 1;

					if (resumeAllowed)
						GameCanvas.moreGamesState = 2;
				}
				else
				{
					GameCanvas.moreGamesState = 0;
					resetScrollOffsets();
				}

				currentPanel.refresh();
				slideTimer = 150;
				return;
			}
		}

		if (action == 299 || action == 304)
		{
			if (GameCanvas.moreGamesState == 1 || GameCanvas.moreGamesState == 2)
			{
				// An entry with a link stores it for the canvas and shuts down; an entry without
				// one opens the text view instead.
				if (canvas.wapProperties[canvas.moreGamesIndex] != null)
				{
					GameCanvas.linkPending = true;
					GameCanvas.linkUrl = canvas.wapProperties[canvas.moreGamesIndex];
					canvas.shutdown();
					return;
				}

				if (GameCanvas.moreGamesState == 2)
					resumeAllowed = true;

				GameCanvas.moreGamesState = 3;
				slideTimer = 150;
				return;
			}

			// Confirming in the text view goes back to the game list, again in state 2 if the text
			// view was entered from state 2.
			if (GameCanvas.moreGamesState == 3)
			{
				GameCanvas.moreGamesState = 1;

				if (resumeAllowed)
					GameCanvas.moreGamesState = 2;

				slideTimer = 150;
				return;
			}
		}

		// Restarts the panel animation before the key is dispatched, so the next panel opens
		// fresh. Animated items and the hill selector change in place, so only a back action
		// restarts the animation for them.
		if ((action == 304 || action == 299 || action == 305) && (!editingPlayer || action == 305) && !typingName && (currentPanel != mainMenu || action != 305))
		{
			if (currentPanel instanceof MenuScreen)
			{
				slideTimer = 150;
				resetScrollOffsets();
			}
			else
			{
				MenuItem current;

				if ((!((current = currentPanel.getCurrent()) instanceof AnimatedMenuItem) || action == 305) && (current != hillItem || action != 304 && action != 299))
				{
					slideTimer = 150;

					// These items open text screens; only transitioning is set here, leaving
					// rowOffsets as they are.
					if (current == moreGamesItem || current == aboutItem || current == helpPage1Item || current == helpPage3Item || current == helpPage2Item || current == exitItem)
						transitioning = true;
					else
						resetScrollOffsets();
				}
			}
		}

		// The first mode flag that is set takes the key, in this order: records, typing, player
		// list, language, player editor.
		if (showingRecords)
		{
			handleRecordsKey(action);
			return;
		}

		if (typingName)
		{
			handleNameKey(action, key);
			return;
		}

		if (editingPlayers)
		{
			handlePlayersKey(action);
			return;
		}

		if (choosingLanguage)
		{
			handleLanguageKey(action);
			return;
		}

		if (editingPlayer)
		{
			handlePlayerKey(action);
			return;
		}

		if (currentPanel == exitScreen)
		{
			if (action == 304 || action == 299)
			{
				if (currentPanel == exitScreen)
				{
					// With more-games content loaded, exit first shows that content in state 2
					// with a random entry, and only a later action shuts down.
					if (canvas.moreGamesLoaded)
					{
						GameCanvas.moreGamesState = 2;
						canvas.moreGamesIndex = FoofaMidlet.getRandom(0, 2);
						currentPanel = mainMenu;
						currentPanel.refresh();
						return;
					}

					canvas.shutdown();
				}

				return;
			}

			// Action 305 falls through to the generic back handling below, which returns to the
			// exit screen's parent.
			if (action != 305)
				return;
		}
		else if (currentPanel == sendScreen)
		{
			// a hill with no record sends nothing
			if ((action == 304 || action == 299) && scoreTable[selectedHill][0][1].length() > 0)
			{
				// The view switches before the thread starts, so the sending screen and its key
				// block are in place before setResult can arrive.
				currentPanel = sendingScreen;
				currentPanel.refresh();
				sendRecord();
				return;
			}

			// Without a record, or on action 305, the hill list returns.
			if (action == 305 || action == 304 || action == 299)
			{
				currentPanel = currentPanel.parent;
				currentPanel.refresh();
				resetScrollOffsets();
			}

			return;
		}
		else if (currentPanel == continueScreen)
		{
			if (action == 304 || action == 299)
			{
				// Continuing marks the tournament as running and resumes it through
				// startRound(true).
				tournamentState = 1;
				transitioning = false;
				startRound(true);
				FoofaMidlet.stopSound();
				return;
			}

			if (action == 305)
			{
				currentPanel = tournamentMenu;
				// Back from the continue question lands on the start item, the third entry of the
				// tournament menu.
				currentPanel.setSelected(2);
				currentPanel.tick = 0;
				currentPanel.refresh();
				resetScrollOffsets();
			}

			return;
		}
		else if (currentPanel == soundScreen)
		{
			if (action == 304 || action == 299)
			{
				// Confirming plays sound 0 and sets the toggle to index 0; action 305 leaves it at
				// 1. Any key on this screen saves the game.
				FoofaMidlet.playSound(0);
				soundButton.index = 0;
				currentPanel = currentPanel.parent;
				currentPanel.refresh();
			}
			else if (action == 305)
			{
				soundButton.index = 1;
				currentPanel = currentPanel.parent;
				currentPanel.refresh();
				resetScrollOffsets();
			}

			GameCanvas.saveGame();
			return;
		}
		else if (currentPanel == resetScreen)
		{
			if (action == 304 || action == 299)
			{
				// Confirming wipes every hill's records before returning to the options menu.
				resetRecords();
				currentPanel = currentPanel.parent;
				currentPanel.refresh();
				return;
			}

			if (action == 305)
			{
				currentPanel = currentPanel.parent;
				currentPanel.refresh();
				resetScrollOffsets();
			}

			return;
		}
		else if (currentPanel instanceof MenuScreen)
		{
			// Other message screens, such as help and about, handle their own keys.
			currentPanel.handleKey(action);
			return;
		}

		if (action == 305)
		{
			// Leaving the records hill list always returns to the main menu rather than to
			// hillsMenu's parent.
			if (choosingRecordsHill)
			{
				currentPanel = mainMenu;
				choosingRecordsHill = false;
				currentPanel.refresh();
				resetScrollOffsets();
			}
			else if (currentPanel != mainMenu)
			{
				// Options are saved when the options menu is left.
				if (currentPanel == optionsMenu)
					GameCanvas.saveGame();

				currentPanel = currentPanel.parent;
				choosingRecordsHill = false;
				currentPanel.refresh();
				resetScrollOffsets();
				return;
			}
			else
			{
				// Back on the main menu selects the last item and starts the scroll-back that
				// update drives.
				currentPanel.setSelected(currentPanel.items.size() - 1);
				scrollingBack = true;
			}
		}

		MenuItem item;

		if ((item = currentPanel.getCurrent()) == hillItem)
		{
			if (action == 302)
			{
				// The hill selector clamps at 0 and 13 without wrapping; a confirm action also
				// moves it forward.
				selectedHill--;
			}
			else if (action == 303 || action == 299 || action == 304)
			{
				selectedHill++;
			}

			if (selectedHill < 0)
			{
				selectedHill = 0;
			}
			else if (selectedHill >= HILL_COUNT)
			{
				selectedHill = HILL_COUNT - 1;
			}
		}

		if ((action == 304 || action == 299 || action == 302 || action == 303) && item instanceof AnimatedMenuItem)
		{
			// The index is read before nextFrame at the end of this method advances it, so the
			// sound starts or stops according to the value being left.
			if (item == soundButton)
			{
				if (soundButton.index == 1)
					FoofaMidlet.playSound(0);
				else
					FoofaMidlet.stopSound();
			}
		}

		// Only actions 299 and 304 activate items; everything else goes to the menu's own
		// navigation.
		if (action != 299 && action != 304)
		{
			currentPanel.handleKey(action);
			return;
		}

		if (currentPanel == hillsMenu && choosingRecordsHill)
		{
			// Shows the records of the highlighted hill, scrolled to the top, with lastPanelHeight
			// 0 so drawPanel rechooses its step.
			showingRecords = true;
			lastPanelHeight = 0;
			scrollOffset = 0;
			selectedHill = currentPanel.selected;
			return;
		}

		if (item == playItem)
		{
			currentPanel = playMenu;
			// Opening a submenu selects its first entry, rewinds its tick and refreshes it.
			currentPanel.setSelected(0);
			currentPanel.tick = 0;
			currentPanel.refresh();
			resetScrollOffsets();
			return;
		}

		if (item == singleHillItem)
		{
			resetScrollOffsets();
			currentPanel = singleHillMenu;
			// Both play setups open with the start item, their third entry, selected.
			currentPanel.setSelected(2);
			currentPanel.tick = 0;
			currentPanel.refresh();
			return;
		}

		if (item == tournamentItem)
		{
			if (tournamentState > 0)
			{
				currentPanel = continueScreen;
				currentPanel.refresh();
				return;
			}

			resetScrollOffsets();
			currentPanel = tournamentMenu;
			currentPanel.setSelected(2);
			currentPanel.tick = 0;
			currentPanel.refresh();
			return;
		}

		if (item == recordsItem)
		{
			currentPanel = hillsMenu;
			choosingRecordsHill = true;
			currentPanel.setSelected(0);
			currentPanel.tick = 0;
			currentPanel.refresh();
			return;
		}

		if (item == resetItem)
		{
			currentPanel = resetScreen;
			currentPanel.setSelected(0);
			currentPanel.tick = 0;
			currentPanel.refresh();
			return;
		}

		if (item == optionsItem)
		{
			currentPanel = optionsMenu;
			currentPanel.setSelected(0);
			currentPanel.tick = 0;
			currentPanel.refresh();
			return;
		}

		if (item == helpItem)
		{
			currentPanel = helpMenu;
			currentPanel.setSelected(0);
			currentPanel.tick = 0;
			currentPanel.refresh();
			return;
		}

		if (item == helpPage2Item)
		{
			currentPanel = helpPage2Screen;
			currentPanel.setSelected(0);
			currentPanel.tick = 0;
			currentPanel.refresh();
			return;
		}

		if (item == helpPage1Item)
		{
			currentPanel = helpPage1Screen;
			currentPanel.setSelected(0);
			currentPanel.tick = 0;
			currentPanel.refresh();
			return;
		}

		if (item == helpPage3Item)
		{
			currentPanel = helpPage3Screen;
			currentPanel.setSelected(0);
			currentPanel.tick = 0;
			currentPanel.refresh();
			return;
		}

		if (item == aboutItem)
		{
			currentPanel = aboutScreen;
			currentPanel.setSelected(0);
			currentPanel.tick = 0;
			currentPanel.refresh();
			return;
		}

		if (item == exitItem)
		{
			currentPanel = exitScreen;
			currentPanel.setSelected(0);
			currentPanel.tick = 0;
			currentPanel.refresh();
			return;
		}

		if (item == playersItem)
		{
			editingPlayers = true;
			// The player list starts at player 0 without a layout shift.
			updatePanelHeight();
			menuShift = 0;
			playerIndex = 0;
			return;
		}

		if (item == moreGamesItem)
		{
			// Enters more-games state 1 with the text view scrolled to the top.
			GameCanvas.moreGamesState = 1;
			scrollAmount = 0;
			return;
		}

		if (item == languageItem)
		{
			// The current language is kept so that action 305 in the list can restore it.
			previousLanguageIndex = languageIndex;
			choosingLanguage = true;
			GameCanvas.loadFailed = false;
			resetScrollOffsets();
			return;
		}

		if (item == startItem)
		{
			// Only hills whose item is unfixed, 10 to 13 after construction, are locked; e.g. hill
			// 12 opens lockedHillScreens[2].
			if (currentPanel == singleHillMenu && !hillItems[selectedHill].fixed)
			{
				currentPanel = lockedHillScreens[selectedHill - 10];
				currentPanel.tick = 0;
				currentPanel.refresh();
				return;
			}

			// Before play begins, the menu sound stops and settings are saved.
			transitioning = false;
			FoofaMidlet.stopSound();
			GameCanvas.saveGame();

			if (currentPanel == tournamentMenu)
			{
				tournamentState = 1;
				startRound(false);
				FoofaMidlet.stopSound();
				return;
			}

			// Single-hill play starts and the canvas switches to the game screen.
			canvas.game.startSingleHill(true, false);
			canvas.setScreen(canvas.game);
			return;
		}

		if (item instanceof AnimatedMenuItem)
		{
			((AnimatedMenuItem)item).nextFrame();
			return;
		}
	}

	/**
	 * Switches the canvas to the game. A new tournament clears the pending recap and starts at
	 * hill 0; a continued one sets continuingTournament and resumes the round.
	 */
	private static void startRound(boolean continuing)
	{
		transitioning = false;
		canvas.setScreen(canvas.game);

		if (!continuing)
		{
			SkiJumpScreen.pendingRecap = false;
			selectedHill = 0;
			canvas.game.startTournamentHill(true, false);
		}
		else
		{
			SkiJumpScreen.continuingTournament = true;
			SkiJumpScreen.beginRound();
		}
	}

	/**
	 * Sets all 14 * 5 places back to the placeholder name with an empty score.
	 */
	public static void resetRecords()
	{
		for (int i = 0; i < HILL_COUNT; i++)
		{
			for (int j = 0; j < 5; j++)
			{
				scoreTable[i][j][0] = BitmapFont.texts[102][0];
				scoreTable[i][j][1] = "";
			}
		}
	}

	/**
	 * Rewrites the placeholder name only where the score is empty, so after a language change free
	 * places show the new language's text while real records keep their names.
	 */
	public static void clearEmptyRecords()
	{
		for (int i = 0; i < HILL_COUNT; i++)
		{
			for (int j = 0; j < 5; j++)
			{
				if (scoreTable[i][j][1].compareTo("") == 0)
				{
					scoreTable[i][j][0] = BitmapFont.texts[102][0];
					scoreTable[i][j][1] = "";
				}
			}
		}
	}

	/**
	 * Uploads the top record of selectedHill on a new thread; ServerRequestThread gets the canvas
	 * and is expected to report back through setResult.
	 */
	private void sendRecord()
	{
		String name = scoreTable[selectedHill][0][0];
		String[] parts = BitmapFont.splitChar(scoreTable[selectedHill][0][1], ' ');
		// The score's second space-separated token is tenths; e.g. 1235 becomes the path segment
		// 123.5.
		int score = Integer.parseInt(parts[1]);
		recordSender = new ServerRequestThread(canvas, "MAXX/R/" + name + "/" + "SkiJumping2008_" + selectedHill + "/" + score / 10 + "." + score % 10);
		senderThread = new Thread(recordSender);
		senderThread.start();
	}

	/**
	 * Called from the sender thread. resultText is written before the volatile flag, so update
	 * sees the text once it sees the flag.
	 */
	public final synchronized void setResult(String result)
	{
		resultText = result;
		resultPending = true;
	}

	/**
	 * Keys while records are shown. Confirm moves on to the send question; hill changes wrap
	 * around and reset the scroll; scrolling moves by one line within fixed limits.
	 */
	private static void handleRecordsKey(int action)
	{
		if (action == 304 || action == 299)
		{
			showingRecords = false;
			scrollOffset = 0;
			currentPanel = sendScreen;
			currentPanel.refresh();
			return;
		}
		else if (action == 305)
		{
			// Only the records view closes. currentPanel stays hillsMenu with choosingRecordsHill
			// still set, so another hill can be picked.
			showingRecords = false;
			currentPanel.refresh();
			return;
		}
		else if (action == 302)
		{
			// Unlike the play selector, this one wraps; e.g. hill 0 goes to 13.
			selectedHill--;

			if (selectedHill < 0)
				selectedHill = HILL_COUNT - 1;

			scrollOffset = 0;
			return;
		}
		else if (action == 303)
		{
			selectedHill++;

			if (selectedHill >= HILL_COUNT)
				selectedHill = 0;

			scrollOffset = 0;
			return;
		}
		else if (action == 301)
		{
			// moreBelow comes from the previous paint. The scroll stops at five lines plus 8 px;
			// e.g. with 12 px lines, at -68.
			if (!moreBelow)
				return;

			scrollOffset -= fontHeight + 2;

			if (scrollOffset >= -(fontHeight * 5 + 8))
				return;

			scrollOffset = -(fontHeight * 5 + 8);
			return;
		}
		else if (action == 300)
		{
			if (!moreAbove)
				return;

			scrollOffset += fontHeight + 2;

			if (scrollOffset <= 0)
				return;

			scrollOffset = 0;
			return;
		}
	}

	/**
	 * Multi-tap name entry. Digit keys cycle letters into the slot at textLength, action 304 saves
	 * the name, and 305 or 306 deletes a letter, or cancels when nothing has been typed.
	 */
	private void handleNameKey(int action, int key)
	{
		if (action == 304)
		{
			// True when any letter is committed or pending.
			if (textLength + (keyGroup + 1) > 0)
			{
				editingPlayer = true;
				typingName = false;
				updatePanelHeight();
				// Counts committed letters plus a pending one, never more than 8. E.g. "ABC" with
				// D pending gives 4; eight committed letters give 8 - 1 + 1 = 8, leaving out the
				// cursor slot.
				int length = textLength + ((keyGroup != -1 ? 1 : 0) - (textLength == 8 ? 1 : 0));

				if (keyGroup == -1 && textLength == 8)
				{
					length++;
				}

				playerNames[playerIndex] = new String(nameChars, 0, length);
			}

			return;
		}
		else if (action == 305 || action == 306)
		{
			if (textLength + (keyGroup + 1) > 0)
			{
				// With nothing pending, the last committed letter is removed; a pending letter is
				// only dropped, without reducing the count.
				if (keyTimeout == 0)
				{
					textLength--;
				}

				// Also clears the slot after the end, which may hold the cursor; slot 8 has no
				// following slot.
				if (textLength + 1 < nameChars.length)
				{
					nameChars[textLength + 1] = ' ';
				}

				nameChars[textLength] = ' ';
				keyTimeout = 0;
				charIndex = 0;
				keyGroup = -1;
				// Rebuilding from all nine slots keeps the displayed name in step with the buffer,
				// trailing spaces included.
				playerNames[playerIndex] = new String(nameChars);
			}
			else
			{
				// Cancelling on an empty buffer restores the name held before typing.
				editingPlayer = true;
				typingName = false;
				updatePanelHeight();
				playerNames[playerIndex] = originalName;
			}

			return;
		}
		else if (key == Canvas.KEY_NUM2 || key == Canvas.KEY_NUM3 || key == Canvas.KEY_NUM4 || key == Canvas.KEY_NUM5 || key == Canvas.KEY_NUM6 || key == Canvas.KEY_NUM7 || key == Canvas.KEY_NUM8 || key == Canvas.KEY_NUM9)
		{
			// A different key commits the pending letter of the previous key first; e.g. 2 then 3
			// gives "AD" with D pending. The same key after update's timeout also counts as new,
			// because keyGroup was reset to -1.
			if (keyGroup != key - Canvas.KEY_NUM2)
			{
				if (keyTimeout > 0 && textLength < 8)
				{
					textLength++;
				}

				keyTimeout = 10;
				charIndex = 0;
				keyGroup = key - Canvas.KEY_NUM2;
			}
			else
			{
				// The same key cycles its letters with wraparound; e.g. key 7 pressed five times
				// shows P again.
				charIndex++;

				if (charIndex >= keyLetters[keyGroup].length())
				{
					charIndex = 0;
				}

				keyTimeout = 10;
			}

			// At eight letters nothing more is written, so the buffer never exceeds eight letters.
			if (textLength < 8)
				nameChars[textLength] = keyLetters[keyGroup].charAt(charIndex);

			playerNames[playerIndex] = new String(nameChars);
			return;
		}
		else
		{
			return;
		}
	}

	/**
	 * Keys in the player list: move within players 0 to 7, toggle the highlighted player, open the
	 * editor, or leave after checking that someone is active.
	 */
	private void handlePlayersKey(int action)
	{
		int found;

		if (action == 300)
		{
			if (playerIndex > 0)
			{
				playerIndex--;
				return;
			}

			playerIndex = 0;
			return;
		}
		else if (action == 301)
		{
			if (playerIndex < 7)
			{
				playerIndex++;
				return;
			}

			playerIndex = 7;
			return;
		}
		else if (action == 305)
		{
			// Scans all 50 players, including those the list cannot reach.
			found = 0;

			for (int i = 0; i < 50; i++)
			{
				if (playerActive[i])
					found = 1;
			}

			if (found != 0)
			{
				editingPlayers = false;
			}
			else
			{
				// With nobody active, player 0 is switched on and a notice is shown whose back
				// action returns to the play menu that was open.
				if (currentPanel == singleHillMenu)
				{
					noPlayerScreen.parent = singleHillMenu;
				}
				else
				{
					noPlayerScreen.parent = tournamentMenu;
				}

				playerActive[0] = true;
				editingPlayers = false;
				currentPanel = noPlayerScreen;
				currentPanel.refresh();
			}

			currentPanel.refresh();
			GameCanvas.saveGame();
			return;
		}
		else if (action == 304 || action == 299)
		{
			// The arrows are cleared because paint sets them again for the editor view; the
			// preview jumper is dressed in this player's suit.
			moreBelow = false;
			moreAbove = false;
			editingPlayer = true;
			canvas.game.dressJumper(playerSuits[playerIndex]);
			resetScrollOffsets();
			playerField = 0;
			editingPlayers = false;
			return;
		}
		else
		{
			if (action == 302 || action == 303)
			{
				playerActive[playerIndex] = !playerActive[playerIndex];
			}

			return;
		}
	}

	/**
	 * Keys in the single-player editor: fields 0 to 2 wrap on up and down; confirm or left/right
	 * acts on the selected field.
	 */
	private void handlePlayerKey(int action)
	{
		if (action == 300)
		{
			if (playerField > 0)
			{
				playerField--;
				return;
			}

			playerField = 2;
			return;
		}
		else if (action == 301)
		{
			if (playerField < 2)
			{
				playerField++;
				return;
			}

			playerField = 0;
			return;
		}
		else if (action == 305)
		{
			editingPlayer = false;
			editingPlayers = true;
			return;
		}
		else if (action == 304 || action == 299)
		{
			if (playerField == 0)
			{
				editingPlayer = false;
				typingName = true;

				// Prepares the typing buffer: all nine slots blank, the current name copied in,
				// and the cursor placed right after it. This needs a name of at most eight
				// characters.
				for (int i = 0; i <= 8; i++)
				{
					nameChars[i] = ' ';
				}

				for (int i = 0; i < playerNames[playerIndex].length(); i++)
				{
					nameChars[i] = playerNames[playerIndex].charAt(i);
				}

				nameChars[playerNames[playerIndex].length()] = '_';
				textLength = playerNames[playerIndex].length();
				keyGroup = -1;
				charIndex = 0;
				originalName = playerNames[playerIndex];
				// The stored name now shows the buffer with its cursor, while originalName keeps
				// the text to restore on cancel.
				playerNames[playerIndex] = new String(nameChars);
				keyTimeout = 0;
			}
			else if (playerField == 1)
			{
				// Suits cycle 0 to 5; e.g. 5 goes to 0. The jumper is redressed at once.
				playerSuits[playerIndex]++;

				if (playerSuits[playerIndex] >= 6)
				{
					playerSuits[playerIndex] = 0;
				}

				canvas.game.dressJumper(playerSuits[playerIndex]);
			}
			else if (playerField == 2)
			{
				playerActive[playerIndex] = !playerActive[playerIndex];
			}

			return;
		}
		else if (action == 302 || action == 303)
		{
			if (playerField == 1)
			{
				// Left and right move the suit both ways with wraparound; e.g. 0 with action 302
				// gives 5.
				playerSuits[playerIndex] += action == 302 ? -1 : 1;

				if (playerSuits[playerIndex] >= 6)
				{
					playerSuits[playerIndex] = 0;
				}
				else if (playerSuits[playerIndex] < 0)
				{
					playerSuits[playerIndex] = 5;
				}

				canvas.game.dressJumper(playerSuits[playerIndex]);
			}

			if (playerField == 2)
			{
				playerActive[playerIndex] = !playerActive[playerIndex];
			}

			return;
		}
		else
		{
			return;
		}
	}

	/**
	 * Keys in the language list. The index is clamped to the font pages; confirm loads the chosen
	 * page, and action 305 restores the previous index unless a load has failed.
	 */
	private void handleLanguageKey(int action)
	{
		int count = BitmapFont.pageCount();

		if (action == 300)
		{
			if (languageIndex > 0)
			{
				languageIndex--;
				return;
			}

			languageIndex = 0;
			return;
		}
		else if (action == 301)
		{
			if (languageIndex < count - 1)
			{
				languageIndex++;
				return;
			}

			languageIndex = count - 1;
			return;
		}
		else if (action == 305)
		{
			if (GameCanvas.loadFailed)
			{
				return;
			}

			languageIndex = previousLanguageIndex;
			choosingLanguage = false;
			currentPanel.refresh();
			return;
		}
		else if (action == 304 || action == 299)
		{
			// The page is loaded first so that clearEmptyRecords and the panel size use the new
			// language's texts.
			BitmapFont.loadPage(GameCanvas.midlet, languageIndex);
			clearEmptyRecords();
			choosingLanguage = false;
			GameCanvas.loadFailed = false;
			updatePanelHeight();
			currentPanel.refresh();
			GameCanvas.saveGame();
			return;
		}
	}

	/**
	 * Per-tick update. It advances image reloading, the main menu scroll-back, the multi-tap timer
	 * and cursor, the sending dots and any arrived upload result, then the current panel's
	 * animation.
	 */
	public final void update()
	{
		// Post-increment: steps run 0, 1, 2 and so on, one per tick, until step 13 clears the
		// flag.
		if (reloadingImages)
			runReloadStep(reloadStep++);

		// Moves the menu back one item height per tick while the current item's counter is -1;
		// bounceOffset -100 marks that motion and is reset to 0 once it ends.
		if (scrollingBack && currentPanel.getCurrent().counter == -1)
		{
			bounceOffset = -100;
			currentPanel.tick -= currentPanel.getCurrent().height;
			currentPanel.refresh();
		}
		else
		{
			scrollingBack = false;
			if (bounceOffset < -50)
				bounceOffset = 0;
		}

		if (typingName)
		{
			// When the 10-tick timer runs out, the pending letter is committed (at most 8) and the
			// key state cleared.
			if (keyTimeout > 0 && --keyTimeout == 0)
			{
				if (textLength < 8)
					textLength++;

				keyGroup = -1;
				charIndex = 0;
			}

			// blinking cursor
			if (keyGroup == -1)
			{
				// With no letter pending, the cursor slot toggles between underscore and space
				// every fourth tick.
				if (cursorTicks++ % 4 == 0)
				{
					if (textLength <= 8)
					{
						nameChars[textLength] = nameChars[textLength] == '_' ? ' ' : '_';
					}
				}
			}

			playerNames[playerIndex] = new String(nameChars);
		}

		if (currentPanel == sendingScreen)
		{
			// Produces "", ".", "..", "...", "...." and then starts over.
			sendingDots += ".";

			if (sendingDots.compareTo(".....") == 0)
				sendingDots = "";
		}

		if (resultPending)
		{
			slideTimer = 150;
			// Only an exact match of this reply selects sentScreen; any other reply opens
			// sendFailedScreen.
			currentPanel = resultText.compareTo("INF/Wynik zostal wprowadzony.") == 0 ? sentScreen : sendFailedScreen;
			currentPanel.refresh();
			resultPending = false;
		}

		currentPanel.advanceAnimation();
	}

	/**
	 * Key releases reach only message screens.
	 */
	public final void onKeyRelease(int action)
	{
		if (currentPanel instanceof MenuScreen)
			currentPanel.onKeyRelease(action);
	}

	/**
	 * Places every visible row left of the screen, each 25 px further than the one before, and
	 * sets transitioning. E.g. with 200 px rows, row 0 needs 8 frames of +25 to arrive and row 3
	 * needs 11.
	 */
	public static void resetScrollOffsets()
	{
		for (int i = 0; i < visibleRows; i++)
			rowOffsets[i] = -rowWidth - i * 25;

		transitioning = true;
	}

	// 0: inside the visible bar, 1: above it, -1: below it
	private static int hitTestRow(int y)
	{
		// Returns 3 for any case not covered: with the in-game menu open, outside its band, and
		// also when the checks below all fail. The in-game band is centred on y 149.
		if (SkiJumpScreen.menuOpen)
		{
			if (149 - SkiJumpScreen.menuHalfHeight + 4 < y && 149 + SkiJumpScreen.menuHalfHeight - 15 > y)
				return 0;
		}
		else
		{
			// The visible band runs from the panel centre minus slideOffset down to the centre
			// plus slideOffset, less 3 px and the bottom cap's height.
			if (menuTop + (panelHeight >> 1) - slideOffset < y && menuTop + (panelHeight >> 1) + slideOffset - 3 - skinImages.images[11].getHeight() > y)
				return 0;

			if (menuTop + (panelHeight >> 1) - slideOffset >= y)
				return 1;

			if (menuTop + (panelHeight >> 1) + slideOffset - 3 - skinImages.images[11].getHeight() <= y)
				return -1;
		}

		return 3;
	}

	/**
	 * Draws the white panel box, its side lines and its top and bottom caps, opened to slideOffset
	 * around the centre of height, and advances the opening animation by one frame.
	 */
	private void drawPanel(Graphics g, int height)
	{
		// Plain Menus skip the box; only message screens, the more-games views and the records
		// view get one.
		if (!(currentPanel instanceof MenuScreen) && GameCanvas.moreGamesState != 1 && GameCanvas.moreGamesState != 2 && GameCanvas.moreGamesState != 3 && !showingRecords)
			return;

		if (height != lastPanelHeight)
		{
			transitioning = true;
			// E.g. a 40 px panel steps by 7, so the offset goes 0, 7, 14, 21 and then caps at 23
			// on the fifth frame.
			slideStep = height <= 10 ? 2 : height <= 20 ? 4 : height <= 30 ? 5 : height <= 40 ? 7 : 8;
			lastPanelHeight = height;
		}

		// slideTimer starts at 150, so the offset grows from 0 until it reaches half the height
		// plus 3, where the animation ends.
		slideOffset = 150 - slideTimer;

		if (slideOffset >= 3 + (height / 2))
		{
			slideOffset = 3 + (height / 2);
			transitioning = false;
		}

		int center = menuTop + (height >> 1);
		int width = panelWidth;
		int left = 120 - width / 2;
		int top = center - slideOffset;
		// An odd height gets one extra pixel at the bottom so the box covers the full height.
		int bottom = center + slideOffset + ((height & 1) == 0 ? 0 : 1);
		g.setColor(16777215);
		g.fillRect(left + 1, top, width - 2, bottom - top);
		g.setColor(0);
		g.drawLine(left + 1, top, left + 1, bottom);
		g.drawLine(left + width - 2, top, left + width - 2, bottom);
		// The top cap sits just above the box and the bottom cap just below it; both are
		// left-aligned with the box, which is centred on x 120.
		g.drawImage(skinImages.images[10], 120 - width / 2, center - slideOffset - skinImages.images[10].getHeight(), 0);
		g.drawImage(skinImages.images[11], 120 - width / 2, center + slideOffset + ((height & 1) == 0 ? 0 : 1), 0);

		// The timer may go below zero; the offset cap above keeps the box size valid.
		if (slideTimer > 0)
		{
			slideTimer -= slideStep;
		}
		else
		{
			transitioning = false;
		}
	}

	/**
	 * Computes menuTop. Message screens and records are centred between the title and the footer
	 * using panelHeight; other views are centred on the screen with one row height as the half
	 * size, and the player views add menuShift.
	 */
	private static void updateLayout()
	{
		int top;
		int center;
		int half;

		if ((currentPanel instanceof MenuScreen || showingRecords) && !choosingLanguage)
		{
			// E.g. a 30 px title, a 20 px footer and a 40 px panel give a centre of 30 + 124 = 154
			// and a top of 134.
			center = titleHeight + (SCREEN_HEIGHT - titleHeight - footerHeight) / 2;
			half = panelHeight / 2;
		}
		else
		{
			center = SCREEN_HEIGHT / 2;
			half = skinImages.images[6].getHeight();
		}

		top = center - half;

		if (editingPlayers || editingPlayer)
		{
			top += menuShift;
		}

		menuTop = top;
	}

	/**
	 * Tiles the frame edges across the canvas, then draws the four corners over the tile ends.
	 */
	public static void drawBackground(Graphics g)
	{
		int pos;

		for (pos = 0; pos < SCREEN_WIDTH; pos += skinImages.images[16].getWidth())
		{
			g.drawImage(skinImages.images[16], pos, 0, 0);
			g.drawImage(skinImages.images[18], pos, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.LEFT);
		}

		for (pos = 0; pos < SCREEN_HEIGHT; pos += skinImages.images[19].getHeight())
		{
			g.drawImage(skinImages.images[19], 0, pos, 0);
			g.drawImage(skinImages.images[17], SCREEN_WIDTH, pos, Graphics.TOP | Graphics.RIGHT);
		}

		g.drawImage(skinImages.images[15], 0, 0, 0);
		g.drawImage(skinImages.images[12], SCREEN_WIDTH, 0, Graphics.TOP | Graphics.RIGHT);
		g.drawImage(skinImages.images[14], 0, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(skinImages.images[13], SCREEN_WIDTH, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Paints one frame. The game scene comes first, then the frame and title, then the active
	 * view, then soft key labels and scroll arrows. The arrow flags are cleared first so that only
	 * the view drawn in this frame can set them.
	 */
	public final void paint(Graphics g)
	{
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

		// During reloading, only a black screen with a 12-step progress bar is shown, centred
		// vertically on the bar frame's height.
		if (reloadingImages)
		{
			g.setColor(0);
			g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			int offsetY = (SCREEN_HEIGHT / 2) - (GameCanvas.barFrame.getHeight() >> 1);
			GameCanvas.drawProgressBar(g, reloadStep, 12, SCREEN_WIDTH / 2, offsetY);
			return;
		}

		canvas.game.paint(g);
		drawBackground(g);
		g.drawImage(skinImages.images[23], 120, 1, Graphics.TOP | Graphics.HCENTER);

		// Views that size their own panel, namely records, languages and more games, draw it
		// themselves below.
		if ((!choosingLanguage && !showingRecords) && GameCanvas.moreGamesState != 1 && GameCanvas.moreGamesState != 2 && GameCanvas.moreGamesState != 3)
			drawPanel(g, panelHeight);

		moreBelow = false;
		moreAbove = false;
		showSideArrows = false;

		if (showingRecords)
		{
			// The records panel always shows seven text lines plus 6 px.
			panelHeight = (fontHeight * 7) + 6;
			updateLayout();
			drawPanel(g, panelHeight);
			g.translate(0, menuTop + scrollOffset - 3);

			if (!transitioning)
				showSideArrows = true;

			int half = panelWidth >> 1;
			int hit;

			// Each row is drawn only when its y falls inside the opened box; rows outside set the
			// arrow flags once the animation is over.
			if ((hit = hitTestRow(g.getTranslateY() + 1)) == 0)
				hillItems[selectedHill].paint(g, true);

			if (hit == -1 && !transitioning)
				moreBelow = true;

			if (hit == 1 && !transitioning)
				moreAbove = true;

			// Moves down past the header to the first of the five place rows.
			g.translate(0, 2 * fontHeight + scrollOffset);

			for (int place = 0; place < 5; place++)
			{
				int rowHit;

				if ((rowHit = hitTestRow(g.getTranslateY() + 1)) == 0)
				{
					String[] parts = BitmapFont.splitChar(scoreTable[selectedHill][place][1], ' ');
					// The place number is right-aligned and the name left-aligned at the same x,
					// so the number ends where the name begins.
					BitmapFont.drawText(place + 1 + ". ", 125 - half + SkiJumpScreen.placeWidth, 0, 0, -1, g, Graphics.RIGHT);
					BitmapFont.drawText(scoreTable[selectedHill][place][0], 125 - half + SkiJumpScreen.placeWidth, 0, 0, -1, g, Graphics.LEFT);

					// an empty place has no score
					if (parts.length > 1)
					{
						// Tenths are shown with a comma; e.g. 1235 is drawn as " 123,5",
						// right-aligned to the panel's right edge by subtracting its width.
						int score = Integer.parseInt(parts[1]);
						String scoreText = " " + score / 10 + "," + score % 10;
						BitmapFont.drawText(scoreText, 115 + half - BitmapFont.textWidth(scoreText, 0, -1), 0, 0, -1, g, Graphics.LEFT);
					}
				}

				if (rowHit == -1 && !transitioning)
					moreBelow = true;

				if (rowHit == 1 && !transitioning)
					moreAbove = true;

				g.translate(0, fontHeight + 2);
			}

			// Undoes all translation so the code after this point draws in screen coordinates.
			g.translate(-g.getTranslateX(), -g.getTranslateY());
		}
		else if (editingPlayers)
		{
			updateLayout();
			g.translate(0, menuTop);

			// Keeps playerIndex in the window of visibleRows rows; e.g. with 5 rows, index 6 moves
			// the window to start at 2.
			if (8 >= visibleRows)
			{
				if (playerIndex >= playerScroll + visibleRows)
				{
					playerScroll = playerIndex - visibleRows + 1;
				}
				else
				{
					if (playerIndex < playerScroll)
					{
						playerScroll = playerIndex;
					}
				}
			}

			if (transitioning)
			{
				int row = 0;
				int entry = playerScroll;

				for (; entry < visibleRows + playerScroll; entry++)
				{
					// Each row is placed at its own slide offset, which grows by 25 px per frame
					// and stops at 0.
					g.translate(rowOffsets[row] - g.getTranslateX(), 0);
					rowOffsets[row] += 25;

					if (rowOffsets[row] > 0)
					{
						rowOffsets[row] = 0;
					}

					g.drawImage(skinImages.images[6], 0, 0, 0);
					BitmapFont.drawText(playerNames[entry], 2, MenuItem.textY, 0, -1, g, 0);

					// An inactive player's name is crossed with stripeImage, tiled one stripe
					// beyond the text width and clipped to it.
					if (!playerActive[entry])
					{
						int stripeWidth = stripeImage.getWidth();
						int textWidth = BitmapFont.textWidth(playerNames[entry], 0, -1);
						int count = textWidth / stripeWidth + 1;
						g.setClip(2, MenuItem.textY + 1, textWidth, fontHeight);

						for (int i = 0; i < count; i++)
						{
							g.drawImage(stripeImage, 2 + stripeWidth * i, MenuItem.textY + 1, 0);
						}

						g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					}

					// Rows start further left the lower they are, so the last drawn row reaching x
					// 0 means all rows have arrived.
					if ((entry + 1 == visibleRows + playerScroll || entry + 1 == 8) && g.getTranslateX() == 0)
					{
						transitioning = false;
					}

					g.translate(0, playItem.height);
					row++;
				}
			}
			else
			{
				showSideArrows = true;

				for (int entry = playerScroll; entry < visibleRows + playerScroll; entry++)
				{
					g.drawImage(playerIndex == entry ? skinImages.images[7] : skinImages.images[6], 0, 0, 0);
					BitmapFont.drawText(playerNames[entry], 2, MenuItem.textY, 0, -1, g, 0);

					if (!playerActive[entry])
					{
						int stripeWidth = stripeImage.getWidth();
						int textWidth = BitmapFont.textWidth(playerNames[entry], 0, -1);
						int count = textWidth / stripeWidth + 1;
						g.setClip(2, MenuItem.textY + 1, textWidth, fontHeight);

						for (int i = 0; i < count; i++)
						{
							g.drawImage(stripeImage, 2 + stripeWidth * i, MenuItem.textY + 1, 0);
						}

						g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					}

					// Arrows show when rows exist beyond the window within players 0 to 7.
					if (playerScroll < 8 - visibleRows)
						moreBelow = true;

					if (playerScroll > 0)
						moreAbove = true;

					g.translate(0, playItem.height);
				}
			}
		}
		else if (choosingLanguage)
		{
			updateLayout();
			int count = BitmapFont.pageCount();

			// Same window rule as the player list, bounded by the number of font pages.
			if (count >= visibleRows)
			{
				if (languageIndex >= languageScroll + visibleRows)
				{
					languageScroll = languageIndex - visibleRows + 1;
				}
				else
				{
					if (languageIndex < languageScroll)
					{
						languageScroll = languageIndex;
					}
				}
			}

			g.translate(0, menuTop);
			moreBelow = false;
			moreAbove = false;

			if (transitioning)
			{
				int row = 0;
				int page = languageScroll;

				for (; page < visibleRows + languageScroll && page < count; page++)
				{
					g.translate(rowOffsets[row] - g.getTranslateX(), 0);
					rowOffsets[row] += 25;

					if (rowOffsets[row] > 0)
					{
						rowOffsets[row] = 0;
					}

					g.drawImage(skinImages.images[6], 0, 0, 0);
					// Each language is listed by its own page's first text, so every name appears
					// in its own language.
					BitmapFont.drawText(BitmapFont.fontTexts[page][0], 2, MenuItem.textY, 0, -1, g, 0);

					if ((page + 1 == visibleRows || page + 1 == BitmapFont.pageCount()) && g.getTranslateX() == 0)
					{
						transitioning = false;
					}

					g.translate(0, playItem.height);
					row++;
				}
			}
			else
			{
				for (int page = languageScroll; page < visibleRows + languageScroll && page < count; page++)
				{
					g.drawImage(languageIndex == page ? skinImages.images[7] : skinImages.images[6], 0, 0, 0);
					BitmapFont.drawText(BitmapFont.fontTexts[page][0], 2, MenuItem.textY, 0, -1, g, Graphics.LEFT);

					if (visibleRows + languageScroll < count)
						moreBelow = true;

					if (languageScroll > 0)
						moreAbove = true;

					g.translate(0, playItem.height);
				}
			}
		}
		else if (editingPlayer || typingName)
		{
			updateLayout();
			g.translate(0, menuTop);

			// Side arrows appear for the suit and active rows, whose values change with left and
			// right.
			if (playerField > 0 && !transitioning)
				showSideArrows = true;

			for (int option = 0; option < 3; option++)
			{
				if (transitioning)
				{
					g.translate(rowOffsets[option] - g.getTranslateX(), 0);
					rowOffsets[option] += 25;

					if (rowOffsets[option] > 0)
					{
						rowOffsets[option] = 0;
					}
				}

				// No row is highlighted while sliding; the clip is reset because the glyph and
				// text calls draw into the translated space.
				g.drawImage(playerField == option && !transitioning ? skinImages.images[7] : skinImages.images[6], 0, 0, 0);
				g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

				if (option == 0)
				{
					BitmapFont.drawText(playerNames[playerIndex], 2, MenuItem.textY, 0, -1, g, Graphics.LEFT);
				}
				else if (option == 1)
				{
					BitmapFont.drawGlyphs(25, 0, 2, MenuItem.textY, g, Graphics.LEFT);
				}
				else if (option == 2)
				{
					BitmapFont.drawAlignedThree(26, 0, "", playerActive[playerIndex] ? 14 : 15, 0, 2, MenuItem.textY, 0, -1, g, Graphics.LEFT);
				}

				if ((option + 1 == visibleRows || option + 1 == 3) && g.getTranslateX() == 0)
				{
					transitioning = false;
				}

				g.translate(0, playItem.height);
			}

			// After three rows, the origin moves back two rows. The suit preview is drawn a
			// further playItem.height down at x 177, with the clip opened 20 px upward so the
			// frame is not cut off.
			g.translate(0, -(playItem.height * 2));
			g.setClip(0, -20, SCREEN_WIDTH, SCREEN_HEIGHT);
			// The preview advances one frame per paint, passed through jumperSheet.wrapIndex with
			// the same 25 that is used to draw it.
			SkiJumpScreen.previewFrame = SkiJumpScreen.jumperSheet.wrapIndex(25, ++SkiJumpScreen.previewFrame, 0);
			SkiJumpScreen.jumperSheet.drawFrame(25, SkiJumpScreen.previewFrame, 177, playItem.height, 0, g);
		}
		else
		{
			if (GameCanvas.moreGamesState == 0)
			{
				currentPanel.paint(g, 0, menuTop);
			}
			else if (GameCanvas.moreGamesState == 1 || GameCanvas.moreGamesState == 2 || GameCanvas.moreGamesState == 3)
			{
				drawMoreGames(g);
			}

			// The sending screen shows text 137 with the cycling dots appended, centred at
			// menuTop.
			if (currentPanel == sendingScreen)
				BitmapFont.drawAligned(137, 0, sendingDots, 120, menuTop, 0, 0, g, Graphics.HCENTER);
		}

		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

		// soft key labels
		if (currentPanel != sendingScreen && (GameCanvas.moreGamesState == 0))
		{
			// The && binds tighter than ||, so choosingLanguage is checked only for the sound
			// screen; these question screens show both soft keys.
			if (currentPanel == exitScreen || currentPanel == sendScreen || currentPanel == continueScreen || currentPanel == resetScreen || currentPanel == soundScreen && !choosingLanguage)
			{
				g.drawImage(skinImages.images[8], 0, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.LEFT);
				g.drawImage(skinImages.images[0], (skinImages.images[8].getWidth() >> 1) - 1, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawImage(skinImages.images[9], SCREEN_WIDTH, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.RIGHT);
				g.drawImage(skinImages.images[1], SCREEN_WIDTH - (skinImages.images[9].getWidth() >> 1) + 1, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.HCENTER);
			}
			else if (currentPanel == mainMenu || choosingLanguage && GameCanvas.loadFailed)
			{
				g.drawImage(skinImages.images[8], 0, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.LEFT);
				g.drawImage(skinImages.images[0], (skinImages.images[8].getWidth() >> 1) - 1, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.HCENTER);
			}
			else if (showingRecords)
			{
				g.drawImage(skinImages.images[8], 0, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.LEFT);
				g.drawImage(skinImages.images[5], (skinImages.images[8].getWidth() >> 1) - 1, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawImage(skinImages.images[9], SCREEN_WIDTH, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.RIGHT);
				g.drawImage(skinImages.images[2], SCREEN_WIDTH - (skinImages.images[9].getWidth() >> 1) + 1, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.HCENTER);
			}
			else if (!(currentPanel instanceof MenuScreen) && !editingPlayers && !editingPlayer && typingName)
			{
				// While typing, the left key appears only once there is text to save.
				if (textLength + (keyGroup + 1) > 0)
				{
					g.drawImage(skinImages.images[8], 0, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.LEFT);
					g.drawImage(skinImages.images[0], (skinImages.images[8].getWidth() >> 1) - 1, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.HCENTER);
					g.drawImage(skinImages.images[9], SCREEN_WIDTH, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.RIGHT);
					g.drawImage(skinImages.images[3], SCREEN_WIDTH - (skinImages.images[9].getWidth() >> 1) + 1, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.HCENTER);
				}
				else
				{
					g.drawImage(skinImages.images[9], SCREEN_WIDTH, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.RIGHT);
					g.drawImage(skinImages.images[1], SCREEN_WIDTH - (skinImages.images[9].getWidth() >> 1) + 1, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.HCENTER);
				}
			}
			else
			{
				// Message screens show only the right soft key; Menus show both.
				if (!(currentPanel instanceof MenuScreen))
				{
					g.drawImage(skinImages.images[8], 0, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.LEFT);
					g.drawImage(skinImages.images[0], (skinImages.images[8].getWidth() >> 1) - 1, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.HCENTER);
				}

				g.drawImage(skinImages.images[9], SCREEN_WIDTH, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.RIGHT);
				g.drawImage(skinImages.images[2], SCREEN_WIDTH - (skinImages.images[9].getWidth() >> 1) + 1, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}

		// The arrows are drawn from the flags set while painting this frame.
		if (moreBelow)
			g.drawImage(skinImages.images[22], 120, SCREEN_HEIGHT - skinImages.images[22].getHeight() - 4, Graphics.TOP | Graphics.HCENTER);

		if (moreAbove)
			g.drawImage(skinImages.images[21], 120, SCREEN_HEIGHT - skinImages.images[21].getHeight() - 4 - 1, Graphics.BOTTOM | Graphics.HCENTER);

		if (showSideArrows)
		{
			g.drawImage(skinImages.images[24], 114, SCREEN_HEIGHT - skinImages.images[21].getHeight() - 4 - 1, Graphics.VCENTER | Graphics.RIGHT);
			g.drawImage(skinImages.images[25], 127, SCREEN_HEIGHT - skinImages.images[21].getHeight() - 4 - 1, Graphics.VCENTER | Graphics.LEFT);
		}
	}

	/**
	 * Draws the more-games views. States 1 and 2 show the current promo image in a panel sized to
	 * it; state 3 shows scrolled text built from the MoreGames application property. Soft keys and
	 * arrows are chosen per state.
	 */
	private void drawMoreGames(Graphics g)
	{
		if (GameCanvas.moreGamesState != 3)
		{
			// Resetting lastPanelHeight makes drawPanel choose the step again each frame, so
			// entries whose images differ in height each open at a matching speed.
			lastPanelHeight = 0;
			panelHeight = GameCanvas.moreGamesImages[canvas.moreGamesIndex].getHeight();
			menuTop = titleHeight + (SCREEN_HEIGHT - titleHeight - footerHeight) / 2 - panelHeight / 2;
			drawPanel(g, panelHeight);

			// The image is drawn only once the panel has finished opening.
			if (GameCanvas.moreGamesImages[canvas.moreGamesIndex] != null && !transitioning)
				g.drawImage(GameCanvas.moreGamesImages[canvas.moreGamesIndex], SCREEN_WIDTH / 2, menuTop, Graphics.TOP | Graphics.HCENTER);
		}
		else
		{
			panelHeight = fontHeight * 3 + 4;
			lastPanelHeight = 0;
			menuTop = titleHeight + (SCREEN_HEIGHT - titleHeight - footerHeight) / 2 - panelHeight / 2;
			drawPanel(g, panelHeight);
			String moreGames;

			try
			{
				// A missing or unreadable property becomes empty text, so only the heading is
				// shown.
				moreGames = FoofaMidlet.instance.getAppProperty("MoreGames");
			}
			catch (Exception e)
			{
				moreGames = "";
			}

			if (moreGames == null)
			{
				moreGames = "";
			}

			// The line count is stored for the next key press, which uses it to limit scrolling.
			if (!transitioning)
				textLineCount = BitmapFont.drawWrappedLines(BitmapFont.decodeCodes(142, 0) + ":\n" + moreGames, SCREEN_WIDTH / 2, scrollAmount, 0, menuTop, SCREEN_WIDTH - 8, panelHeight, g, Graphics.HCENTER, 2, 0, -1);
		}

		if (GameCanvas.moreGamesState != 3)
		{
			g.drawImage(skinImages.images[8], 0, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(skinImages.images[5], (skinImages.images[8].getWidth() >> 1) - 1, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.HCENTER);
		}

		if (GameCanvas.moreGamesState == 1 || GameCanvas.moreGamesState == 3)
		{
			g.drawImage(skinImages.images[9], SCREEN_WIDTH, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.RIGHT);
			g.drawImage(skinImages.images[2], SCREEN_WIDTH - (skinImages.images[9].getWidth() >> 1) + 1, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.HCENTER);
		}
		else if (GameCanvas.moreGamesState == 2)
		{
			g.drawImage(skinImages.images[9], SCREEN_WIDTH, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.RIGHT);
			g.drawImage(skinImages.images[1], SCREEN_WIDTH - (skinImages.images[9].getWidth() >> 1) + 1, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.HCENTER);
		}

		// The game list shows all four arrows only when there is more than one entry to cycle
		// through.
		if (GameCanvas.moreGamesState == 1 && canvas.moreGamesCount > 1)
		{
			g.drawImage(skinImages.images[22], 120, SCREEN_HEIGHT - skinImages.images[22].getHeight() - 4, Graphics.TOP | Graphics.HCENTER);
			g.drawImage(skinImages.images[21], 120, SCREEN_HEIGHT - skinImages.images[21].getHeight() - 4 - 1, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawImage(skinImages.images[24], 114, SCREEN_HEIGHT - skinImages.images[21].getHeight() - 4 - 1, Graphics.VCENTER | Graphics.RIGHT);
			g.drawImage(skinImages.images[25], 127, SCREEN_HEIGHT - skinImages.images[21].getHeight() - 4 - 1, Graphics.VCENTER | Graphics.LEFT);
		}
		else if (GameCanvas.moreGamesState == 3)
		{
			// Uses the same 110 px test as the key handler, so the arrows match what scrolling
			// allows.
			if (textLineCount * fontHeight + (textLineCount - 1) * 2 + scrollAmount > 110)
				g.drawImage(skinImages.images[22], 120, SCREEN_HEIGHT - skinImages.images[22].getHeight() - 4, Graphics.TOP | Graphics.HCENTER);

			if (scrollAmount < 0)
				g.drawImage(skinImages.images[21], 120, SCREEN_HEIGHT - skinImages.images[21].getHeight() - 4 - 1, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	/**
	 * Nothing to release when this screen is hidden.
	 */
	public final void hide()
	{
	}

	/**
	 * Runs one step of the loading sequence.
	 * 
	 * @param cmdId step number
	 */
	private static void runReloadStep(int cmdId) {
		// Steps 8 and 9 do nothing but still advance reloadStep, so the bar moves evenly. Step 0
		// drops the game's image references and runs the garbage collector to free memory before
		// the later steps reload.
		if (cmdId == 0) {
			// Free images
			SkiJumpScreen.backdropBank.images = null;
			SkiJumpScreen.hudImages = null;
			SkiJumpScreen.hillBank.images = null;
			SkiJumpScreen.jumperSheet.images = null;

			// Run GC
			System.gc();
		} else if (cmdId == 1) {
			canvas.game.loadBackdrop(1);
		} else if (cmdId == 2) {
			canvas.game.loadSuit(0);
			// After suit 0 is loaded, the jumper sheet is pointed at that suit's images, since
			// step 0 left it empty.
			SkiJumpScreen.jumperSheet.images = SkiJumpScreen.suitBanks[0];
		} else if (cmdId == 3) {
			canvas.game.loadSuit(1);
		} else if (cmdId == 4) {
			canvas.game.loadSuit(2);
		} else if (cmdId == 5) {
			canvas.game.loadSuit(3);
		} else if (cmdId == 6) {
			canvas.game.loadSuit(4);
		} else if (cmdId == 7) {
			canvas.game.loadSuit(5);
		} else if (cmdId == 10) {
			canvas.game.loadHill(1);
		} else if (cmdId == 11) {
			canvas.game.loadHud(1);
		} else if (cmdId == 12) {
			canvas.game.reset();
		} else if (cmdId == 13) {
			// Ending here lets update and paint return to normal on the next tick.
			reloadingImages = false;
		}
	}

	/**
	 * Painting inactive players reads stripeImage, which stays null until this is called.
	 */
	public static void loadStripe()
	{
		stripeImage = skinImages.images[20];
	}

	/**
	 * Nothing to prepare when this screen is shown.
	 */
	public final void show()
	{
	}
}
