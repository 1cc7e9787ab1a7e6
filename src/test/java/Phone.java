import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;

/**
 * Test helper: starts FoofaMidlet in MicroEmulator (headless, with the project's device profile
 * and descriptor, records in files) and presses the profile's keys on GameCanvas.
 */
final class Phone
{
	private static final String[] GAME_CLASSES = { "FoofaMidlet", "GameCanvas", "JumpScreen", "SkiJumpScreen", "Screen", "Menu",
			"MenuItem", "AnimatedMenuItem", "MenuScreen", "BitmapFont", "AnimationSheet", "ImageBank", "ServerRequestThread" };

	private Phone()
	{
	}

	/** A first start: nothing saved. */
	static void start() throws Exception
	{
		stop();
		delete(new File(System.getProperty("user.home"), ".microemulator"));
		launch();
	}

	/** The next start after the program quit by itself: the records stay. */
	static void restart() throws Exception
	{
		GameCanvas.instance.loopThread.join(10000);
		launch();
	}

	static void stop() throws Exception
	{
		if (GameCanvas.instance != null && GameCanvas.instance.loopThread.isAlive())
		{
			GameCanvas.instance.loopRunning = false;
			GameCanvas.instance.loopThread.join(10000);
		}
	}

	/** Language list and sound question of a first start, up to the main menu. */
	static void toMainMenu() throws Exception
	{
		press("SELECT");
		press("SOFT2");
	}

	private static void launch() throws Exception
	{
		freshStatics();
		GameCanvas.instance = null;
		Headless.main(new String[] { "--rms", "file", "--device", "device/skijumping.xml", "--propertiesjad", "target/SkiJumping.jad",
				"--appclassloader", "system", "FoofaMidlet" });
		waitUntil(() -> GameCanvas.instance != null);
		GameCanvas.frameDurationMs = 20;
		waitUntil(() -> GameCanvas.instance.currentScreen != null && !GameCanvas.isLoading());
	}

	/** The statics as a new virtual machine has them: read from a fresh copy of the classes. */
	private static void freshStatics() throws Exception
	{
		URLClassLoader fresh = new URLClassLoader(new URL[] { new File("target/classes").toURI().toURL() }, Phone.class.getClassLoader())
		{
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
			{
				synchronized (getClassLoadingLock(name))
				{
					Class<?> c = findLoadedClass(name);
					return c != null ? c : name.indexOf('.') < 0 ? findClass(name) : super.loadClass(name, resolve);
				}
			}
		};

		for (String name : GAME_CLASSES)
		{
			Class<?> initial = Class.forName(name, true, fresh);

			for (Field field : Class.forName(name).getDeclaredFields())
			{
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()))
				{
					Field value = initial.getDeclaredField(field.getName());
					value.setAccessible(true);
					field.setAccessible(true);
					field.set(null, value.get(null));
				}
			}
		}

		fresh.close();
	}

	private static void delete(File file)
	{
		File[] files = file.listFiles();

		for (int i = 0; files != null && i < files.length; i++)
			delete(files[i]);

		file.delete();
	}

	/** The key code that the device profile's button sends. */
	static int keyCode(String button)
	{
		for (Object b : DeviceFactory.getDevice().getButtons())
		{
			if (((J2SEButton) b).getName().equals(button))
				return ((J2SEButton) b).getKeyCode();
		}

		throw new IllegalArgumentException(button);
	}

	/** Presses and releases a key once the menu is still, each taken by its own frame. */
	static void press(String button) throws Exception
	{
		hold(button);
		release(button);
	}

	static void hold(String button) throws Exception
	{
		GameCanvas canvas = GameCanvas.instance;
		waitUntil(() -> !JumpScreen.transitioning && !canvas.keyPressPending && !canvas.keyReleasePending || !canvas.loopRunning);
		canvas.keyPressed(keyCode(button));
		waitUntil(() -> !canvas.keyPressPending || !canvas.loopRunning);
	}

	static void release(String button) throws Exception
	{
		GameCanvas canvas = GameCanvas.instance;
		canvas.keyReleased(keyCode(button));
		waitUntil(() -> !canvas.keyReleasePending || !canvas.loopRunning);
	}

	/** Moves the current menu's selection to an item. */
	static void moveTo(int item) throws Exception
	{
		while (JumpScreen.currentPanel.selected > item)
			press("UP");

		while (JumpScreen.currentPanel.selected < item)
			press("DOWN");
	}

	/** Moves the current menu's selection to an item and selects it. */
	static void choose(int item) throws Exception
	{
		moveTo(item);
		press("SELECT");
	}

	static void waitUntil(BooleanSupplier condition) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;

		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the phone did not get there");

			Thread.sleep(1);
		}
	}
}
