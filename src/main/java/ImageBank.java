import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// bank obrazkow wczytany z pliku (format czyta AnimationSheet.loadImages)
public final class ImageBank
{
    public Image[] images = null;
    
    // liczenie obrazkow dla paska postepu
    public static boolean cacheImages = false;
    public static int totalCount = 0;
    public static int loadedCount = 0;
    
    public ImageBank()
    {
    }
    
    public ImageBank(MIDlet midlet, String path, int scaleFactor, boolean[] imageUsed)
    {
        this(midlet, path, scaleFactor, imageUsed, false);
    }
    
    // skalowanie nie jest uzywane
    public ImageBank(MIDlet midlet, String path, int scaleFactor, boolean[] imageUsed, boolean scaled)
    {
        images = AnimationSheet.loadImages(midlet, path, imageUsed);
    }
}
