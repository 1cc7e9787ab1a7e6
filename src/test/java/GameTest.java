/*
 * Plays competitions through Phone key presses and reads the game screen's private fields by
 * reflection. It checks them against results recomputed here from a second Random seeded like the
 * game's dice. expected() draws in the game's own order: wind, then one tilt step per flight
 * frame, then three judges. Every draw made here must therefore match one the game makes. Each
 * test begins on a first-run main menu and ends by stopping the loop thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Competitions on the game screen, played with the keys and checked against the rules. */
public class GameTest
{
	/**
	 * K point of each hill, indexed 0 to 13; the points formula compares distance, kept in tenths
	 * of a metre, with ten times this value.
	 */
	private static final int[] K_POINTS = { 50, 60, 70, 80, 90, 95, 100, 105, 110, 120, 125, 140, 160, 185 };
	private static final int FLIGHT = 2, LANDED = 3, RESULTS = 4, STANDINGS = 5;

	/**
	 * Replays the game's random sequence; one extra or missing draw here shifts every later
	 * expected value.
	 */
	private Random rules;

	@Before
	public void startPhone() throws Exception
	{
		Phone.start();
		Phone.toMainMenu();
	}

	@After
	public void stopPhone() throws Exception
	{
		Phone.stop();
	}

	/** A field that the game screen keeps. */
	private static Object screen(String name)
	{
		try
		{
			// Looked up on SkiJumpScreen but read from GameCanvas.instance.game; a missing field
			// surfaces as an AssertionError rather than a checked exception.
			Field field = SkiJumpScreen.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(GameCanvas.instance.game);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	private static int state(String name)
	{
		return ((Number) screen(name)).intValue();
	}

	private static boolean flag(String name)
	{
		return (Boolean) screen(name);
	}

	/** Seeds the game's dice and a copy that the expected results are drawn from. */
	private void seed(long seed)
	{
		// Both generators get the same seed, so this must run before the game's first draw;
		// startSingleHill seeds just before choosing start.
		FoofaMidlet.random = new Random(seed);
		rules = new Random(seed);
	}

	private int random(int a, int b)
	{
		// For n = 1 + b - a the remainder lies in -(n-1)..n-1 and abs folds it to 0..n-1; for
		// random(-2, 2), n is 5, a remainder of -3 gives 3 and the result 1.
		return a + Math.abs(rules.nextInt() % (1 + b - a));
	}

	/** The expected {distance, style, points} of a jump with no balance key held, by the rules. */
	private int[] expected(int hill, int wind, int q, boolean telemark)
	{
		int k = K_POINTS[hill];
		int height = 50 + q, tilt = 0, frame = 0, distance = 0;
		boolean fall = false;

		while (!fall && height > 0)
		{
			tilt += random(-1, 1);

			// Every third frame the wind pushes the tilt one step towards its sign; wind 0 adds
			// nothing.
			if (++frame % 3 == 0)
				tilt += Integer.signum(wind);

			height -= 2 + Math.abs(tilt) / 2;
			// Integer division: on hill 0 (k 50) with quality 10 each frame adds 50 * 40 / 109 =
			// 18.
			distance += k * (30 + q) / 109;
			fall = Math.abs(tilt) > 5;
		}

		// Rounds down to a multiple of five, so 487 becomes 485.
		distance -= distance % 5;
		int style = 0;

		for (int judge = 0; judge < 3; judge++)
			style += (fall ? 90 : telemark ? 185 : 165) - (fall ? 0 : 5 * Math.abs(tilt)) + random(-5, 5);

		// On hill 0 a distance of 485 is 15 short of 500 and costs 30 points; the total is clamped
		// at zero.
		return new int[] { distance, style, Math.max(0, 600 + 2 * (distance - 10 * k) + style) };
	}

	/** Starts the in-run and takes off when the in-run reaches a frame (or never, with -1). */
	private static void jump(int takeOffFrame) throws Exception
	{
		// Slow frames let the wait below catch the exact in-run frame before the take-off press.
		GameCanvas.frameDurationMs = 200;
		Phone.press("SELECT");

		if (takeOffFrame >= 0)
		{
			Phone.waitUntil(() -> state("frame") == takeOffFrame);
			Phone.press("SELECT");
		}

		Phone.waitUntil(() -> state("phase") == FLIGHT);
		GameCanvas.frameDurationMs = 20;
	}

	private static void assertJump(int[] expected) throws Exception
	{
		Phone.waitUntil(() -> state("phase") == LANDED);
		assertEquals("distance", expected[0], state("distance"));
		assertEquals("style", expected[1], state("style"));
		assertEquals("points", expected[2], state("points"));
	}

	/** Play > Single hill, with slot 2 active too when asked, on a hill, started with a seed. */
	private void startSingleHill(boolean twoPlayers, int hill, long seed) throws Exception
	{
		Phone.choose(0);
		Phone.choose(0);

		if (twoPlayers)
		{
			// DOWN to slot 2, RIGHT activates it, SOFT2 leaves the player editor.
			Phone.choose(0);
			Phone.press("DOWN");
			Phone.press("RIGHT");
			Phone.press("SOFT2");
		}

		Phone.moveTo(1);

		for (int i = 0; i < hill; i++)
			Phone.press("RIGHT");

		// Seeded last so no menu action can draw from the game's dice first.
		seed(seed);
		Phone.choose(2);
		Phone.waitUntil(() -> GameCanvas.instance.currentScreen == GameCanvas.instance.game);
	}

	@Test
	public void singleHillWithTwoPlayersScoresRecordsAndReturnsToMenu() throws Exception
	{
		startSingleHill(true, 0, 3);
		// Wind is the first draw after the start, so it is taken here before expected() runs.
		int wind = random(-2, 2);
		assertEquals(wind, state("wind"));

		// a take-off at the table edge, then one with no press at all
		jump(20);
		// Take-off on frame 20 gives quality 10; frame 17 gives 4 and no press gives 0, as the
		// other tests expect.
		assertEquals(10, state("quality"));
		int[] first = expected(0, wind, 10, false);
		assertJump(first);
		// SELECT after landing hands over to slot 2, whose suit bank becomes the jumper sheet's
		// images.
		Phone.press("SELECT");
		assertEquals(1, state("player"));
		assertSame(SkiJumpScreen.suitBanks[JumpScreen.playerSuits[1]], SkiJumpScreen.jumperSheet.images);

		wind = random(-2, 2);
		jump(-1);
		assertEquals(0, state("quality"));
		int[] second = expected(0, wind, 0, false);
		assertJump(second);

		Phone.press("SELECT");
		assertEquals(RESULTS, state("phase"));
		// Hill 0's records, each a name and "points distance", best first.
		String[][] records = JumpScreen.scoreTable[0];
		assertEquals(first[2] + " " + first[0], records[0][1]);
		assertEquals(JumpScreen.playerNames[0], records[0][0]);
		assertEquals(second[2] + " " + second[0], records[1][1]);

		Phone.press("SELECT");
		Phone.waitUntil(() -> GameCanvas.instance.currentScreen == GameCanvas.instance.menuScreen && !JumpScreen.reloadingImages);
		assertFalse(SkiJumpScreen.gameStarted);
		assertSame(JumpScreen.mainMenu, JumpScreen.currentPanel);

		// the records view shows the hill's places
		Phone.choose(1);
		Phone.choose(0);
		assertTrue(JumpScreen.showingRecords);
		Thread.sleep(200);
		assertTrue(GameCanvas.instance.loopThread.isAlive());
	}

	@Test
	public void takeOffQualityFollowsTheTiming() throws Exception
	{
		startSingleHill(false, 0, 5);
		jump(17);
		assertEquals(4, state("quality"));
	}

	@Test
	public void fallingPastTiltFiveScoresFallStyleAndNeverBelowZero() throws Exception
	{
		// Holding DOWN through the flight drives the tilt past 5, so the jump ends in a fall.
		startSingleHill(false, 9, 11);
		jump(-1);
		Phone.hold("DOWN");
		Phone.waitUntil(() -> state("phase") == LANDED);
		Phone.release("DOWN");
		assertTrue(flag("fallen"));
		assertTrue(Math.abs(state("tilt")) > 5);
		assertTrue(state("style") >= 3 * 85 && state("style") <= 3 * 95);
		assertEquals(0, state("points"));
		assertFalse(JumpScreen.hillUnlocked[0]);
	}

	@Test
	public void telemarkCountsOnlyCloseToTheGround() throws Exception
	{
		startSingleHill(false, 0, 1);
		int wind = random(-2, 2);
		jump(20);
		GameCanvas.frameDurationMs = 200;
		Phone.press("SELECT");
		Phone.waitUntil(() -> !flag("jumpPending"));
		assertFalse(flag("telemark"));

		// Only below height 12 does the press set telemark, which raises each judge's base by 20.
		Phone.waitUntil(() -> state("height") < 12);
		Phone.press("SELECT");
		assertJump(expected(0, wind, 10, true));
		assertTrue(flag("telemark"));
	}

	@Test
	public void aJumpTakesItsRecordPlaceAndTheFifthDrops() throws Exception
	{
		String[] distances = { "1000", "600", "500", "400", "300" };

		for (int i = 0; i < 5; i++)
			JumpScreen.scoreTable[0][i] = new String[] { "R" + i, "0 " + distances[i] };

		startSingleHill(false, 0, 1);
		int wind = random(-2, 2);
		jump(20);
		int[] jump = expected(0, wind, 10, false);
		assertJump(jump);
		// The jump lands between the third and fourth records and takes place 3 though its points
		// beat every record's 0, so places follow distance, and 300 drops off.
		assertEquals(485, jump[0]);
		String[][] records = JumpScreen.scoreTable[0];
		assertEquals("0 500", records[2][1]);
		assertEquals(jump[2] + " " + jump[0], records[3][1]);
		assertEquals("0 400", records[4][1]);
	}

	@Test
	public void aBalancedJumpReachingKOnHillTenUnlocksHillEleven() throws Exception
	{
		// On hill 9 k is 120, so distance 1200 means reaching K.
		startSingleHill(false, 9, 9);
		jump(20);

		// keep the balance as a player does: up against a forward tilt, down against a backward one
		GameCanvas canvas = GameCanvas.instance;
		GameCanvas.frameDurationMs = 200;

		for (int frame = state("frame"); state("phase") == FLIGHT; frame = state("frame"))
		{
			int done = frame;
			Phone.waitUntil(() -> state("phase") != FLIGHT || state("frame") > done);
			int tilt = state("tilt");

			// press and release land together between two frames: one frame of the key
			if (state("phase") == FLIGHT && tilt != 0)
			{
				// Fifty milliseconds into a 200 ms frame, both key events fall between the same
				// two frames.
				Thread.sleep(50);
				// Calling the canvas directly skips Phone.press, whose waits on the pending flags
				// could stretch the key over more frames.
				canvas.keyPressed(Phone.keyCode(tilt > 0 ? "UP" : "DOWN"));
				canvas.keyReleased(Phone.keyCode(tilt > 0 ? "UP" : "DOWN"));
			}
		}

		assertFalse(flag("fallen"));
		assertTrue(state("distance") >= 1200);
		assertTrue(JumpScreen.hillUnlocked[0]);
		assertTrue(JumpScreen.hillItems[10].fixed);
	}

	@Test
	public void inGameMenuResumesShowsHelpAndGoesBack() throws Exception
	{
		startSingleHill(false, 0, 3);
		Phone.press("SOFT2");
		assertTrue(SkiJumpScreen.menuOpen);
		Phone.press("SELECT");
		assertFalse(SkiJumpScreen.menuOpen);

		Phone.press("SOFT2");
		Phone.press("DOWN");
		Phone.press("SELECT");
		assertEquals(31, ((MenuScreen) SkiJumpScreen.currentMenu).textId);
		Phone.press("SOFT2");
		assertTrue(SkiJumpScreen.menuOpen);
		assertFalse(SkiJumpScreen.currentMenu instanceof MenuScreen);
		// Back from help, the in-game menu's item 2 leaves for the main menu.
		Phone.press("DOWN");
		Phone.press("SELECT");
		Phone.waitUntil(() -> GameCanvas.instance.currentScreen == GameCanvas.instance.menuScreen && !JumpScreen.reloadingImages);
		assertFalse(SkiJumpScreen.gameStarted);
	}

	@Test
	public void tournamentQuitAfterHillOneContinuesAfterARestart() throws Exception
	{
		Phone.choose(0);
		Phone.choose(1);
		Phone.choose(2);
		Phone.waitUntil(() -> GameCanvas.instance.currentScreen == GameCanvas.instance.game);
		jump(-1);
		Phone.waitUntil(() -> state("phase") == LANDED);
		int points = state("points");
		Phone.press("SELECT");
		assertEquals(RESULTS, state("phase"));
		Phone.press("SELECT");
		assertEquals(STANDINGS, state("phase"));
		assertEquals(1, JumpScreen.selectedHill);

		// quit: in-game menu, back to the menu, exit
		Phone.press("SOFT2");
		Phone.press("DOWN");
		Phone.press("DOWN");
		Phone.press("SELECT");
		Phone.waitUntil(() -> GameCanvas.instance.currentScreen == GameCanvas.instance.menuScreen);
		// EXIT, confirm, then SOFT2 declines the more-games offer so the program ends and restart
		// can join its thread.
		Phone.choose(6);
		Phone.press("SELECT");
		Phone.press("SOFT2");
		Phone.restart();
		Phone.press("SOFT2");

		Phone.choose(0);
		Phone.choose(1);
		// The saved tournament is offered, and continuing reopens its standings with the first
		// jump's total.
		assertSame(JumpScreen.continueScreen, JumpScreen.currentPanel);
		Phone.press("SELECT");
		Phone.waitUntil(() -> GameCanvas.instance.currentScreen == GameCanvas.instance.game);
		assertEquals(STANDINGS, state("phase"));
		assertEquals(points, ((int[]) screen("totals"))[0]);
		Phone.press("SELECT");
		assertEquals(1, GameCanvas.instance.game.hill);
		assertEquals(0, state("phase"));
	}
}
