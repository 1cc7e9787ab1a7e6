/*
 * Starts the emulator with nothing saved before each test, walks the menus with the device's keys
 * and checks JumpScreen's static panels, flags and text ids. Panels are compared by identity, so a
 * test fails if an equal but different panel is shown. The constants are item positions in the
 * main menu, handed to Phone.choose.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** What the menu offers, run from the MIDlet's start with the device's keys. */
public class MenuJobsTest
{
	// main menu items
	private static final int PLAY = 0, RECORDS = 1, OPTIONS = 2, HELP = 3, ABOUT = 4, MORE_GAMES = 5, EXIT = 6;

	@Before
	public void startPhone() throws Exception
	{
		Phone.start();
	}

	@After
	public void stopPhone() throws Exception
	{
		Phone.stop();
	}

	@Test
	public void startLoadsThenAsksLanguageAndSoundThenShowsMainMenu() throws Exception
	{
		// Every other test presses keys by these names, so a device profile that mapped them
		// differently would break them all; this loop pins each name to its code.
		int[] codes = { -1, -6, -2, -5, -20, -21, -22, -8, 48, 57 };
		String[] keys = { "UP", "DOWN", "LEFT", "RIGHT", "SELECT", "SOFT1", "SOFT2", "BACK_SPACE", "0", "9" };

		for (int i = 0; i < keys.length; i++)
			assertEquals(keys[i], codes[i], Phone.keyCode(keys[i]));

		// By the time launch returns, loading has reached step 18 and the progress mark has moved.
		assertEquals(18, GameCanvas.getLoadingStep());
		assertTrue(GameCanvas.progressMark > 0);

		// first run: the language list refuses back
		assertTrue(JumpScreen.choosingLanguage);
		// SOFT2 is refused on the first-run language list; only SELECT moves on, to sound question
		// 121.
		Phone.press("SOFT2");
		assertTrue(JumpScreen.choosingLanguage);
		Phone.press("SELECT");
		assertFalse(JumpScreen.choosingLanguage);
		assertSame(JumpScreen.soundScreen, JumpScreen.currentPanel);
		assertEquals(121, JumpScreen.soundScreen.textId);

		// Answering the sound question with SELECT leaves the sound button at index 0.
		Phone.press("SELECT");
		assertSame(JumpScreen.mainMenu, JumpScreen.currentPanel);
		assertEquals(0, JumpScreen.soundButton.index);
		// Text ids of the main menu items in order; item 5, more games, uses 142.
		int[] items = { 0, 7, 1, 2, 3, 142, 4 };

		for (int i = 0; i < items.length; i++)
			assertEquals(items[i], ((MenuItem) JumpScreen.mainMenu.items.elementAt(i)).textId);
	}

	@Test
	public void playersAreNamedDressedAndActivated() throws Exception
	{
		Phone.toMainMenu();
		Phone.choose(PLAY);
		Phone.choose(0);
		Phone.choose(0);
		assertTrue(JumpScreen.editingPlayers);

		Phone.press("DOWN");
		// RIGHT on slot 2 switches it on.
		Phone.press("RIGHT");
		assertTrue(JumpScreen.playerActive[1]);

		// name: clear the old one, then one letter per key 2 to 9
		Phone.press("SELECT");
		Phone.press("SELECT");
		assertTrue(JumpScreen.typingName);

		// Eight BACK_SPACE presses clear the old name.
		for (int i = 0; i < 8; i++)
			Phone.press("BACK_SPACE");

		// One press of each key 2 to 9 gives that key's first letter, hence ADGJMPTW.
		for (int key = 2; key <= 9; key++)
			Phone.press("" + key);

		Phone.press("SOFT1");
		assertEquals("ADGJMPTW", JumpScreen.playerNames[1]);

		// suit, shown on the jumper
		Phone.press("DOWN");
		// RIGHT on the suit row picks suit 1 and swaps the jumper sheet's images to that suit's
		// bank at once.
		Phone.press("RIGHT");
		assertEquals(1, JumpScreen.playerSuits[1]);
		assertSame(SkiJumpScreen.suitBanks[1], SkiJumpScreen.jumperSheet.images);

		Phone.press("SOFT2");
		Phone.press("SOFT2");
		assertFalse(JumpScreen.editingPlayers);
		assertSame(JumpScreen.singleHillMenu, JumpScreen.currentPanel);
	}

	@Test
	public void multiTapCyclesTheKeysLettersAndBackDeletes() throws Exception
	{
		Phone.toMainMenu();
		Phone.choose(PLAY);
		Phone.choose(0);
		Phone.choose(0);
		Phone.press("SELECT");
		Phone.press("SELECT");

		for (int i = 0; i < 8; i++)
			Phone.press("BACK_SPACE");

		// PQRS wraps round to P; a pause ends the letter
		for (int i = 0; i < 5; i++)
			Phone.press("7");

		JumpScreen menu = GameCanvas.instance.menuScreen;
		// keyGroup returns to -1 when the pause commits the pending letter, so the next key starts
		// a new one.
		Phone.waitUntil(() -> menu.keyGroup == -1);
		Phone.press("9");
		Phone.press("9");
		// Two presses of 9 pick its second letter, which BACK_SPACE removes before 8 adds T.
		Phone.press("BACK_SPACE");
		Phone.press("8");
		Phone.press("SOFT1");
		assertEquals("PT", JumpScreen.playerNames[0]);
	}

	@Test
	public void noActivePlayerShowsNoticeAndActivatesSlotOne() throws Exception
	{
		Phone.toMainMenu();
		Phone.choose(PLAY);
		Phone.choose(1);
		Phone.choose(0);
		// LEFT switches slot 1 off, leaving no player active.
		Phone.press("LEFT");
		assertFalse(JumpScreen.playerActive[0]);

		// Leaving with no active player shows notice 105 and has already switched slot 1 back on.
		Phone.press("SOFT2");
		assertSame(JumpScreen.noPlayerScreen, JumpScreen.currentPanel);
		assertEquals(105, JumpScreen.noPlayerScreen.textId);
		assertTrue(JumpScreen.playerActive[0]);
		Phone.press("SELECT");
		assertSame(JumpScreen.tournamentMenu, JumpScreen.currentPanel);
	}

	@Test
	public void singleHillRefusesLockedHillAndStartsOnAnOpenOne() throws Exception
	{
		Phone.toMainMenu();
		Phone.choose(PLAY);
		Phone.choose(0);
		// The single-hill menu opens on its start item; UP reaches the hill item, which ten RIGHT
		// presses move to hill 10.
		Phone.press("UP");

		for (int i = 0; i < 10; i++)
			Phone.press("RIGHT");

		assertEquals(10, JumpScreen.selectedHill);
		assertFalse(JumpScreen.hillItems[10].fixed);
		// Hill 10 is not fixed on a first run, so start shows locked notice 127 instead of the
		// game.
		Phone.choose(2);
		assertSame(JumpScreen.lockedHillScreens[0], JumpScreen.currentPanel);
		assertEquals(127, JumpScreen.lockedHillScreens[0].textId);

		Phone.press("SOFT2");
		Phone.press("UP");
		Phone.press("SELECT");
		Phone.press("SELECT");
		// After the notice the hill stands at 12; three LEFT presses reach hill 9, which starts.
		assertEquals(12, JumpScreen.selectedHill);
		Phone.press("LEFT");
		Phone.press("LEFT");
		Phone.press("LEFT");
		Phone.choose(2);
		Phone.waitUntil(() -> GameCanvas.instance.currentScreen == GameCanvas.instance.game);
		assertTrue(SkiJumpScreen.gameStarted);
		assertEquals(9, GameCanvas.instance.game.hill);
	}

	@Test
	public void tournamentStartsWithItsLengthAndASavedOneAsksToContinue() throws Exception
	{
		Phone.toMainMenu();
		Phone.choose(PLAY);
		Phone.choose(1);
		Phone.press("UP");
		// UP reaches the length item, and RIGHT sets it to index 1.
		Phone.press("RIGHT");
		assertEquals(1, JumpScreen.lengthItem.index);
		Phone.choose(2);
		Phone.waitUntil(() -> GameCanvas.instance.currentScreen == GameCanvas.instance.game);
		assertEquals(1, JumpScreen.tournamentState);
		assertEquals(0, GameCanvas.instance.game.hill);

		// leave through the in-game menu: the tournament stays saved
		Phone.press("SOFT2");
		Phone.press("DOWN");
		Phone.press("DOWN");
		Phone.press("SELECT");
		Phone.waitUntil(() -> GameCanvas.instance.currentScreen == GameCanvas.instance.menuScreen);
		Phone.choose(PLAY);
		Phone.choose(1);
		// With a tournament saved, choosing it asks to continue with text 125.
		assertSame(JumpScreen.continueScreen, JumpScreen.currentPanel);
		assertEquals(125, JumpScreen.continueScreen.textId);
		// SOFT2 declines and shows the tournament menu.
		Phone.press("SOFT2");
		assertSame(JumpScreen.tournamentMenu, JumpScreen.currentPanel);

		// Choosing the tournament again and confirming with SELECT resumes the saved one.
		Phone.press("SOFT2");
		Phone.choose(1);
		Phone.press("SELECT");
		Phone.waitUntil(() -> GameCanvas.instance.currentScreen == GameCanvas.instance.game);
		assertTrue(SkiJumpScreen.gameStarted);
	}

	@Test
	public void recordsShowEachHillWithEmptyPlaces() throws Exception
	{
		Phone.toMainMenu();
		Phone.choose(RECORDS);
		// Item 1 of the hills list opens that hill's records.
		Phone.choose(1);
		assertTrue(JumpScreen.showingRecords);
		assertEquals(1, JumpScreen.selectedHill);

		Phone.press("RIGHT");
		Phone.press("RIGHT");
		Phone.press("LEFT");
		assertEquals(2, JumpScreen.selectedHill);
		Phone.press("DOWN");
		Phone.press("UP");

		// empty places are drawn without a score
		Thread.sleep(200);
		assertTrue(GameCanvas.instance.loopThread.isAlive());

		// SELECT on a records page asks to send, text 136; SOFT2 returns to the hills list.
		Phone.press("SELECT");
		assertSame(JumpScreen.sendScreen, JumpScreen.currentPanel);
		assertEquals(136, JumpScreen.sendScreen.textId);
		Phone.press("SOFT2");
		assertSame(JumpScreen.hillsMenu, JumpScreen.currentPanel);
	}

	@Test
	public void optionsSwitchSoundVibrationHintsLanguageAndResetRecords() throws Exception
	{
		Phone.toMainMenu();
		// A record is put in first so the reset has something to clear.
		JumpScreen.scoreTable[0][0] = new String[] { "ACE", "1000 500" };
		Phone.choose(OPTIONS);
		assertEquals(1, JumpScreen.soundButton.index);
		// After toMainMenu the sound is at index 1, and SELECT turns it to 0.
		Phone.press("SELECT");
		assertEquals(0, JumpScreen.soundButton.index);

		Phone.press("DOWN");
		Phone.press("RIGHT");
		assertEquals(1, JumpScreen.vibrationButton.index);
		Phone.press("DOWN");
		Phone.press("RIGHT");
		assertEquals(1, JumpScreen.hintsButton.index);

		Phone.choose(3);
		assertTrue(JumpScreen.choosingLanguage);
		Phone.press("DOWN");
		Phone.press("SELECT");
		assertEquals(1, JumpScreen.languageIndex);
		// After picking language 1, text 0 of group 0 reads PLAY.
		assertEquals("PLAY", BitmapFont.decodeCodes(0, 0));

		Phone.choose(4);
		// Reset asks with text 13; confirming clears each score to an empty string.
		assertSame(JumpScreen.resetScreen, JumpScreen.currentPanel);
		assertEquals(13, JumpScreen.resetScreen.textId);
		Phone.press("SELECT");
		assertSame(JumpScreen.optionsMenu, JumpScreen.currentPanel);
		assertEquals("", JumpScreen.scoreTable[0][0][1]);
	}

	@Test
	public void helpShowsThreeScrollingPages() throws Exception
	{
		Phone.toMainMenu();
		Phone.choose(HELP);
		MenuScreen[] pages = { JumpScreen.helpPage1Screen, JumpScreen.helpPage2Screen, JumpScreen.helpPage3Screen };

		for (int i = 0; i < 3; i++)
		{
			Phone.choose(i);
			assertSame(pages[i], JumpScreen.currentPanel);
			assertEquals(31 + i, pages[i].textId);
			// DOWN is held until the page has scrolled at least one step.
			Phone.hold("DOWN");
			Phone.waitUntil(() -> ((MenuScreen) JumpScreen.currentPanel).scrollSteps > 0);
			Phone.release("DOWN");
			// SOFT2 returns to the help list, from which choose moves on to the next page.
			Phone.press("SOFT2");
			assertSame(JumpScreen.helpMenu, JumpScreen.currentPanel);
		}
	}

	@Test
	public void aboutShowsNameAndVersionFromTheDescriptor() throws Exception
	{
		Phone.toMainMenu();
		Phone.choose(ABOUT);
		assertSame(JumpScreen.aboutScreen, JumpScreen.currentPanel);
		// The title joins the name and version from the descriptor given to the emulator.
		assertEquals("SKI JUMPING 1.0.0", JumpScreen.aboutScreen.titleText);
		Phone.press("SOFT2");
		assertSame(JumpScreen.mainMenu, JumpScreen.currentPanel);
	}

	@Test
	public void moreGamesBrowsesShowsTextWithoutLinkAndQuitsToALink() throws Exception
	{
		Phone.toMainMenu();
		Phone.choose(MORE_GAMES);
		// State 1 browses three entries, and DOWN moves to index 2.
		assertEquals(1, GameCanvas.moreGamesState);
		assertEquals(3, GameCanvas.instance.moreGamesCount);
		Phone.press("DOWN");
		assertEquals(2, GameCanvas.moreGamesIndex);

		// the third picture has no WAP-3 link: the MoreGames text
		Phone.press("SELECT");
		assertEquals(3, GameCanvas.moreGamesState);
		Phone.press("SOFT2");
		assertEquals(1, GameCanvas.moreGamesState);

		Phone.press("UP");
		// An entry with a link sets linkPending and linkUrl.
		Phone.press("SELECT");
		assertTrue(GameCanvas.linkPending);
		assertEquals("games.example/ski-jumping-2", GameCanvas.linkUrl);
		// Following a link ends the loop thread within ten seconds.
		GameCanvas.instance.loopThread.join(10000);
		assertFalse(GameCanvas.instance.loopThread.isAlive());
	}

	@Test
	public void exitSavesAndTheNextStartLoads() throws Exception
	{
		Phone.toMainMenu();
		Phone.choose(OPTIONS);
		// Item 2 switches hints on, so the restart can show it was saved.
		Phone.choose(2);
		assertEquals(1, JumpScreen.hintsButton.index);
		Phone.press("SOFT2");
		Phone.choose(EXIT);
		assertSame(JumpScreen.exitScreen, JumpScreen.currentPanel);
		assertEquals(30, JumpScreen.exitScreen.textId);

		// through the more-games offer
		Phone.press("SELECT");
		assertEquals(2, GameCanvas.moreGamesState);
		// SOFT2 declines the offer and the program ends; restart keeps the saved files.
		Phone.press("SOFT2");
		Phone.restart();
		// Saved data loads, so no language is asked and hints are still on.
		assertFalse(GameCanvas.loadFailed);
		assertFalse(JumpScreen.choosingLanguage);
		assertSame(JumpScreen.soundScreen, JumpScreen.currentPanel);
		assertEquals(1, JumpScreen.hintsButton.index);
	}

	@Test
	public void hidingTheCanvasPausesTheCompetitionUntilTheNextKey() throws Exception
	{
		Phone.toMainMenu();
		Phone.choose(PLAY);
		Phone.choose(0);
		Phone.press("SELECT");
		Phone.waitUntil(() -> GameCanvas.instance.currentScreen == GameCanvas.instance.game);

		Display display = Display.getDisplay(FoofaMidlet.instance);
		// Showing another displayable hides the canvas, which pauses the game and opens its menu.
		display.setCurrent(new Form("elsewhere"));
		Phone.waitUntil(() -> GameCanvas.instance.game.paused);
		assertTrue(SkiJumpScreen.menuOpen);

		display.setCurrent(GameCanvas.instance);
		Phone.waitUntil(() -> GameCanvas.instance.isShown());
		// The first key after showing the canvas again unpauses the game and is also taken by the
		// menu, moving its selection to 1.
		Phone.press("DOWN");
		assertFalse(GameCanvas.instance.game.paused);
		assertEquals(1, SkiJumpScreen.currentMenu.selected);
	}
}
