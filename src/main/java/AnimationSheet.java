/*
 * Loads a binary animation description made of parts, which are lists of images each with an
 * offset, and frames, which are lists of part references each with an offset, then draws one entry
 * of a frame with optional culling. The constructor runs loadFrames first, which marks in
 * imageUsed every image reachable from frames passing the filter. That array then decides which
 * images the ImageBank or loadImages keep. computeBounds runs last because it needs the loaded
 * image sizes to build each part's bounding box, which drawFrame uses for culling.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

public final class AnimationSheet
{
    /*
     FRAMES DATA
     partsCount (short)
     frameCount (short)
     encoding [1,2,3,4] (byte)
     
     if (encoding == 3) xyEncoding (byte): bit 0 = part x, bit 1 = part y, bit 2 = frame x, bit 3 = frame y (1 = short, 0 = byte)
     
     kazdy part:   imageCount [unsigned short], potem imageCount x { image [unsigned byte], x, y }
     kazda klatka: partCount [unsigned byte],   potem partCount x { part [short], x, y }
     
     PARTS VALUES ENCODING
     
     if (encoding == 1) { [byte, byte] }
     if (encoding == 2) { [short, short] }
     if (encoding == 3) { [short OR byte, short OR byte] }
     
     if (encoding == 4) 
     { 
     1 bajt: high nibble = gorne bity x, low nibble = gorne bity y
     1 bajt = x low value
     1 bajt = y low value
     (12 bitow, wartosci > 2048 sa ujemne)
     }
     */
    
    
    public short[][] partImages;     // [numer partu][licznik obrazka] = index
    public short[][] partX;          // [numer partu][licznik] = wartosc x
    public short[][] partY;          // [numer partu][licznik] = wartosc y
    /**
     * Per-part bounding box filled by computeBounds: the mins are the smallest image offsets, the
     * maxes the largest offset plus image width or height.
     */
    public short[] minX;
    public short[] maxX;
    public short[] maxY;
    public short[] minY;
    
    /**
     * A frame is a sequence of part references; drawFrame's partIndex picks one entry, so each
     * entry acts like a sub-step with its own offset in frameX and frameY.
     */
    public short[][] frameParts;     // [numer klatki][licznik partu] = index partu
    public short[][] frameX;
    public short[][] frameY;
    /**
     * Subtracted only from the near edges in drawFrame's cull tests, not from the draw position.
     */
    public short originX;
    public short originY;
    
    /**
     * Scratch values overwritten on every drawFrame call.
     */
    private short  curPart;
    private short  curFrameX;
    private short  curFrameY;
    private int    curPartCount;
    private short  curImageIndex;
    private short  curX;
    private short  curY;
    
    /**
     * When set, every part and frame offset is doubled as it is read.
     */
    private boolean scaled = false; // przeskalowac?
    
    public ImageBank images = null; // przechowuje obrazki
    
    public AnimationSheet(MIDlet midlet, String path, String ibPath, boolean[] imageFilter, boolean memBank, int origX, int origY){
        this(midlet, path, ibPath, imageFilter, memBank, origX, origY, false, 0);
    }
    
    // tworzenie animsheeta
    public AnimationSheet(MIDlet midlet, String path, String ibPath, boolean[] imageFilter,boolean memBank, int origX, int origY, boolean scale, int scaleFactor)
    {
        scaled = scale;
        originX = (short) origX;
        originY = (short) origY;
        
        // 256 entries cover every image index, since indices are read as unsigned bytes.
        boolean[] imageUsed = new boolean[256];
        
        // laduje animacje
        loadFrames(midlet, path, imageFilter, imageUsed);
        
        // memBank picks the ImageBank loader, which is given the scale settings; otherwise
        // loadImages fills a bare ImageBank and is not given them.
        if (memBank)
            images = new ImageBank(midlet, ibPath, scaleFactor, imageUsed, scaled);
        else
        {
            images = new ImageBank();            
            images.images = reloadImages(midlet, ibPath, imageUsed);
        }
        
        // Needs images loaded, since image sizes feed the bounds.
        computeBounds();
    }
    
    public final int getFrameCount()
    {
        // Number of frames, not parts.
        return frameParts.length;
    }
    
    public final int getFrameMaxX(int frameIndex, int layerIndex)
    {
        // layerIndex selects an entry of the frame; the result is the right edge of the part it
        // refers to, without that entry's frame offset.
        return maxX[frameParts[frameIndex][layerIndex]];
    }
    
    public final int getFrameMaxY(int frameIndex, int layerIndex)
    {
        return maxY[frameParts[frameIndex][layerIndex]];
    }
    
    private void computeBounds()
    {
        // Images set to null by filtering count as size 0, so their offset alone bounds the box,
        // and parts with no images keep all bounds at 0. E.g. images at (-5,3) sized 10x8 and at
        // (2,0) sized 4x4 give minX -5, maxX 6, minY 0, maxY 11.
        int len = partImages.length;
        
        minX = new short[len];
        maxX = new short[len];
        maxY = new short[len];
        minY = new short[len];
        
        for (int i = 0; i < len; i++)
        {
            int innerLen = partImages[i].length;
            
            // The first image seeds the box; the loop below widens it.
            if (innerLen > 0)
            {
                minX[i] = partX[i][0];
                
                int imW = 0;
                
                if (images.images[partImages[i][0]] != null) imW = images.images[partImages[i][0]].getWidth();
                maxX[i] = (short) (partX[i][0] + imW);
                
                int imH = 0;
                
                if (images.images[partImages[i][0]] != null) imH = images.images[partImages[i][0]].getHeight();
                maxY[i] = (short) (partY[i][0] + imH);
                minY[i] = partY[i][0];
            }
            
            for (int j = 1; j < innerLen; j++)
            {
                if (partX[i][j] < minX[i])
                    minX[i] = partX[i][j];
                
                int imW = 0;
                
                if (images.images[partImages[i][j]] != null) imW = images.images[partImages[i][j]].getWidth();
                
                if (partX[i][j] + imW > maxX[i])
                    maxX[i] = (short) (partX[i][j] + imW);
                
                int imH = 0;
                
                if (images.images[partImages[i][j]] != null) imH = images.images[partImages[i][j]].getHeight();
                
                if (partY[i][j] + imH > maxY[i])
                    maxY[i] = (short) (partY[i][j] + imH);
                
                if (partY[i][j] < minY[i])
                    minY[i] = partY[i][j];
            }
        }
    }
    
    private void loadFrames(MIDlet midlet, String filePath, boolean[] frameFilter, boolean[] imageUsed)
    {
        // Defaults used unless the header says otherwise; the x/y flags matter only in mode 3.
        byte mode = 1;              // encoding type
        boolean xByte = false;      // x encoding type
        boolean yByte = false;      // y encoding type
        boolean fxByte = false;     // frame x encoding type
        boolean fyByte = false;     // frame y encoding type
        
        InputStream istr = null;
        DataInputStream dis = null;
        boolean[] frameUsed = null;
        
        try
        {
            // The description is read as a resource from the application archive.
            istr = midlet.getClass().getResourceAsStream(filePath);
            dis = new DataInputStream(istr);
            
            // liczba partow
            short imgPartCount = dis.readShort();
            
            // liczba klatek
            short frmPartCount = dis.readShort();
            // One flag per part, set when a kept frame refers to it.
            frameUsed = new boolean[imgPartCount];
            
            // typ kodowania partow
            mode = dis.readByte();
            
            // okresl typ kodowania bajtow (bajt/short)
            if (mode == 3)
            {
                // A set bit selects a short for that value, a clear bit a signed byte.
                byte xyMode = dis.readByte();
                
                // x,y
                xByte = (xyMode & 0x01) == 1;
                yByte = ((xyMode >> 1) & 0x01) == 1;
                
                // frame x,y
                fxByte = ((xyMode >> 2) & 0x01) == 1;
                fyByte = ((xyMode >> 3) & 0x01) == 1;
            }
         
            
            partImages = new short[imgPartCount][];
            partX  = new short[imgPartCount][];
            partY  = new short[imgPartCount][];
            
            frameParts = new short[frmPartCount][];
            frameX     = new short[frmPartCount][];
            frameY     = new short[frmPartCount][];
            
            short count;
            
            // wczytaj partow
            for (int i = 0; i < imgPartCount; i++)
            {
                // Image count per part is an unsigned short, while frame entry counts below are an
                // unsigned byte, so a frame holds at most 255 entries.
                count = (short) dis.readUnsignedShort();
                
                partImages[i] = new short[count];
                partX[i]      = new short[count];
                partY[i]      = new short[count];
                
                for (int j = 0; j < count; j++)
                {
                    // Image index is an unsigned byte, 0..255, matching the 256-entry imageUsed
                    // array.
                    partImages[i][j] = (short) dis.readUnsignedByte();
                    
                    if (mode == 1)
                    {
                        partX[i][j] = (short) dis.readByte();
                        partY[i][j] = (short) dis.readByte();
                    }
                    else if (mode == 2)
                    {
                        partX[i][j] = dis.readShort();
                        partY[i][j] = dis.readShort();
                    }
                    else if (mode == 3)
                    {
                        partX[i][j] = xByte ? dis.readShort() : (short) dis.readByte();
                        partY[i][j] = yByte ? dis.readShort() : (short) dis.readByte();
                    }
                    else if (mode == 4)
                    {
                        // Mode 4 packs x and y into 12 bits each: the first byte holds the high
                        // nibbles, the next two the low bytes, and values above 2048 wrap
                        // negative. E.g. bytes 0x1F, 0x20, 0xFF give x = 0x120 = 288 and y = 0xFFF
                        // = 4095, then 4095 - 4096 = -1. The mask after the shift drops sign bits
                        // from the signed first byte.
                        int byte1 = dis.readByte();
                        int byte2 = dis.readUnsignedByte();
                        int byte3 = dis.readUnsignedByte();
                        
                        partX[i][j] = (short) (((byte1 >> 4) & 0x0f) << 8 | byte2);
                        partX[i][j] = (partX[i][j] > 2048 ? (short) (partX[i][j] - 4096) : partX[i][j]);
                        
                        partY[i][j] = (short) ((byte1 & 0x0f) << 8 | byte3);
                        partY[i][j] = (partY[i][j] > 2048 ? (short) (partY[i][j] - 4096) : partY[i][j]);
                    }
                    
                    // Compound assignment narrows the doubled value back to short.
                    if (scaled)
                    {
                        partX[i][j] *= 2;
                        partY[i][j] *= 2;
                    }
                }
            }
            
            // wczytaj klatki
            for (int i = 0; i < frmPartCount; i++)
            {
                count = (short) dis.readUnsignedByte();
                
                frameParts[i] = new short[count];
                frameX[i]     = new short[count];
                frameY[i]      = new short[count];
                
                for (int j = 0; j < count; j++)
                {
                    // The part reference is a signed short used directly as an index into the part
                    // arrays.
                    frameParts[i][j] = dis.readShort();
                    
                    // Without a filter every frame counts; with one, only frames flagged true mark
                    // their parts as needed, so the filter needs an entry per frame.
                    if ((frameFilter == null) || frameFilter[i]) 
                        frameUsed[ frameParts[i][j] ] = true;
                    
                    if (mode == 1)
                    {
                        frameX[i][j] = (short) dis.readByte();
                        frameY[i][j] = (short) dis.readByte();
                    }
                    else if (mode == 2)
                    {
                        frameX[i][j] = dis.readShort();
                        frameY[i][j] = dis.readShort();
                    }
                    else if (mode == 3)
                    {
                        frameX[i][j] = (fxByte ?  dis.readShort() :  (short) dis.readByte());
                        frameY[i][j] = (fyByte ?  dis.readShort() :  (short) dis.readByte());
                    }
                    else if (mode == 4)
                    {
                        int byte1 = dis.readByte();
                        int byte2 = dis.readUnsignedByte();
                        int byte3 = dis.readUnsignedByte();
                        
                        frameX[i][j] = (short) (((byte1 >> 4) & 0x0f) << 8 | byte2);
                        frameX[i][j] = (frameX[i][j] > 2048 ? (short) (frameX[i][j] - 4096) : frameX[i][j]);
                        
                        frameY[i][j] = (short) ((byte1 & 0x0f) << 8 | byte3);
                        frameY[i][j] = (frameY[i][j] > 2048 ? (short) (frameY[i][j] - 4096) : frameY[i][j]);
                    }
                    
                    if (scaled)
                    {
                        frameX[i][j] *= 2;
                        frameY[i][j] *= 2;
                    }
                }
            }
            
            dis.close();   dis = null;
            istr = null;
        }
        catch (Exception e)
        {
            // Errors are only printed; no exception reaches the caller.
            System.out.println("loadAnimationFile Exception: Błąd pliku o nazwie:  " + filePath);
            
            if (istr != null)  { try { istr.close(); } catch (Exception e2) { } }
            if (dis != null)   { try { dis.close();  } catch (Exception e2) { } }
        }
        
        // filtruj wykorzystane nr obrazkow
        for (int i = 0; i < partImages.length;i++)
        {
            if (frameUsed[i])
            {
                for (int j = 0; j < partImages[i].length; j++)
                    imageUsed[ partImages[i][j] ] = true;
            }
        }
    }
    
    /**
     * Reads an image pack: three skipped header bytes, an unsigned-byte count, then for each slot
     * either embedded encoded image data or a transform of an earlier slot. Filtering by imageUsed
     * happens only after every slot is built, so a derived image can still come from a source that
     * is later dropped.
     */
    static Image[] loadImages(MIDlet midlet, String filePath, boolean[] imageUsed)
    {
        // wczytywanie obrazkow
        InputStream istr = null;
        DataInputStream dis = null;
        Image image;
        Image[] images;
        byte[] imageCache = null;
        
        try
        {
            istr = midlet.getClass().getResourceAsStream(filePath);
            dis = new DataInputStream(istr);
            
            // 0..2 - ignoruj
            dis.readByte();
            dis.readByte();
            dis.readByte();
            
            int source;
            int count = 0;
            
            // 3 - liczba
            count = dis.readUnsignedByte();
            
            images = new Image[count];
            
            // postep ladowania dla paska
            if (ImageBank.cacheImages)
            {
                // Progress counters for a loading bar, reset here and bumped once per slot.
                ImageBank.totalCount = count;
                ImageBank.loadedCount = 0;
            }
            
            for (int idx = 0; idx < count; idx++)
            {
                image = null;
                
                if (ImageBank.cacheImages)
                    ImageBank.loadedCount++;
                
                // bit 7 = obrazek zapisany w pliku
                // bity 0..2 = transformacja wczesniejszego obrazka
                int format = dis.readByte();
   
                // Bit 7 set means the slot carries its own data: an unsigned-short length, then
                // that many bytes for Image.createImage. A length of 0 leaves the slot null.
                if (((format >> 7) & 0x01) == 1)
                {
                    int len;
                    
                    if ((len = dis.readUnsignedShort()) > 0)
                    {
                        imageCache = new byte[len];
                        
                        for (int i = 0; i < len; i++)
                            imageCache[i] = dis.readByte();
                        
                        image = Image.createImage(imageCache, 0, imageCache.length);
                        
                        imageCache = null;
                    }
                }
                else
                {
                    // source
                    source = dis.readUnsignedByte();
                    
                    // transformation
                    byte lastCap = (byte) (format & 0x07);
                    
                    // rotate 90
                    if (lastCap == 1)
                    {
                        image = Image.createImage(images[source], 0, 0, images[source].getWidth(), images[source].getHeight(), Sprite.TRANS_ROT90);
                    }
                    // rotate 180
                    else if (lastCap == 2)
                    {
                        image = Image.createImage(images[source], 0, 0, images[source].getWidth(), images[source].getHeight(), Sprite.TRANS_ROT180);
                    }
                    // rotate 270
                    else if (lastCap == 3)
                    {
                        image = Image.createImage(images[source], 0, 0, images[source].getWidth(), images[source].getHeight(), Sprite.TRANS_ROT270);
                    }
                    // mirror
                    else if (lastCap == 4)
                    {
                        image = Image.createImage(images[source], 0, 0, images[source].getWidth(), images[source].getHeight(), Sprite.TRANS_MIRROR);
                    }
                    // rotate 90, then mirror
                    else if (lastCap == 5)
                    {
                        // Combined transforms first store the rotated image in this slot, then
                        // mirror it; the mirrored result replaces it below.
                        images[idx] = Image.createImage(images[source], 0, 0, images[source].getWidth(), images[source].getHeight(), Sprite.TRANS_ROT90);
                        image = Image.createImage(images[idx], 0, 0, images[idx].getWidth(), images[idx].getHeight(), Sprite.TRANS_MIRROR);
                    }
                    // rotate 180, then mirror
                    else if (lastCap == 6)
                    {
                        images[idx] = Image.createImage(images[source], 0, 0, images[source].getWidth(), images[source].getHeight(), Sprite.TRANS_ROT180);
                        image = Image.createImage(images[idx], 0, 0, images[idx].getWidth(), images[idx].getHeight(), Sprite.TRANS_MIRROR);
                    }
                    // rotate 270, then mirror
                    else if (lastCap == 7)
                    {
                        images[idx] = Image.createImage(images[source], 0, 0, images[source].getWidth(), images[source].getHeight(), Sprite.TRANS_ROT270);
                        image = Image.createImage(images[idx], 0, 0, images[idx].getWidth(), images[idx].getHeight(), Sprite.TRANS_MIRROR);
                    }
                    else
                        continue;
                }
                
                images[idx] = image;
            }
            
            dis.close();
            dis = null;
            istr = null;
        }
        catch (Exception e)
        {
            System.out.println("loadImages Exception: Błąd pliku o nazwie:  " + filePath);

            images = null;
            
            if (istr != null)  { try { istr.close(); } catch (Exception e2) { } }
            if (dis != null)   { try { dis.close();  } catch (Exception e2) { } }
        }
        
        // filtruj zapotrzebowanie na obrazki
        if (imageUsed != null)
        {
            // Slots no frame needs are dropped to null; imageUsed must be at least as long as the
            // slot count, which a 256-entry array covers because the count is at most 255.
            for (int i=0; i < images.length; i++)
            {
                if (!imageUsed[i])
                    images[i] = null;
            }
        }
        
        return images;
    }
    
    private static Image[] reloadImages(MIDlet midlet, String filePath, boolean[] imageUsed)
    {
        return loadImages(midlet, filePath, imageUsed);
    }
    
    /**
     * Applies drawFrame-style index handling so a caller can keep a counter in range: an
     * out-of-range frame becomes 0, modes 0 and 3 wrap the entry index modulo the frame length,
     * mode 1 holds it on the last entry, and other modes leave it unchanged. E.g. 4 entries and
     * partIndex 9 give 1 in mode 0 and 3 in mode 1. The result is narrowed to byte.
     */
    public final byte wrapIndex(int frameIndex, int partIndex, int mode)
    {
        if (frameIndex >= frameParts.length)
            frameIndex = 0;
        
        // 0 - zawijaj
        if (mode == 0)
        {
            if (partIndex >= frameParts[frameIndex].length)
                partIndex = partIndex % frameParts[frameIndex].length;
        }
        // 1 - zatrzymaj na ostatnim
        else if (mode == 1)
        {
            if (partIndex >= frameParts[frameIndex].length)
                partIndex = frameParts[frameIndex].length - 1;
        }
        // 3 - zawijaj
        else if  (mode == 3)
        {
            if (partIndex >= frameParts[frameIndex].length)
                partIndex = partIndex % frameParts[frameIndex].length;
        }
        
        return (byte) partIndex;
    }
    
    // rysuje frame animacji
    public final void drawFrame(int frameIndex, int partIndex, int x, int y, int cull, Graphics g)
    {
        // clipping po frame
        if (frameIndex >= frameParts.length)
            frameIndex = 0;
        
        // clipping po partach
        if (partIndex >= frameParts[frameIndex].length)
            partIndex = partIndex % frameParts[frameIndex].length;
        
        // Before these lookups an out-of-range frame has fallen back to 0 and the entry index has
        // wrapped modulo the frame length, whatever wrap mode the caller uses.
        curPart = frameParts[frameIndex][partIndex];                  
        curFrameX  = frameX[frameIndex][partIndex];
        curFrameY  = frameY[frameIndex][partIndex];
        
        // cull (0 = nie sprawdzaj, 1 = sprawdz calosc, 2 = sprawdz calosc i kazda czesc)
        if ((cull == 1) || (cull == 2))
        {
            // The whole part is skipped when its box starts past the clip's right or bottom edge,
            // or ends left of or above 0. E.g. with a clip from 0 to 240, x 230, frame offset 0,
            // minX 20 and originX 0, the part starts at 250 > 240 and is not drawn.
            if ((x + curFrameX + (minX[curPart] - originX) > g.getClipX() + g.getClipWidth()) || (x + curFrameX + maxX[curPart] < 0) || 
                (y + curFrameY + (minY[curPart] - originY) > g.getClipY() + g.getClipHeight()) || (y + curFrameY + maxY[curPart] < 0))
                return;
        }
        
        // Draws the referenced part's images in stored order, so later images paint over earlier
        // ones.
        curPartCount = partImages[curPart].length;

        for (int i = 0; i < curPartCount; i++)
        {
            curImageIndex = partImages[curPart][i];
            curX = partX[curPart][i];
            curY = partY[curPart][i];
            
            if (cull == 2)  // sprawdz indywidualna czesc
            {
                // Mode 2 also tests each image by its own size, skipping those wholly outside in
                // the same way.
                if ((x + curX + curFrameX + (0 - originX) > g.getClipX() + g.getClipWidth()) || (x + curX + curFrameX + images.images[ curImageIndex ].getWidth() < 0) || 
                    (y + curY + curFrameY + (0 - originY) > g.getClipY() + g.getClipHeight()) ||(y + curY + curFrameY + images.images[ curImageIndex ].getHeight() < 0))
                    continue;
            }
            
            // Anchor 0 places the image by its top-left corner at x and y plus the part and frame
            // offsets.
            g.drawImage(images.images[ curImageIndex ], x + curX + curFrameX,  y + curY + curFrameY, 0);
        }
    }
}
