/*
 * Checks the sprite and font code that screens draw with. The emulator is loaded once and the loop
 * stopped, so these tests draw on their own images without the game thread running. The checks
 * cover reading a sheet file, culling, missing font characters and the end of a menu slide.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** What the start loads and every screen draws with: animation sheets, culling, the font, a menu's slide. */
public class SpriteSheetAndFontTest
{
	@BeforeClass
	public static void loadThenStopTheLoop() throws Exception
	{
		Phone.start();
		Phone.stop();
	}

	@Test
	public void encoding4SheetWithMoreThan256PartsKeepsItsCoordinates() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// A part count of 300 needs more than one byte, which is the case covered here.
		out.writeShort(300);
		out.writeShort(1);
		out.writeByte(4);

		// parts 0-298 are empty, part 299 holds image 0 at x 200, y 150
		for (int i = 0; i < 299; i++)
			out.writeShort(0);

		out.write(new byte[] { 0, 1, 0, 0, (byte) 200, (byte) 150 });

		// frame 0 shows part 299 at x 128, y 255
		out.write(new byte[] { 1, 1, 43, 0, (byte) 128, (byte) 255 });

		// Written to the test class path so the sheet loader can open it by the bare name.
		try (FileOutputStream file = new FileOutputStream("target/test-classes/encoding4"))
		{
			file.write(bytes.toByteArray());
		}

		AnimationSheet sheet = new AnimationSheet(FoofaMidlet.instance, "encoding4", "lg", null, true, 0, 0);
		// 200, 128 and 255 exceed a signed byte, so these checks fail unless the bytes are read
		// unsigned.
		assertEquals(200, sheet.partX[299][0]);
		assertEquals(150, sheet.partY[299][0]);
		assertEquals(128, sheet.frameX[0][0]);
		assertEquals(255, sheet.frameY[0][0]);
		assertNotNull(sheet.images.images[0]);
	}

	@Test
	public void culledFramesOnTheScreenAreDrawn()
	{
		int[] plain = drawJumper(0);
		assertFalse(isBlank(plain));
		// With the frame fully on screen, cull modes 1 and 2 must draw exactly the pixels mode 0
		// draws; the blank check keeps the comparison meaningful.
		assertArrayEquals(plain, drawJumper(1));
		assertArrayEquals(plain, drawJumper(2));
	}

	private static int[] drawJumper(int cull)
	{
		Image screen = Image.createImage(240, 299);
		SkiJumpScreen.jumperSheet.drawFrame(0, 0, 100, 120, cull, screen.getGraphics());
		int[] rgb = new int[240 * 299];
		screen.getRGB(rgb, 0, 240, 0, 0, 240, 299);
		return rgb;
	}

	private static boolean isBlank(int[] rgb)
	{
		for (int i = 0; i < rgb.length; i++)
		{
			if (rgb[i] != rgb[0])
				return false;
		}

		return true;
	}

	@Test
	public void textSkipsCharactersTheFontLacks()
	{
		Graphics g = Image.createImage(240, 299).getGraphics();
		// U+2603 is not in the font; both calls must draw around it without throwing.
		BitmapFont.drawText("A\u2603B", 10, 10, 0, -1, g, Graphics.LEFT);
		BitmapFont.drawTextBuffer(new StringBuffer("A\u2603B"), 10, 10, 0, -1, g, Graphics.LEFT);
	}

	@Test
	public void menuPaintedAtAnOffsetEndsItsSlide()
	{
		Graphics g = Image.createImage(240, 299).getGraphics();
		// Resetting the offsets starts a slide, and painting at an offset must end it within 50
		// paints.
		JumpScreen.resetScrollOffsets();

		for (int i = 0; i < 50 && JumpScreen.transitioning; i++)
			JumpScreen.mainMenu.paint(g, 10, 0);

		assertFalse(JumpScreen.transitioning);
	}
}
