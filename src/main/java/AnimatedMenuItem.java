/*
 * A menu row that pairs a fixed label with one value from a run of consecutive text codes, cycled
 * by nextFrame and prevFrame, so the value shown is code firstItem + index. When selected and too
 * wide for MenuItem.viewWidth, paint scrolls the text back and forth one pixel per call. The
 * scroll state lives in static MenuItem fields, so every item shares it.
 */
import javax.microedition.lcdui.Graphics;

public final class AnimatedMenuItem extends MenuItem
{
    public int firstItem;
    public int frameCount;
    public int index = 1;
    public int[] values;
    public static int maxWidth = 0;
    
    public AnimatedMenuItem(int textId, int firstItem, int frameCount, int spacing, int rowHeight)
    {
        super(textId, spacing, rowHeight);

        this.firstItem = firstItem;
        this.frameCount = frameCount;
        this.index = 0;
        // maxWidth keeps the largest half-width seen over all instances built so far; e.g. label
        // 40, gap 10 and first value 20 give (40+10+20)>>1 = 35, and anchor becomes 70.
        maxWidth = Math.max((BitmapFont.codeWidth(textId, 0) + 10 + BitmapFont.codeWidth(firstItem + 1, 0)) >> 1, maxWidth);
        
        values = new int[frameCount];
        
        for (int i = 0; i < frameCount; i++)
            values[i] = BitmapFont.codeWidth(firstItem + i, 0);
        anchor = maxWidth * 2;
    }
    
    public final void paint(Graphics g, boolean selected)
    {
        int tw = textWidth();
        
        // selected ?
        if (selected)
        {
            JumpScreen.showSideArrows = true;
            
            g.drawImage(JumpScreen.skinImages.images[7], 0, 0, 0);
            
            // Text that fits is drawn in place and the shared scroll state is reset to start at 0
            // moving left.
            if (tw <= MenuItem.viewWidth)
            {
                BitmapFont.drawAlignedThree(textId, 0, "", firstItem + index, 0, 2, MenuItem.textY, 0, -1, g, Graphics.LEFT);
                MenuItem.scrollLeft = true;
                MenuItem.scrollX = 0;
                
                return;
            }
            
            // Wider text is drawn into the shared offscreen buffer at offset scrollX, then the
            // buffer is blitted at x = 2.
            MenuItem.bufferGraphics.drawImage(JumpScreen.skinImages.images[7], -2, 0, 0);
            BitmapFont.drawAlignedThree(textId, 0, "", firstItem + index, 0, MenuItem.scrollX, MenuItem.textY, 0, -1, MenuItem.bufferGraphics, Graphics.LEFT);
            
            g.drawImage(MenuItem.bufferImage, 2, 0, 0);
            
            MenuItem.scrollX +=  MenuItem.scrollLeft ? -1 : 1;
            
            // Moving left stops once the text's right end would pass viewWidth - 4: the step is
            // undone and scrollPhase counts down before the direction flips and the pause resets
            // to 5. E.g. tw 100 and viewWidth 80: stepping to -25 gives 75 < 76, so scrollX stays
            // at -24.
            if ((MenuItem.scrollX + tw < (MenuItem.viewWidth - 4)) && MenuItem.scrollLeft)
            {
                MenuItem.scrollX -= MenuItem.scrollLeft ? -1 : 1;
            
                if (MenuItem.scrollPhase <= 0)
                {
                    MenuItem.scrollLeft = false;
                    MenuItem.scrollPhase = 5;
                }
                else
                    MenuItem.scrollPhase--;
            }

            // Moving right stops as soon as scrollX would go past 0, with the same countdown
            // before turning left again.
            if ((MenuItem.scrollX > 0) && !MenuItem.scrollLeft)
            {
                MenuItem.scrollX -= MenuItem.scrollLeft ? -1 : 1;
            
                if (MenuItem.scrollPhase <= 0)
                {
                    MenuItem.scrollLeft = true;
                    MenuItem.scrollPhase = 5;
                }
                else
                    MenuItem.scrollPhase--;
            }
            
            return;
        }
        
        // item desselected
        g.drawImage(JumpScreen.skinImages.images[6], 0, 0, 0);
		
        BitmapFont.drawGlyphs(textId, 0, 2, MenuItem.textY, g, 0);
        // The value sits 6 pixels after the label and is clipped to viewWidth - 10.
        BitmapFont.drawGlyphsClipped(firstItem + index, 0, 2 + BitmapFont.codeWidth(textId, 0) + 6, MenuItem.textY, g, MenuItem.viewWidth - 10);
    }
    
    public final void nextFrame()
    {
        index++;
        
        if (index >= frameCount)
            index = 0; 
        
        // For the vibration setting, landing on option 0 calls vibrate, which only vibrates while
        // that option is 0, so switching it on gives feedback.
        if ((this == JumpScreen.vibrationButton) && (index == 0))
            FoofaMidlet.vibrate();
    }
    
    public final void prevFrame() 
    {
        index--;
        
        if (index < 0)
            index = frameCount - 1; 
        
        if ((this == JumpScreen.vibrationButton) && (index == 0))
            FoofaMidlet.vibrate();
    }
    
    public final int textWidth()
    {
        // Includes the width of an empty string between label and value.
        return BitmapFont.codeWidth(textId, 0) + BitmapFont.textWidth("", 0, 0) + BitmapFont.codeWidth(firstItem + index, 0);
    }
}
