/*
 * Plays the jumps themselves. onKeyPress turns keys into flags (up or down held, a pending jump, a
 * request to move on), and update drives phases from READY through INRUN and FLIGHT to LANDED,
 * then RESULTS and, in tournaments, STANDINGS. touchDown scores each landing and inserts it into
 * the hill's shared record table in JumpScreen, while moveOn walks the active player slots and the
 * tournament hills. paint draws the scene from the phase, then the HUD and the pause panel. save
 * and load carry only the tournament totals, in slot order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkiJumpScreen extends Screen
{
	private static final int SCREEN_WIDTH = 240;
	private static final int SCREEN_HEIGHT = 299;

	// phases of the competition
	private static final int READY = 0;
	private static final int INRUN = 1;
	private static final int FLIGHT = 2;
	private static final int LANDED = 3;
	private static final int RESULTS = 4;
	private static final int STANDINGS = 5;

	// scene: the table edge and the landing slope
	private static final int INRUN_X = 20;
	private static final int TABLE_X = 120;
	private static final int TABLE_Y = 120;
	private static final int SLOPE_Y = 200;

	/**
	 * K distance per hill in whole units; distances are kept in tenths, so they are compared
	 * against 10 * K.
	 */
	private static final int[] K_POINTS = { 50, 60, 70, 80, 90, 95, 100, 105, 110, 120, 125, 140, 160, 185 };
	/**
	 * Hill counts of a tournament, chosen by JumpScreen.lengthItem.index.
	 */
	private static final int[] TOURNAMENT_LENGTHS = { 4, 7, 10 };

	public static AnimationSheet jumperSheet;
	public static ImageBank[] suitBanks;
	public static ImageBank backdropBank;
	public static ImageBank hillBank;
	public static Image[] hudImages;
	public static SkiJumpScreen instance;
	public static boolean gameStarted;
	public static boolean menuOpen;
	public static boolean playingMusic;
	public static boolean pendingRecap;
	public static boolean continuingTournament;
	/**
	 * Half height of the open pause panel, grown every frame in update.
	 */
	public static int menuHalfHeight;
	public static int placeWidth;
	public static int previewFrame;
	public static Menu currentMenu;

	public int hill;
	public boolean paused;
	public boolean upHeld;
	public boolean downHeld;
	public boolean jumpPending;
	public boolean nextRequested;

	private Menu pauseMenu;
	private MenuItem resumeItem;
	private MenuItem helpItem;
	private MenuScreen helpPanel;

	private boolean tournament;
	private int phase;
	private int frame;
	private int player;
	/**
	 * Wind from -2 to 2, drawn again for every jump.
	 */
	private int wind;
	/**
	 * Take-off quality from 0 to 10.
	 */
	private int quality;
	private int height;
	/**
	 * Drifts during flight; beyond 5 either way the jumper falls.
	 */
	private int tilt;
	private int distance;
	private boolean telemark;
	private boolean fallen;
	private int style;
	private int points;
	/**
	 * Indexed by player slot 0..7: the last jump's distance and points, and the tournament totals.
	 */
	private int[] jumpDistances = new int[8];
	private int[] jumpPoints = new int[8];
	private int[] totals = new int[8];
	/**
	 * Slots in ranking order, orderCount of them, filled by showTable.
	 */
	private int[] order = new int[8];
	private int orderCount;

	public SkiJumpScreen(GameCanvas canvas)
	{
		owner = canvas;
		instance = this;
		suitBanks = new ImageBank[6];
		jumperSheet = new AnimationSheet(GameCanvas.midlet, "ja", "s0", null, true, 0, 0);
		// Width of a place number, so names line up after it.
		placeWidth = BitmapFont.textWidth("8. ", 0, -1);

		// the in-game menu
		pauseMenu = new Menu(SCREEN_WIDTH, SCREEN_HEIGHT, 2);
		resumeItem = new MenuItem(16, 2, JumpScreen.rowHeight);
		helpItem = new MenuItem(28, 2, JumpScreen.rowHeight);
		pauseMenu.addItem(resumeItem);
		pauseMenu.addItem(helpItem);
		pauseMenu.addItem(new MenuItem(17, 2, JumpScreen.rowHeight));
		// Back from the help panel leads to the pause menu.
		helpPanel = new MenuScreen(SCREEN_WIDTH, 31, JumpScreen.fontHeight, 2, 192, 110);
		helpPanel.parent = pauseMenu;
		currentMenu = pauseMenu;
	}

	// sky and backdrop
	public final void loadBackdrop(int n)
	{
		backdropBank = new ImageBank(GameCanvas.midlet, "b" + n, 0, null);
	}

	// in-run, table and landing slope
	public final void loadHill(int n)
	{
		hillBank = new ImageBank(GameCanvas.midlet, "h" + n, 0, null);
	}

	// wind arrows and the result panel
	public final void loadHud(int n)
	{
		hudImages = new ImageBank(GameCanvas.midlet, "p" + n, 0, null).images;
	}

	// skin of suit n
	public final void loadSuit(int n)
	{
		suitBanks[n] = new ImageBank(GameCanvas.midlet, "s" + n, 0, null);
	}

	// -1 releases the suits, else dresses the jumper in suit n
	public final void dressJumper(int n)
	{
		// -1 drops every loaded suit; otherwise loadSuit must already have loaded suit n.
		if (n < 0)
			suitBanks = new ImageBank[6];
		else
			jumperSheet.images = suitBanks[n];
	}

	public final void reset()
	{
		gameStarted = false;
		menuOpen = false;
		currentMenu = pauseMenu;
		upHeld = false;
		downHeld = false;
		jumpPending = false;
		nextRequested = false;
		restart();
	}

	public final void restart()
	{
		phase = READY;
		frame = 0;
		tilt = 0;
		distance = 0;
	}

	public final void startSingleHill(boolean music, boolean keepTotals)
	{
		tournament = false;
		begin(music);
	}

	public final void startTournamentHill(boolean music, boolean keepTotals)
	{
		tournament = true;

		// A new tournament zeroes the totals, while continuing keeps them.
		if (!keepTotals)
		{
			for (int i = 0; i < 8; i++)
				totals[i] = 0;
		}

		begin(music);
	}

	// the next hill of the tournament
	public static void beginRound()
	{
		pendingRecap = false;
		instance.startTournamentHill(true, true);

		// When continuingTournament is set, the standings are shown before the next hill.
		if (continuingTournament)
		{
			continuingTournament = false;
			instance.showTable(STANDINGS);
		}
	}

	private void begin(boolean music)
	{
		gameStarted = true;
		menuOpen = false;
		hill = JumpScreen.selectedHill;

		// Music plays only when the sound item is at index 0.
		if (music && JumpScreen.soundButton.index == 0)
		{
			FoofaMidlet.playSound(1);
			playingMusic = true;
		}

		// nextPlayer(-1) gives the first active slot.
		prepareJump(nextPlayer(-1));
	}

	/**
	 * Returns the first active slot after the given one, or -1 when none is left.
	 */
	private static int nextPlayer(int after)
	{
		for (int i = after + 1; i < 8; i++)
		{
			if (JumpScreen.playerActive[i])
				return i;
		}

		return -1;
	}

	private void prepareJump(int slot)
	{
		player = slot;
		// Wind also picks the arrow image, at index wind + 2.
		wind = FoofaMidlet.getRandom(-2, 2);
		dressJumper(JumpScreen.playerSuits[slot]);
		restart();
	}

	private void openMenu()
	{
		// Opening the pause menu drops held keys and any pending jump, so none of them carry over
		// into play.
		menuOpen = true;
		currentMenu = pauseMenu;
		pauseMenu.setSelected(0);
		pauseMenu.refresh();
		JumpScreen.resetScrollOffsets();
		menuHalfHeight = 0;
		upHeld = false;
		downHeld = false;
		jumpPending = false;
	}

	private void closeMenu()
	{
		menuOpen = false;
		menuHalfHeight = 0;
	}

	private void backToMenu()
	{
		gameStarted = false;
		closeMenu();
		GameCanvas.saveGame();
		playingMusic = false;

		if (JumpScreen.soundButton.index == 0)
			FoofaMidlet.playSound(0);
		else
			FoofaMidlet.stopSound();

		// Returns to the main menu and sets the menu screen to reload its images from step 0.
		JumpScreen.currentPanel = JumpScreen.mainMenu;
		JumpScreen.currentPanel.setSelected(0);
		JumpScreen.currentPanel.refresh();
		JumpScreen.resetScrollOffsets();
		JumpScreen.reloadingImages = true;
		JumpScreen.reloadStep = 0;
		owner.setScreen(owner.menuScreen);
	}

	public final void onKeyPress(int action, int key)
	{
		if (menuOpen)
		{
			// In the help panel every key goes to the panel.
			if (currentMenu instanceof MenuScreen)
			{
				currentMenu.handleKey(action);
			}
			else if (action == 305 || (action == 299 || action == 304) && currentMenu.getCurrent() == resumeItem)
			{
				// Back, or select on resume, closes the menu; select on help opens the panel, and
				// select on the remaining item leaves the game.
				closeMenu();
			}
			else if (action == 299 || action == 304)
			{
				if (currentMenu.getCurrent() == helpItem)
				{
					currentMenu = helpPanel;
					currentMenu.refresh();
				}
				else
					backToMenu();
			}
			else
				currentMenu.handleKey(action);

			return;
		}

		if (!gameStarted)
			return;

		if (action == 305)
			openMenu();
		else if (action == 300)
			upHeld = true;
		else if (action == 301)
			downHeld = true;
		else if (action == 299)
		{
			// Before landing, select starts or times the take-off, or sets up a telemark; after
			// landing it moves on.
			if (phase >= LANDED)
				nextRequested = true;
			else
				jumpPending = true;
		}
	}

	public final void onKeyRelease(int action)
	{
		if (action == 300)
			upHeld = false;
		else if (action == 301)
			downHeld = false;

		if (menuOpen)
			currentMenu.onKeyRelease(action);
	}

	public final void update()
	{
		if (paused || !gameStarted)
			return;

		if (menuOpen)
		{
			currentMenu.advanceAnimation();
			// The panel opens by JumpScreen.slideStep per frame, up to half the menu height plus
			// 3.
			menuHalfHeight = Math.min(menuHalfHeight + JumpScreen.slideStep, currentMenu.totalHeight / 2 + 3);
			return;
		}

		if (phase == READY)
		{
			// READY waits for select to start the in-run.
			if (jumpPending)
			{
				jumpPending = false;
				phase = INRUN;
			}
		}
		else if (phase == INRUN)
		{
			// the table edge comes at frame 20
			if (jumpPending || frame == 25)
				takeOff(Math.max(0, 10 - 2 * Math.abs(frame - 20)));
			else
				frame++;
		}
		else if (phase == FLIGHT)
		{
			fly();
		}
		else if (nextRequested)
		{
			nextRequested = false;
			moveOn();
		}
	}

	/**
	 * Take-off quality peaks at the table edge: a press at frame 20 gives 10, at 17 or 23 it gives
	 * 4, and the automatic jump at frame 25 gives 0.
	 */
	private void takeOff(int q)
	{
		jumpPending = false;
		quality = q;
		// Better quality starts the flight higher, at 50 + q.
		height = 50 + q;
		frame = 0;
		telemark = false;
		fallen = false;
		phase = FLIGHT;
	}

	private void fly()
	{
		// Every frame tilt drifts by -1 to 1, the wind pushes it one way every third frame, and up
		// or down correct it.
		tilt += FoofaMidlet.getRandom(-1, 1);

		if (++frame % 3 == 0)
			tilt += wind > 0 ? 1 : wind < 0 ? -1 : 0;

		if (upHeld)
			tilt--;

		if (downHeld)
			tilt++;

		// Height falls by 2 plus half the tilt, so a tilted jumper lands sooner.
		height -= 2 + Math.abs(tilt) / 2;
		// Distance grows by K * (30 + q) / 109 tenths per frame: K 120 with q 10 adds 44.
		distance += K_POINTS[hill] * (30 + quality) / 109;

		if (Math.abs(tilt) > 5)
		{
			fallen = true;
			FoofaMidlet.vibrate();
			touchDown();
			return;
		}

		// a telemark is set up only close to the ground
		if (jumpPending)
		{
			jumpPending = false;

			if (height < 12)
				telemark = true;
		}

		if (height <= 0)
			touchDown();
	}

	private void touchDown()
	{
		int k = K_POINTS[hill];
		int mark = fallen ? 90 : telemark ? 185 : 165;
		// Distance is rounded down to a multiple of 5 tenths.
		distance -= distance % 5;
		style = 0;

		// Three judges each give the mark, minus 5 per unit of tilt unless fallen, plus -5 to 5; a
		// telemark at tilt 2 gives about 3 * 175 = 525.
		for (int judge = 0; judge < 3; judge++)
			style += mark - (fallen ? 0 : 5 * Math.abs(tilt)) + FoofaMidlet.getRandom(-5, 5);

		// Points are 600 at K, plus or minus 2 per tenth beyond or short of it, plus style, never
		// below 0. K 120, a distance of 1250 tenths and 525 style give 600 + 100 + 525 = 1225.
		points = Math.max(0, 600 + 2 * (distance - 10 * k) + style);
		jumpDistances[player] = distance;
		jumpPoints[player] = points;

		// records of the hill, best distance first
		String[][] places = JumpScreen.scoreTable[hill];

		for (int i = 0; i < 5; i++)
		{
			// Places hold points and distance separated by a space; a place without a second part
			// counts as empty.
			String[] parts = BitmapFont.splitChar(places[i][1], ' ');

			// The jump goes above the first shorter place, the places below move down and the
			// fifth drops off; an equal distance does not displace a place.
			if (parts.length < 2 || distance > Integer.parseInt(parts[1]))
			{
				for (int j = 4; j > i; j--)
					places[j] = places[j - 1];

				places[i] = new String[] { JumpScreen.playerNames[player], points + " " + distance };
				break;
			}
		}

		// reaching K on hills 10 to 13 unlocks the next one
		if (hill >= 9 && hill <= 12 && distance >= 10 * k)
		{
			// Marks index 0..3 as unlocked and fixes the next hill's item.
			JumpScreen.hillUnlocked[hill - 9] = true;
			JumpScreen.hillItems[hill + 1].fixed = true;
		}

		phase = LANDED;
	}

	private void moveOn()
	{
		int length = TOURNAMENT_LENGTHS[JumpScreen.lengthItem.index];

		// After a landing the next active slot jumps, and after the last one the hill's results
		// show.
		if (phase == LANDED)
		{
			int next = nextPlayer(player);

			if (next >= 0)
				prepareJump(next);
			else
				showTable(RESULTS);
		}
		else if (phase == RESULTS)
		{
			// RESULTS ends a single hill; in a tournament it adds each active slot's points to the
			// totals.
			if (!tournament)
			{
				backToMenu();
				return;
			}

			for (int i = 0; i < 8; i++)
			{
				if (JumpScreen.playerActive[i])
					totals[i] += jumpPoints[i];
			}

			// Select after the standings starts the next hill through beginRound; selectedHill has
			// already moved on and been saved.
			pendingRecap = true;
			showTable(STANDINGS);
			JumpScreen.selectedHill++;
			GameCanvas.saveGame();
		}
		else if (JumpScreen.selectedHill >= length)
		{
			// Past the last hill, the tournament state is cleared and play returns to the menu.
			JumpScreen.tournamentState = 0;
			backToMenu();
		}
		else if (pendingRecap)
			beginRound();
		else
			phase = READY;
	}

	// the active players, best first
	private void showTable(int table)
	{
		// An insertion sort of the active slots, highest first; ties keep slot order, since only a
		// strictly smaller value moves down.
		int[] values = table == RESULTS ? jumpPoints : totals;
		phase = table;
		orderCount = 0;

		for (int i = nextPlayer(-1); i >= 0; i = nextPlayer(i))
		{
			int place = orderCount++;

			for (; place > 0 && values[order[place - 1]] < values[i]; place--)
				order[place] = order[place - 1];

			order[place] = i;
		}
	}

	private static String tenths(int value)
	{
		// Tenths with a comma, so 1225 becomes 122,5.
		return value / 10 + "," + value % 10;
	}

	public final void paint(Graphics g)
	{
		int k = K_POINTS[hill];
		// On the in-run the jumper moves from INRUN_X to TABLE_X over 20 frames and stays at the
		// edge afterwards.
		int x = INRUN_X + Math.min(frame, 20) * (TABLE_X - INRUN_X) / 20;
		int y = TABLE_Y;
		int anim = 0;
		int step = 0;
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g.drawImage(backdropBank.images[0], 0, 0, 0);
		g.drawImage(backdropBank.images[1], 0, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(hillBank.images[0], INRUN_X, TABLE_Y, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(hillBank.images[1], TABLE_X, TABLE_Y, Graphics.BOTTOM | Graphics.RIGHT);
		g.drawImage(hillBank.images[2], TABLE_X, SLOPE_Y, Graphics.TOP | Graphics.LEFT);

		if (phase >= FLIGHT)
		{
			// In flight, 13 * K tenths (1.3 K) maps to 110 pixels past the table, and height 60
			// down to 0 maps from the table height to the slope line.
			x = TABLE_X + distance * 110 / (13 * k);
			y = phase == FLIGHT ? SLOPE_Y - Math.max(height, 0) * (SLOPE_Y - TABLE_Y) / 60 : SLOPE_Y;
			// Animation row 1 is flight, 2 telemark, 3 a plain landing and 4 a fall; in flight the
			// frame follows tilt + 5, clamped to 0..10.
			anim = phase == FLIGHT ? 1 : fallen ? 4 : telemark ? 2 : 3;
			step = phase == FLIGHT ? Math.max(0, Math.min(10, tilt + 5)) : 0;
		}

		jumperSheet.drawFrame(anim, step, x, y, 0, g);

		// The HUD and the tables need a started game.
		if (!gameStarted)
			return;

		int line = JumpScreen.fontHeight + 2;
		g.drawImage(hudImages[wind + 2], SCREEN_WIDTH - 4, 4, Graphics.TOP | Graphics.RIGHT);
		BitmapFont.drawText(JumpScreen.playerNames[player], 4, 4, 0, -1, g, 0);

		// Hints show while the hints item is at index 0, up to and including the landing.
		if (JumpScreen.hintsButton.index == 0 && phase <= LANDED)
			BitmapFont.drawGlyphs(phase == FLIGHT ? 24 : phase == LANDED ? 27 : 23, 0, SCREEN_WIDTH / 2, SCREEN_HEIGHT - line, g, Graphics.HCENTER);

		if (phase == LANDED)
		{
			g.drawImage(hudImages[5], SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, Graphics.HCENTER | Graphics.VCENTER);
			BitmapFont.drawText(tenths(distance), SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2 - line, 0, -1, g, Graphics.HCENTER);
			BitmapFont.drawText(tenths(style), SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, 0, -1, g, Graphics.HCENTER);
			BitmapFont.drawText(tenths(points), SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2 + line, 0, -1, g, Graphics.HCENTER);
		}
		else if (phase >= RESULTS)
		{
			// Results list distance and points per place, while standings list only the totals.
			int top = SCREEN_HEIGHT / 2 - hudImages[5].getHeight() / 2;
			g.drawImage(hudImages[5], SCREEN_WIDTH / 2, top, Graphics.TOP | Graphics.HCENTER);
			BitmapFont.drawGlyphs(phase == RESULTS ? 18 : 19, 0, SCREEN_WIDTH / 2, top + 4, g, Graphics.HCENTER);

			for (int place = 0; place < orderCount; place++)
			{
				int slot = order[place];
				int row = top + 4 + (place + 1) * line;
				BitmapFont.drawText(place + 1 + ". ", 24, row, 0, -1, g, 0);
				BitmapFont.drawText(JumpScreen.playerNames[slot], 24 + placeWidth, row, 0, -1, g, 0);

				if (phase == RESULTS)
					BitmapFont.drawText(tenths(jumpDistances[slot]), 170, row, 0, -1, g, Graphics.RIGHT);

				BitmapFont.drawText(tenths(phase == RESULTS ? jumpPoints[slot] : totals[slot]), 216, row, 0, -1, g, Graphics.RIGHT);
			}
		}

		if (menuOpen)
		{
			// The pause panel is a white area centered on y 149 with height 2 * menuHalfHeight and
			// caps above and below.
			int left = SCREEN_WIDTH / 2 - JumpScreen.panelWidth / 2;
			g.setColor(16777215);
			g.fillRect(left + 1, 149 - menuHalfHeight, JumpScreen.panelWidth - 2, 2 * menuHalfHeight);
			g.drawImage(JumpScreen.skinImages.images[10], left, 149 - menuHalfHeight, Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(JumpScreen.skinImages.images[11], left, 149 + menuHalfHeight, Graphics.TOP | Graphics.LEFT);
			currentMenu.paint(g, 0, JumpScreen.menuTop);
		}
	}

	public final void show()
	{
	}

	public final void hide()
	{
	}

	public final void save(DataOutputStream dos) throws IOException
	{
		// Writes the eight totals in slot order, and load reads the same eight ints back.
		for (int i = 0; i < 8; i++)
			dos.writeInt(totals[i]);
	}

	public final void load(DataInputStream dis) throws IOException
	{
		for (int i = 0; i < 8; i++)
			totals[i] = dis.readInt();
	}
}
