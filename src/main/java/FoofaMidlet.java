/*
 * Entry point that builds the game canvas and makes it current, forwards pause to it, opens a
 * pending link on exit, and offers static helpers for two looping MIDI tracks, vibration and
 * random numbers. The helpers reach the display and resources through the static instance, which
 * the constructor sets.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class FoofaMidlet extends MIDlet
{
    public Display display;
    public GameCanvas   canvas = null;
    
    public static FoofaMidlet instance;
    public static Player sounds[];
    public static Random random = new Random();

    public FoofaMidlet()
    {
        super();
        
        instance  = this;
        display = Display.getDisplay(this);
        
        // The canvas is created and shown here, so startApp has nothing to do.
        canvas  = new GameCanvas(this);
        
        display.setCurrent(canvas);
    }
    
    public void startApp()
    {
    }
    
    public void pauseApp()
    {
        canvas.pause();
    }
    
    public void destroyApp(boolean unconditional)
    {
        if (GameCanvas.linkPending)
        {
            try 
            {
                String url = GameCanvas.linkUrl;
                
                if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"))
                {
                    platformRequest(url);
                    return;
                }
                
                platformRequest("http://" + url);
            }
            catch (Exception e) { System.out.println("error platformRequest " + e.getMessage()); }
        }
    }
    
    // tworzenie muzyki
    public static void initSound()
    {
        sounds = new Player[2];
        
        for (int i = 0; i < 2; i++)
        {
            try
            {
                // Tracks are the resources /0.mid and /1.mid; a track that fails to load stays
                // null, and later calls on it are caught and ignored.
                InputStream is = instance.getClass().getResourceAsStream("/"+i+".mid");
                sounds[i] = Manager.createPlayer(is, "audio/midi");
                sounds[i].realize();
            }
            catch (Exception e) { }
        }
    }
    
    // odgrywanie muzyki
    public static void playSound(int index)
    {
        // Stopping both players first keeps only one track sounding.
        stopSound();

        try
        {
            // Plays the track 255 times in a row.
            sounds[index].setLoopCount(255);
            sounds[index].start();
        }
        catch (Exception e) { }
    }

    // zatrzymywanie muzyki
    public static void stopSound()
    {
        for (int i = 0; i < 2; i++)
        {
            try
            {
                sounds[i].stop();
                sounds[i].setMediaTime(-1L);
            }
            catch (Exception e) { }
        }
    }
    
    // wibracje
    public static void vibrate()
    {
        // Vibrates only while the vibration option is at index 0.
        if (JumpScreen.vibrationButton.index != 0) return;
        
        try
        {
            instance.display.vibrate(300);
        }
        catch (Exception e) { }
    }
    
    // losowanie liczb z przedzialu 
    public static int getRandom(int a, int b)
    {
        // The result is in a..b inclusive: e.g. a 1 and b 6 give nextInt % 6 in -5..5, abs 0..5,
        // plus 1.
        return a + Math.abs(random.nextInt() % (1 + b - a));
    }
       
}
