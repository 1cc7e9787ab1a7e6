import javax.microedition.lcdui.Graphics;

public abstract class Screen {
	public GameCanvas owner;

	public abstract void setBounds(int w, int h);

	public abstract void onKey(int key);

	public abstract void paint(Graphics g);

	public abstract void show();

	public abstract void hide();

	public abstract void update();
}
