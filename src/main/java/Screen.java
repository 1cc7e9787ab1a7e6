/*
 * Base for the screens of a GameCanvas: subclasses supply key handling, painting, show/hide and a
 * per-update step.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Screen {
	public GameCanvas owner;

	public abstract void onKeyPress(int action, int key);

	public abstract void onKeyRelease(int action);

	public abstract void paint(Graphics g);

	public abstract void show();

	public abstract void hide();

	public abstract void update();
}
