/*
 * Sends a hill's best record from the Records menu to a RecordServer on port 8080 and checks the
 * screen shown and what the server kept. Each test prefills hill 3 with one record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Sending records: the best record of a hill posted to the record server's stand-in. */
public class RecordServerTest
{
	private RecordServer server;

	@Before
	public void startPhone() throws Exception
	{
		Phone.start();
		Phone.toMainMenu();
		// Points 1234 and distance 705, in tenths of a metre, which the server keeps as 70.5.
		JumpScreen.scoreTable[3][0] = new String[] { "ACE", "1234 705" };
	}

	@After
	public void stopAll() throws Exception
	{
		Phone.stop();

		if (server != null)
			server.stop();
	}

	private static void sendBestOfHill(int hill) throws Exception
	{
		// Records in the main menu, then the hill.
		Phone.choose(1);
		Phone.choose(hill);
		assertTrue(JumpScreen.showingRecords);
		Phone.press("SELECT");
		assertSame(JumpScreen.sendScreen, JumpScreen.currentPanel);
		Phone.press("SELECT");
	}

	@Test
	public void aSentRecordIsAcceptedAndKept() throws Exception
	{
		// The server must listen before the send.
		server = new RecordServer(8080);
		sendBestOfHill(3);
		Phone.waitUntil(() -> JumpScreen.currentPanel == JumpScreen.sentScreen);
		assertEquals(138, JumpScreen.sentScreen.textId);
		assertEquals("ACE 3 70.5", server.records.get(0));
	}

	@Test
	public void withNothingListeningTheFailureShows() throws Exception
	{
		sendBestOfHill(3);
		Phone.waitUntil(() -> JumpScreen.currentPanel == JumpScreen.sendFailedScreen);
		assertEquals(139, JumpScreen.sendFailedScreen.textId);
	}

	@Test
	public void aHillWithNoRecordSendsNothing() throws Exception
	{
		server = new RecordServer(8080);
		sendBestOfHill(4);
		// Hill 4 has no record, so the confirm returns to the hills list and the server receives
		// nothing.
		assertSame(JumpScreen.hillsMenu, JumpScreen.currentPanel);
		Thread.sleep(500);
		assertTrue(server.records.isEmpty());
	}
}
