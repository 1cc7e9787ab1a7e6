/*
 * Loads a bitmap font and its text tables from a class resource, then draws strings and glyph-code
 * lines by clipping the Graphics to one glyph cell at a time and drawing the whole glyph sheet
 * shifted so only that cell shows. load reads the section offset table, the glyph and overlay
 * images, the per-image glyph layout and a list of text entries. loadPage reopens the same
 * resource and reads one section into texts, pageImageIndex, pageOffsets and glyphCodes. The width
 * methods repeat the drawing advance so anchoring and wrapping line up with what is drawn. The
 * wrapping methods split lines greedily at spaces and draw one row per line. All state is static
 * and shared: load must run before anything that reads layout, and loadPage before any page-based
 * drawing.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Bitmap font rendering with glyph images loaded from a resource
public final class BitmapFont {

    // Text arrays organized by font page
    // 2D array: [page][line] = text string
    public static String[][] texts; // Current page text
    /**
     * Filled by load only for entries whose info value is 0 or 1, each line unscrambled; the slots
     * of coded entries stay null.
     */
    public static String[][] fontTexts; // Font text

    /**
     * Filled by loadPage: [entry][line][code]. A code c of 0 or more indexes glyphChars and
     * glyphOffsets of the entry's image; a negative code c means extra glyph -c - 1. splitCodes
     * may replace an entry with its wrapped lines.
     */
    public static byte[][][] glyphCodes; // Byte codes: [page][line][characters]
    /**
     * Same layout as glyphCodes but filled by load, with charTypes giving the image index of each
     * entry.
     */
    public static byte[][][] textCodes; // Text codes for text areas
    /**
     * Character of each plain glyph code, searched linearly by drawText, textWidth and charIndex;
     * the first match wins.
     */
    private static char[][] glyphChars; // Glyph character mappings
    /**
     * Linear pixel positions of the form row * imageWidth + column; glyph j spans from entry j to
     * entry j + 1, so every drawable glyph j needs entry j + 1 to exist.
     */
    private static int[][] glyphOffsets; // Glyph pixel offsets in image
    /**
     * Characters served from the extra table, searched only after glyphChars has no match.
     */
    private static char[][] extraChars;
    /**
     * Start of each extra glyph in the same linear row/column form as glyphOffsets.
     */
    private static int[][] extraOffsets;
    /**
     * End of each extra glyph; its width is this value minus extraOffsets.
     */
    private static int[][] extraRightEdges;
    /**
     * Start of the overlay part of an extra glyph, in linear form over the overlay image width;
     * the drawn width is extraClipEnd minus this value.
     */
    private static int[][] extraClipX;
    private static int[][] extraClipEnd;
    /**
     * Horizontal shift of the overlay relative to the glyph's drawing position; extraOffsetY is
     * the vertical shift.
     */
    private static int[][] extraOffsetX;
    private static int[][] extraOffsetY;
    /**
     * One glyph sheet per font image; entries stay null when load runs with keepImages false.
     */
    public static Image[] glyphImages;
    /**
     * Null where the stored overlay length is 0 or keepImages is false; drawing an extra glyph
     * calls getWidth on it, so fonts with extra glyphs need an overlay.
     */
    public static Image[] overlayImages;
    /**
     * Row height of each sheet: it turns a row number into a y shift, serves as the clip height
     * and gives lineHeight.
     */
    private static int[] imageHeights;
    /**
     * Added to y, minus 2, before every glyph row is drawn.
     */
    public static int[] baselines;

    /**
     * Entries read as text, with info 0 or 1, keep the default 0.
     */
    public static int[] pageImageIndex; // Current image index per page
    /**
     * Filled by load as info - 2 for coded entries; 0 for string entries.
     */
    public static int[] charTypes; // Image index for each text entry
    /**
     * Read for coded entries and negative-marker entries; 0 for plain string entries.
     */
    public static int[] pageOffsets; // Value read with each page
    public static int[] pageFlags; // Value read with each text entry
    /**
     * Has size + 1 entries. loadPage skips sectionSizes[index] bytes counted from the end of this
     * table, so load must have filled it first.
     */
    private static int[] sectionSizes; // Byte offset of each section

    /**
     * Load initial font data and glyph images
     * @param app the MIDlet whose resources are read
     * @param onlyImages true to load only the images
     * @param keepImages true to keep the created images
     */
    public static void load(MIDlet app, boolean onlyImages, boolean keepImages) {
        // Starts as null so the finally block closes only a stream that was opened.
        DataInputStream dis = null;
        try {
            // If the resource is absent the first read throws, the catch swallows it and every
            // table keeps its earlier value.
            dis = new DataInputStream(app.getClass().getResourceAsStream("ft"));

            // Read section offsets
            int size = dis.readInt();
            // One int is read before the loop and size ints in it; for example, size 3 reads 4
            // offsets.
            sectionSizes = new int[size + 1];
            sectionSizes[0] = dis.readInt();
            for (int i = 0; i < size; i++)
                sectionSizes[i + 1] = dis.readInt();

            // Read and create glyph images
            size = dis.readInt();
            // Both arrays are sized by the image count even when keepImages is false, so their
            // entries then stay null.
            glyphImages = new Image[size];
            overlayImages = new Image[size];

            for (int i = 0; i < size; i++) {
                // Each image is stored as a byte length followed by that many bytes, read one byte
                // at a time.
                byte[] data = new byte[dis.readInt()];
                int j = 0;
                while (j < data.length)
                    data[j++] = dis.readByte();
                // The image is built whether or not it is kept; the stream has advanced past its
                // bytes either way.
                Image img = Image.createImage(data, 0, data.length);
                if (keepImages)
                    glyphImages[i] = img;

                // Optional overlay image
                int nLen = dis.readInt();
                data = new byte[nLen];
                // img is set to null in the empty case, so an overlay is never carried over from
                // the previous image.
                if (nLen != 0) {
                    j = 0;
                    while (j < data.length)
                        data[j++] = dis.readByte();
                    img = Image.createImage(data, 0, data.length);
                } else
                    img = null;
                if (keepImages)
                    overlayImages[i] = img;
            }

            // Skip remaining data if only loading images
            if (onlyImages)
                return;

            // Read glyph layout data
            imageHeights = new int[size];
            // The layout arrays are assigned only after the onlyImages return, so a call with
            // onlyImages true replaces the images but leaves the layout of an earlier full load in
            // place.
            baselines = new int[size];
            glyphChars = new char[size][];
            glyphOffsets = new int[size][];
            extraChars = new char[size][];
            extraOffsets = new int[size][];
            extraRightEdges = new int[size][];
            extraClipX = new int[size][];
            extraClipEnd = new int[size][];
            extraOffsetX = new int[size][];
            extraOffsetY = new int[size][];

            for (int i = 0; i < size; i++) {
                // Per-image record order: row height, glyph offsets, glyph characters, then the
                // extra glyph records.
                imageHeights[i] = dis.readInt();

                // Read glyph offsets
                int offsetLen = dis.readInt();
                // Drawing glyph j reads glyphOffsets[j + 1], so this count bounds which codes can
                // be drawn.
                glyphOffsets[i] = new int[offsetLen];
                for (int j = 0; j < offsetLen; j++)
                    glyphOffsets[i][j] = dis.readInt();

                // Read glyph character mappings (XOR encrypted)
                int charLen = dis.readInt();
                glyphChars[i] = new char[charLen];
                for (int j = 0; j < charLen; j++)
                    glyphChars[i][j] = (char) (dis.readChar() ^ j);

                // Read extra/special glyph data
                int extraLen = dis.readInt();
                extraChars[i] = new char[extraLen];
                extraOffsets[i] = new int[extraLen];
                extraRightEdges[i] = new int[extraLen];
                extraClipX[i] = new int[extraLen];
                extraClipEnd[i] = new int[extraLen];
                extraOffsetX[i] = new int[extraLen];
                extraOffsetY[i] = new int[extraLen];

                for (int j = 0; j < extraLen; j++) {
                    // Each extra record holds seven values in this order, and its char is XORed
                    // with its index in the extra table.
                    extraChars[i][j] = (char) (dis.readChar() ^ j);
                    extraOffsets[i][j] = dis.readInt();
                    extraRightEdges[i][j] = dis.readInt();
                    extraClipX[i][j] = dis.readInt();
                    extraClipEnd[i][j] = dis.readInt();
                    extraOffsetX[i][j] = dis.readInt();
                    extraOffsetY[i][j] = dis.readInt();
                }
            }

            // Read text data and page information
            int textCount = dis.readInt();
            // All four arrays are sized by the entry count, but each entry fills only fontTexts or
            // textCodes and leaves the other slot null.
            fontTexts = new String[textCount][];
            charTypes = new int[textCount];
            pageFlags = new int[textCount];
            textCodes = new byte[textCount][][];

            for (int i = 0; i < textCount; i++) {
                // The name is read only to move the stream past it.
                dis.readUTF(); // Skip name

                int info = dis.readInt();
                // Info 0 or 1 marks a string entry; any other value is a coded entry whose image
                // index is info - 2, so info 4 gives image 2.
                if (info != 0 && info != 1) {
                    // Encoded entry with image index and value
                    charTypes[i] = info - 2;
                    pageFlags[i] = dis.readInt();

                    // Read byte codes
                    int codeLen = dis.readInt();
                    // Each line is a length followed by that many signed codes.
                    textCodes[i] = new byte[codeLen][];
                    for (int j = 0; j < codeLen; j++) {
                        int subLen = dis.readInt();
                        textCodes[i][j] = new byte[subLen];
                        for (int k = 0; k < subLen; k++)
                            textCodes[i][j][k] = dis.readByte();
                    }
                } else {
                    // Font text page
                    int textLen = dis.readInt();
                    fontTexts[i] = new String[textLen];
                    for (int j = 0; j < textLen; j++) {
                        // Each line is stored scrambled and restored by unscramble.
                        fontTexts[i][j] = new String(unscramble(dis.readUTF()));
                    }
                }
            }
        } catch (Exception e) {
            // Ignore exceptions
        } finally {
            // A read failure ends loading silently and leaves later entries null or zero; only a
            // failure while closing is printed.
            try {
                if (dis != null)
                    dis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Load the texts and glyph codes of one section
    public static void loadPage(MIDlet app, int index) {
        // Page cache - stores an array of strings for multiple lines of text
        texts = null;
        // Image index cache - for each page, stores which glyph image to use
        pageImageIndex = null;
        // Per-page value cache
        pageOffsets = null;
        // Encoded text cache - for each page, stores glyph indices
        glyphCodes = null;
        // The old page arrays were just dropped, so collecting here lets them be reclaimed before
        // the new page is allocated.
        System.gc();

        DataInputStream dis = null;
        try {
            // The resource is reopened from the start on every call; no stream is kept between
            // calls.
            dis = new DataInputStream(app.getClass().getResourceAsStream("ft"));

            // Skip the section offset table
            int size = dis.readInt();
            // Reads past the offset table in the same shape load used: one int, then size ints.
            dis.readInt();
            for(int i = 0; i < size; ++i) {
                dis.readInt();
            }

            // If this section doesn't exist, skip processing
            if(index + 1 >= sectionSizes.length) {
                // Valid indices run from 0 to sectionSizes.length - 2; with 4 offsets only 0 to 2
                // load. On this return, and on any exception, the caches cleared above stay null.
                return;
            }

            // Seek to the specific page section using sectionSizes offset
            int skipped = 0;
            // skipBytes may skip fewer bytes than asked, so the loop repeats with the remainder.
            // loopCount caps the tries at the target offset plus one, so a stream that stops
            // skipping ends the loop.
            int loopCount = 0;
            do{
                // Remaining distance; for a target of 100 after 60 skipped this asks for 40.
                int skipThisTime = sectionSizes[index] - skipped;
                skipped += dis.skipBytes(skipThisTime);
                loopCount++;
            }while(skipped < sectionSizes[index] && loopCount <= sectionSizes[index]);

            // Hit when the cap was reached. An offset of 0 also lands here: the single pass leaves
            // loopCount at 1, which exceeds 0, so nothing is read.
            if(loopCount > sectionSizes[index]) {
                return;
            }

            // The section name is read only to advance the stream.
            dis.readUTF(); // Skip name

            int textsLen = dis.readInt();
            // All four caches are sized by this section's entry count and indexed by the same
            // entry number.
            texts = new String[textsLen][];
            pageImageIndex = new int[textsLen];
            pageOffsets = new int[textsLen];
            glyphCodes = new byte[textsLen][][];
            for(int i = 0; i < textsLen; i++) {
                int info = dis.readInt();
                // A negative marker stores its value before anything else and is always followed
                // by text lines.
                if(info < 0) {
                    // Negative marker: value first, image index stored as -marker - 2, then read as text
                    pageOffsets[i] = dis.readInt();
                    // For a marker of -5 the image index is 3.
                    info = -info - 2;
                    pageImageIndex[i] = info;
                    // Forcing info to 1 sends the entry to the string branch below.
                    info = 1;
                }

                // Info 2 or more is a coded entry with image index info - 2; info 0 or 1 is read
                // as text and keeps pageImageIndex and pageOffsets at 0.
                if(info != 0 && info != 1) {
                    // Encoded page: image index and value
                    pageImageIndex[i] = info - 2;
                    pageOffsets[i] = dis.readInt();

                    // Read encoded text for this page
                    int codeLen = dis.readInt();
                    // Same line layout load uses for textCodes.
                    glyphCodes[i] = new byte[codeLen][];
                    for(int j = 0; j < codeLen; j++) {
                        int subLen = dis.readInt();
                        glyphCodes[i][j] = new byte[subLen];
                        for(int k = 0; k < subLen; k++) {
                            glyphCodes[i][j][k] = dis.readByte();
                        }
                    }
                } else {
                    // Font text page
                    int textLen = dis.readInt();
                    texts[i] = new String[textLen];
                    for(int j = 0; j < textLen; j++) {
                        // Lines are restored with unscramble, as in load.
                        texts[i][j] = new String(unscramble(dis.readUTF()));
                    }
                }
            }

        } catch (Exception e) {
            // Ignore exceptions
        } finally {
            try {
                if (dis != null)
                    dis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Frees the temporary stream buffers once the new page is in place.
        System.gc();
    }


    /**
     * Unscramble a string stored with each character XORed by its position
     * Example:
     *   original:  "Hi"
     *   - position 0: 0x48 XOR 0 = 0x48
     *   - position 1: 0x69 XOR 1 = 0x68
     *   stored: "Hh"
     */
    private static char[] unscramble(String text) {
        // XOR is its own inverse, so this call turns a stored string into the original and an
        // original into its stored form.
        char[] result = new char[text.length()];
        for(char i=0; i < text.length(); i++) {
            result[i] = (char) (text.charAt(i) ^ i);
        }
        return result;
    }

    // ===== DRAWING FUNCTIONS =====
    // These functions convert byte codes to pixels on screen
    // Each byte code represents a character glyph in the font image

    // Draws one line of glyph codes of a page
    public static void drawGlyphs(int page, int line, int x, int y, Graphics g, int anchor) {
        // Any failure, such as a page that is not loaded or an image left null, prints the trace
        // and stops mid-line, skipping the clip reset below.
        try {
            // Reads the arrays loadPage filled, so a page must be loaded first.
            byte[] codes = glyphCodes[page][line];
            int pageImgIdx = pageImageIndex[page];
            // The sheet width splits each linear offset into a row and a column.
            int width = glyphImages[pageImgIdx].getWidth();
            // Horizontal anchor: RIGHT and HCENTER shift the start point
            if (anchor == Graphics.RIGHT)
                x -= codeWidth(page, line);
            else if (anchor == Graphics.HCENTER)
                x -= codeWidth(page, line) / 2;
            // Moves y down from the anchor point to the glyph row's baseline position.
            y += baselines[pageImgIdx] - 2;

            for(int i = 0; i < codes.length; i++) {
                int w,curOffset,sx,sy;
                if (codes[i] < 0) {
                    // Negative codes map onto the extra table: -1 gives extra 0, -3 gives extra 2.
                    int extraIdx = -codes[i] - 1;
                    curOffset = extraOffsets[pageImgIdx][extraIdx];
                    w = extraRightEdges[pageImgIdx][extraIdx] - curOffset;
                }
                else {
                    curOffset = glyphOffsets[pageImgIdx][codes[i]];
                    // Plain glyph width is the distance to the next offset.
                    w = glyphOffsets[pageImgIdx][codes[i] + 1] - curOffset;
                }
                // With a sheet width of 100 an offset of 250 lies in row 2 at column 50.
                sy = curOffset / width;
                sx = curOffset % width;

                // The clip is exactly one glyph cell; subtracting i pulls each later glyph one
                // more pixel left.
                g.setClip(x - i, y, w, imageHeights[pageImgIdx]);
                // The sheet is shifted so that source point (sx, sy * rowHeight) lands on the
                // clip's top-left corner.
                g.drawImage(glyphImages[pageImgIdx], x - i - sx,  y - sy * imageHeights[pageImgIdx], Graphics.LEFT | Graphics.TOP);

                // Extra glyphs add a clipped part of the overlay image on top of the base glyph.
                if (codes[i] < 0) {
                    int extraIdx = -codes[i] - 1;
                    int textClipX = extraClipX[pageImgIdx][extraIdx];
                    int textClipEnd = extraClipEnd[pageImgIdx][extraIdx];
                    int textOffsetX = extraOffsetX[pageImgIdx][extraIdx];
                    int textOffsetY = extraOffsetY[pageImgIdx][extraIdx];
                    // The overlay position is split by the overlay width, but its row is stepped
                    // by the glyph sheet's row height.
                    int textSrcY = textClipX / overlayImages[pageImgIdx].getWidth();
                    int textSrcX = textClipX % overlayImages[pageImgIdx].getWidth();
                    g.setClip(x - i + textOffsetX, y + textOffsetY, textClipEnd - textClipX, overlayImages[pageImgIdx].getHeight());
                    g.drawImage(overlayImages[pageImgIdx], x - i + textOffsetX - textSrcX,  y + textOffsetY - textSrcY * imageHeights[pageImgIdx], Graphics.LEFT | Graphics.TOP);
                }
                // Together with the -i shift above, each glyph advances w - 2 pixels net, the same
                // amount codeWidth counts per code.
                x += w - 1;
            }
            // The clip is left at the fixed rectangle 0, 0, 240, 299, not at whatever the caller
            // had set.
            g.setClip(0, 0, 240, 299);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws like drawGlyphs but always left-anchored, and stops once the pen passes maxX.
     */
    public static int drawGlyphsClipped(int page, int line, int x, int y, Graphics g, int maxX) {
        try {
            byte[] codes = glyphCodes[page][line];
            int pageImgIdx = pageImageIndex[page];
            int width = glyphImages[pageImgIdx].getWidth();

            y += baselines[pageImgIdx] - 2;

            for(int i = 0; i < codes.length; i++) {
                int w,curOffset,sx,sy;
                if (codes[i] < 0) {
                    int extraIdx = -codes[i] - 1;
                    curOffset = extraOffsets[pageImgIdx][extraIdx];
                    w = extraRightEdges[pageImgIdx][extraIdx] - curOffset;
                }
                else {
                    curOffset = glyphOffsets[pageImgIdx][codes[i]];
                    w = glyphOffsets[pageImgIdx][codes[i] + 1] - curOffset;
                }
                sy = curOffset / width;
                sx = curOffset % width;

                g.setClip(x - i, y, w, imageHeights[pageImgIdx]);
                g.drawImage(glyphImages[pageImgIdx], x - i - sx,  y - sy * imageHeights[pageImgIdx], Graphics.LEFT | Graphics.TOP);

                if (codes[i] < 0) {
                    int extraIdx = -codes[i] - 1;
                    int textClipX = extraClipX[pageImgIdx][extraIdx];
                    int textClipEnd = extraClipEnd[pageImgIdx][extraIdx];
                    int textOffsetX = extraOffsetX[pageImgIdx][extraIdx];
                    int textOffsetY = extraOffsetY[pageImgIdx][extraIdx];
                    int textSrcY = textClipX / overlayImages[pageImgIdx].getWidth();
                    int textSrcX = textClipX % overlayImages[pageImgIdx].getWidth();
                    g.setClip(x - i + textOffsetX, y + textOffsetY, textClipEnd - textClipX, overlayImages[pageImgIdx].getHeight());
                    g.drawImage(overlayImages[pageImgIdx], x - i + textOffsetX - textSrcX,  y + textOffsetY - textSrcY * imageHeights[pageImgIdx], Graphics.LEFT | Graphics.TOP);
                }
                x += w - 1;
                // Glyph i has already been drawn here, so the returned index is the last glyph
                // drawn. The final glyph never triggers the stop, even when it passes maxX.
                if (i < codes.length - 1 && x - 1 > maxX) {
                    // Stop once the line passes the limit and return the index reached
                    g.setClip(0, 0, 240, 299);
                    return i;
                }
            }

            g.setClip(0, 0, 240, 299);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 0 is returned both when the whole line was drawn, including an empty line, and after a
        // caught exception, as well as when the stop comes at the first glyph.
        return 0;
    }

    /**
     * Draws any code array with the given image. plusWidth adds spacing; the wrapping methods pass
     * -1 to match drawGlyphs' spacing.
     */
    private static void drawCodes(byte[] codes, int x, int y, Graphics g, int anchor, int imgIndex, int plusWidth) {
        try {
            // Any failure prints the trace and ends drawing early.
            int width = glyphImages[imgIndex].getWidth();
            // Horizontal anchor: RIGHT and HCENTER shift the start point
            if (anchor == Graphics.RIGHT)
                x -= codesWidth(codes, imgIndex, plusWidth);
            else if (anchor == Graphics.HCENTER)
                x -= codesWidth(codes, imgIndex, plusWidth) / 2;
            // Same baseline shift as the other drawing methods.
            y += baselines[imgIndex] - 2;

            for(int i = 0; i < codes.length; i++) {
                int w,curOffset,sx,sy;
                if (codes[i] < 0) {
                    int extraIdx = -codes[i] - 1;
                    curOffset = extraOffsets[imgIndex][extraIdx];
                    w = extraRightEdges[imgIndex][extraIdx] - curOffset;
                }
                else {
                    curOffset = glyphOffsets[imgIndex][codes[i]];
                    w = glyphOffsets[imgIndex][codes[i] + 1] - curOffset;
                }
                sy = curOffset / width;
                sx = curOffset % width;

                g.setClip(x - i, y, w, imageHeights[imgIndex]);
                g.drawImage(glyphImages[imgIndex], x - i - sx,  y - sy * imageHeights[imgIndex], Graphics.LEFT | Graphics.TOP);

                if (codes[i] < 0) {
                    int extraIdx = -codes[i] - 1;
                    int textClipX = extraClipX[imgIndex][extraIdx];
                    int textClipEnd = extraClipEnd[imgIndex][extraIdx];
                    int textOffsetX = extraOffsetX[imgIndex][extraIdx];
                    int textOffsetY = extraOffsetY[imgIndex][extraIdx];
                    int textSrcY = textClipX / overlayImages[imgIndex].getWidth();
                    int textSrcX = textClipX % overlayImages[imgIndex].getWidth();
                    g.setClip(x - i + textOffsetX, y + textOffsetY, textClipEnd - textClipX, overlayImages[imgIndex].getHeight());
                    g.drawImage(overlayImages[imgIndex], x - i + textOffsetX - textSrcX,  y + textOffsetY - textSrcY * imageHeights[imgIndex], Graphics.LEFT | Graphics.TOP);
                }
                // With the -i shift each glyph advances w + plusWidth - 1 net; for plusWidth -1
                // this is w - 2, as in drawGlyphs.
                x += w + plusWidth;
                // Unlike drawGlyphs, the clip is reset after every glyph, not only at the end.
                g.setClip(0, 0, 240, 299);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * subFont picks the image and layout tables; addx is the extra gap between characters. Nothing
     * here catches exceptions, so a bad subFont index throws to the caller.
     */
    public static void drawText(String str , int x , int y , int subFont , int addx , Graphics g, int anchor) {
        int extraGlyph ;
        // The sheet width splits each glyph offset into row and column.
        int charWidth=0,srcX=0,srcY=0,width= glyphImages[subFont].getWidth();

        // Only anchors exactly equal to RIGHT or HCENTER shift x; a combined value such as RIGHT |
        // TOP is drawn as left-aligned.
        if (anchor == Graphics.RIGHT)
            x -= textWidth(str, subFont, addx);
        else if (anchor == Graphics.HCENTER)
            x -= textWidth(str, subFont, addx) / 2;
        y += baselines[subFont] - 2;

        for(int i=0;i< str.length();i++){
            // These values are reset for every character, so one that appears in neither table
            // gets width 0: its clip is empty and only addx is advanced.
            extraGlyph = 1 ;
            charWidth = 0;
            srcX = 0;
            srcY = 0;
            char ch = str.charAt(i);
            int j = 0;

            // Linear search; the first matching glyph wins.
            for(;j< glyphChars[subFont].length;j++){
                if(glyphChars[subFont][j]==ch){
                    extraGlyph = 0;
                    // Needs glyphOffsets[j + 1], the start of the next glyph.
                    charWidth =   glyphOffsets[subFont][j + 1] - glyphOffsets[subFont][j];

                    srcY = (glyphOffsets[subFont][j] / width);
                    srcX = glyphOffsets[subFont][j] % width;
                    break ;
                }
            }

            // Still 1 here means no plain glyph matched.
            if(extraGlyph == 1 ){
                // Not a plain glyph: look it up among the extra glyphs
                for(j=0;j< extraChars[subFont].length;j++){
                    if(extraChars[subFont][j]==ch){
                        charWidth = extraRightEdges[subFont][j] - extraOffsets[subFont][j];
                        srcY = (extraOffsets[subFont][j]) / width;
                        srcX = (extraOffsets[subFont][j]) % width;
                        break ;
                    }
                }
            }
            // Same clip-and-shift drawing as drawGlyphs, pulling each character one extra pixel
            // left per index.
            g.setClip(x - i, y, charWidth, imageHeights[subFont]);
            g.drawImage(glyphImages[subFont], x  - srcX - i,  y- srcY * imageHeights[subFont], Graphics.LEFT | Graphics.TOP);

            // j below the extra count means the search stopped on a match; a finished search
            // leaves j equal to the count and draws no overlay.
            if (extraGlyph == 1 && j < extraChars[subFont].length) {
                int extraIdx = j;
                int textClipX = extraClipX[subFont][extraIdx];
                int textClipEnd = extraClipEnd[subFont][extraIdx];
                int textOffsetX = extraOffsetX[subFont][extraIdx];
                int textOffsetY = extraOffsetY[subFont][extraIdx];
                int textSrcY = textClipX / overlayImages[subFont].getWidth();
                int textSrcX = textClipX % overlayImages[subFont].getWidth();
                g.setClip(x - i + textOffsetX, y + textOffsetY, textClipEnd - textClipX, overlayImages[subFont].getHeight());
                g.drawImage(overlayImages[subFont], x - i + textOffsetX - textSrcX,  y + textOffsetY - textSrcY * imageHeights[subFont], Graphics.LEFT | Graphics.TOP);
            }

            // With the -i shift each character advances charWidth + addx - 1 net, the step
            // textWidth measures.
            x+= charWidth + addx;
        }
        // The clip is left at the fixed rectangle 0, 0, 240, 299.
        g.setClip(0, 0, 240, 299);
    }

    /**
     * Same drawing steps as drawText, reading characters from the buffer and measuring with
     * bufferWidth.
     */
    public static void drawTextBuffer(StringBuffer str , int x , int y , int subFont , int addx , Graphics g, int anchor) {
        int extraGlyph ;
        int charWidth=0,srcX=0,srcY=0,width= glyphImages[subFont].getWidth();

        if (anchor == Graphics.RIGHT)
            x -= bufferWidth(str, subFont, addx);
        else if (anchor == Graphics.HCENTER)
            x -= bufferWidth(str, subFont, addx) / 2;
        y += baselines[subFont] - 2;

        for(int i=0;i< str.length();i++){
            extraGlyph = 1 ;
            charWidth = 0;
            srcX = 0;
            srcY = 0;
            char ch = str.charAt(i);
            int j = 0;

            for(;j< glyphChars[subFont].length;j++){
                if(glyphChars[subFont][j]==ch){
                    extraGlyph = 0;
                    charWidth =   glyphOffsets[subFont][j + 1] - glyphOffsets[subFont][j];

                    srcY = (glyphOffsets[subFont][j] / width);
                    srcX = glyphOffsets[subFont][j] % width;
                    break ;
                }
            }

            if(extraGlyph == 1 ){
                // Not a plain glyph: look it up among the extra glyphs
                for(j=0;j< extraChars[subFont].length;j++){
                    if(extraChars[subFont][j]==ch){
                        charWidth = extraRightEdges[subFont][j] - extraOffsets[subFont][j];
                        srcY = (extraOffsets[subFont][j]) / width;
                        srcX = (extraOffsets[subFont][j]) % width;
                        break ;
                    }
                }
            }
            g.setClip(x - i, y, charWidth, imageHeights[subFont]);
            g.drawImage(glyphImages[subFont], x  - srcX - i,  y- srcY * imageHeights[subFont], Graphics.LEFT | Graphics.TOP);

            if (extraGlyph == 1 && j < extraChars[subFont].length) {
                int extraIdx = j;
                int textClipX = extraClipX[subFont][extraIdx];
                int textClipEnd = extraClipEnd[subFont][extraIdx];
                int textOffsetX = extraOffsetX[subFont][extraIdx];
                int textOffsetY = extraOffsetY[subFont][extraIdx];
                int textSrcY = textClipX / overlayImages[subFont].getWidth();
                int textSrcX = textClipX % overlayImages[subFont].getWidth();
                g.setClip(x - i + textOffsetX, y + textOffsetY, textClipEnd - textClipX, overlayImages[subFont].getHeight());
                g.drawImage(overlayImages[subFont], x - i + textOffsetX - textSrcX,  y + textOffsetY - textSrcY * imageHeights[subFont], Graphics.LEFT | Graphics.TOP);
            }

            x+= charWidth + addx;
        }
        g.setClip(0, 0, 240, 299);
    }

    /**
     * Repeats drawText's lookup and its net step of charWidth + addx - 1, then drops the trailing
     * gap. Widths 5 and 6 with addx 2 give 6 + 7 - 1 = 12.
     */
    public static int textWidth(String str, int subFont, int addx) {
        // addx now holds the per-character net gap, since drawText pulls each character left by
        // one.
        addx -= 1;
        int total = 0 ;
        int charWidth=0;
        for(int i=0;i< str.length();i++){
            char ch = str.charAt(i);

            int extraGlyph = 1 ;
            charWidth = 0;

            for(int j=0;j< glyphChars[subFont].length;j++){
                if(glyphChars[subFont][j]==ch){
                    extraGlyph = 0;
                    charWidth =   glyphOffsets[subFont][j + 1] - glyphOffsets[subFont][j];
                    break ;
                }
            }

            if(extraGlyph == 1){
                for(int j=0; j < extraChars[subFont].length;j++){
                    if(extraChars[subFont][j] == ch){
                        charWidth = extraRightEdges[subFont][j] - extraOffsets[subFont][j];
                        break ;
                    }
                }
            }

            // A character found in neither table adds only the gap.
            total += charWidth + addx;
        }

        // Removes the gap after the last character. An empty string returns 1 minus the original
        // addx, so addx 0 gives 1.
        return total - addx;
    }

    /**
     * Same measurement as textWidth, for a StringBuffer; used by drawTextBuffer for anchoring.
     */
    private static int bufferWidth(StringBuffer str, int subFont, int addx) {
        addx -= 1;
        int total = 0 ;
        int charWidth=0;
        for(int i=0;i< str.length();i++){
            char ch = str.charAt(i);

            int extraGlyph = 1 ;
            charWidth = 0;

            for(int j=0;j< glyphChars[subFont].length;j++){
                if(glyphChars[subFont][j]==ch){
                    extraGlyph = 0;
                    charWidth =   glyphOffsets[subFont][j + 1] - glyphOffsets[subFont][j];
                    break ;
                }
            }

            if(extraGlyph == 1){
                for(int j=0; j < extraChars[subFont].length;j++){
                    if(extraChars[subFont][j] == ch){
                        charWidth = extraRightEdges[subFont][j] - extraOffsets[subFont][j];
                        break ;
                    }
                }
            }

            total += charWidth + addx;
        }

        return total - addx;
    }

    /**
     * Sums width - 2 per code, the net advance drawGlyphs uses, with no trailing correction; codes
     * of width 6 and 8 give 4 + 6 = 10.
     */
    public static int codeWidth(int page, int line) {
        int w = 0;
        int pageImgIdx = pageImageIndex[page];
        byte[] codes = glyphCodes[page][line];
        for(int i = 0; i < codes.length; i++) {
            if (codes[i] < 0)
                w += extraRightEdges[pageImgIdx][-codes[i] - 1] - extraOffsets[pageImgIdx][-codes[i] - 1] - 1 - 1;
            else
                w += glyphOffsets[pageImgIdx][codes[i] + 1] - glyphOffsets[pageImgIdx][codes[i]] - 1 - 1;
        }

        return w;
    }

    /**
     * Counts the entries load read, string entries included, whose textCodes slot stays null.
     */
    public static int pageCount() {
        return textCodes.length;
    }

    /**
     * Greedily rewraps every line of a loaded page to fit width, breaking only at space codes;
     * changeSelf stores the result back into glyphCodes.
     */
    public static byte[][] splitCodes(int page, int width, boolean changeSelf) {
        int pageImgIdx = pageImageIndex[page];

        // The space glyph's code in this page's image, or -1 if none matches.
        byte spaceCode = charIndex(' ', pageImgIdx);
        int len = glyphCodes[page].length;
        int spaceWidth;
        {
            byte[] spaceBuf = new byte[1];
            spaceBuf[0] = spaceCode;
            // codesWidth with -1 on a single code returns its raw width: for a space of width 4, w
            // = 2 and 2 + 1 + 1 = 4.
            spaceWidth = codesWidth(spaceBuf, pageImgIdx, -1);
        }
        Vector destCodes = new Vector();
        for(int i = 0; i < len; i++) {
            // A line that already fits is kept as the same array object.
            if (codesWidth(glyphCodes[page][i], pageImgIdx, -1) <= width) {
                destCodes.addElement(glyphCodes[page][i]);
                continue;
            }
            byte[][] words = splitByCode(glyphCodes[page][i], spaceCode);
            // A single word is kept whole, even when it is wider than width.
            if (words.length == 1) {
                destCodes.addElement(glyphCodes[page][i]);
                continue;
            }
            byte[] sentence = words[0];
            for(int j = 1; j < words.length; j++) {
                // Adds the next word, plus one space, only if the joined width still fits.
                if (codesWidth(sentence, pageImgIdx, -1) + codesWidth(words[j], pageImgIdx, -1) + spaceWidth <= width) {
                    // Builds sentence, a space code and the word into a new array; temp is then
                    // copied into a fresh sentence array.
                    byte[] temp = new byte[sentence.length + words[j].length + 1];
                    System.arraycopy(sentence, 0, temp, 0, sentence.length);
                    temp[sentence.length] = spaceCode;
                    System.arraycopy(words[j], 0, temp, sentence.length + 1, words[j].length);
                    sentence = new byte[temp.length];
                    System.arraycopy(temp, 0, sentence, 0, temp.length);
                }
                else {
                    // The line is full, so it is emitted and the word that did not fit starts the
                    // next line; a word wider than width ends up alone on its line.
                    destCodes.addElement(sentence);
                    sentence = words[j];
                }
            }
            // Emits the last line that was being built.
            if (sentence.length > 0)
                destCodes.addElement(sentence);
        }

        byte[][] d = new byte[destCodes.size()][];
        for (int i = 0; i < destCodes.size(); i++) {
            byte[] temp = (byte[]) destCodes.elementAt(i);
            d[i] = new byte[temp.length];
            // Each row refers to the same array held in the Vector; the array allocated just above
            // is replaced at once.
            d[i] = temp;
        }

        // Replacing the page makes later drawGlyphs, codeWidth and decodeCodes calls see the
        // wrapped lines.
        if (changeSelf)
            glyphCodes[page] = d;

        return d;
    }

    /**
     * Gives the exact pixel extent drawCodes covers with the same spacing. Widths 5 and 7 with
     * addx -1 give (3 + 5) + 1 + 1 = 10, and with addx 2 they give 6 + 8 - 2 + 1 = 13.
     */
    private static int codesWidth(byte[] codes, int pageImgIdx, int addx) {
        int w = 0;
        for(int i = 0; i < codes.length; i++) {
            if (codes[i] < 0)
                w += extraRightEdges[pageImgIdx][-codes[i] - 1] - extraOffsets[pageImgIdx][-codes[i] - 1] + addx - 1;
            else
                w += glyphOffsets[pageImgIdx][codes[i] + 1] - glyphOffsets[pageImgIdx][codes[i]] + addx - 1;
        }

        return w - addx + 1;
    }

    /**
     * Splits at separator codes. A separator right after a non-separator ends a word and is
     * dropped; one at the start or after another separator stays in the word, so [A, S, S, B]
     * gives [A] and [S, B].
     */
    private static byte[][] splitByCode(byte[] codes, byte seperateCode) {
        Vector result = new Vector();
        Vector sentence = new Vector();
        // True while the previous code was not a separator.
        boolean lastCode0 = false;
        for(int i = 0; i < codes.length; i++) {
            if (codes[i] != seperateCode) {
                sentence.addElement(new Integer(codes[i]));
                lastCode0 = true;
            }
            else {
                if (lastCode0 && codes[i] == seperateCode) {
                    result.addElement(sentence);
                    sentence = new Vector();
                }
                else {
                    sentence.addElement(new Integer(codes[i]));
                }
                lastCode0 = false;
            }
        }

        // A trailing separator leaves an empty word, which is dropped; an empty input gives no
        // words.
        if (sentence.size() != 0)
            result.addElement(sentence);

        // Each word's Integer values are turned back into bytes.
        byte[][] destCodes = new byte[result.size()][];
        for(int i = 0; i < result.size(); i++) {
            Vector sen = (Vector) result.elementAt(i);
            destCodes[i] = new byte[sen.size()];
            for (int j = 0; j < sen.size(); j++) {
                Integer code = (Integer) sen.elementAt(j);
                destCodes[i][j] = code.byteValue();
            }
        }

        return destCodes;
    }

    /**
     * Same splitting rules as splitByCode, applied to a string with ' ' as the separator; "a  b"
     * gives "a" and " b".
     */
    private static String[] splitWords(String text) {
        Vector result = new Vector();
        boolean lastCode0 = false;
        String sentence = new String();
        char ch;
        for(int i = 0; i < text.length(); i++) {
            if ((ch = text.charAt(i)) != ' ') {
                sentence += ch;
                lastCode0 = true;
            }
            else {
                if (lastCode0 && ch == ' ') {
                    result.addElement(sentence);
                    sentence = new String();
                }
                else {
                    sentence += ch;
                }
                lastCode0 = false;
            }
        }

        if (sentence.length() != 0)
            result.addElement(sentence);

        String[] words = new String[result.size()];
        for (int i = 0; i < result.size(); i++)
            words[i] = (String) result.elementAt(i);

        return words;
    }

    /**
     * Splits at every separator, so "a\n\nb" gives "a", "", "b". A trailing empty piece is
     * dropped, so "a\n" gives only "a", and an empty text gives no pieces.
     */
    public static String[] splitChar(String text, char splitChar) {
        Vector result = new Vector();
        String sentence = new String();
        char ch;
        for(int i = 0; i < text.length(); i++) {
            if ((ch = text.charAt(i)) != splitChar)
                sentence += ch;
            else {
                result.addElement(sentence);
                sentence = new String();
            }
        }

        if (sentence.length() != 0)
            result.addElement(sentence);

        String[] message = new String[result.size()];
        for (int i = 0; i < result.size(); i++)
            message[i] = (String) result.elementAt(i);

        return message;
    }

    /**
     * Breaks text at newlines first, then wraps each piece greedily at spaces using textWidth with
     * the given spacing.
     */
    public static String[] wrapText(String text, int width, int subFont, int addx) {
        String[] ss = splitChar(text, '\n');
        // The measured width of an empty string, 1 - addx, serves as the width of the space in the
        // join test below.
        int wordWidth = textWidth("", subFont, addx);

        Vector result = new Vector();
        for(int i = 0; i < ss.length; i++) {
            // A piece that already fits, including an empty one, is kept as is.
            if (textWidth(ss[i], subFont, addx) <= width) {
                result.addElement(ss[i]);
                continue;
            }
            String[] words = splitWords(ss[i]);
            // A single word is kept whole even when it is too wide.
            if (words.length == 1) {
                result.addElement(ss[i]);
                continue;
            }
            String sentence = words[0];
            for(int j = 1; j < words.length; j++) {
                // Joins the next word with a space only if the total still fits; otherwise the
                // built line is emitted and the word starts the next one.
                if (textWidth(sentence, subFont, addx) + textWidth(words[j], subFont, addx) + wordWidth <= width) {
                    sentence += " " + words[j];
                }
                else {
                    result.addElement(sentence);
                    sentence = words[j];
                }
            }
            if (sentence == null)
                continue;
            result.addElement(sentence);
        }

        String[] dest = new String[result.size()];
        for(int i = 0; i < dest.length; i++) {
            dest[i] = (String) result.elementAt(i);
        }

        return dest;
    }

    /**
     * Rewraps a page's glyph codes to the room left by the anchor and draws them one row per line,
     * stopping at maxY. Returns the wrapped line count whether or not every line was drawn.
     */
    public static int drawWrappedCodes(int page, int x, int y, int scrollOffsetX, int scrollOffsetY, int maxX, int maxY, Graphics g, int anchor, int addx) {
        // The room depends on the anchor: LEFT gets maxX - x, RIGHT gets x, and HCENTER gets twice
        // the nearer side, so x = 100 with maxX = 240 gives 200.
        int w = maxX - x;
        if (anchor == Graphics.RIGHT)
            w = x;
        else if (anchor == Graphics.HCENTER)
            w = 2 * Math.min(x, maxX - x);
        // Wraps without storing, so the page data is unchanged and the wrap is redone on every
        // call.
        byte[][] codes = splitCodes(page, w, false);

        for(int i = 0; i < codes.length; i++) {
            // Stop when the next line would pass the bottom
            if (y + scrollOffsetY + lineHeight(pageImageIndex[page]) > scrollOffsetY + maxY)
                    return codes.length;

            // Rows above zero are skipped but still move y, so a negative y scrolls the text up.
            if (y >= 0)
                drawCodes(codes[i], x + scrollOffsetX, y + scrollOffsetY, g, anchor, pageImageIndex[page], -1);

            // Row pitch is lineHeight of the page's image plus addx.
            y += addx + lineHeight(pageImageIndex[page]);
        }

        return codes.length;
    }

    //lineHeight  ==  imageHeights - 4
    public static int lineHeight(int subFont) {
        // The same pitch drawWrappedLines computes inline.
        return imageHeights[subFont] - 4;
    }

    /**
     * Uses the same width rule as drawWrappedCodes, so with minX equal to that method's x it
     * returns the same line count without drawing.
     */
    public static int codeLineCount(int page, int minX, int maxX, int anchor) {
        int w = maxX - minX;
        if (anchor == Graphics.RIGHT)
            w = minX;
        else if (anchor == Graphics.HCENTER)
            w = 2 * Math.min(minX, maxX - minX);

        // Wraps without storing, so the page is left unchanged.
        return splitCodes(page, w, false).length;
    }

    /**
     * String version of drawWrappedCodes: wraps text to the anchor's room and draws each line with
     * drawText until the next row would pass maxY.
     */
    public static int drawWrappedLines(String text, int x, int y, int scrollOffsetX, int scrollOffsetY, int maxX, int maxY, Graphics g, int anchor, int plusHeight, int subFont, int addx) {
        int w = maxX - x;
        if (anchor == Graphics.RIGHT)
            w = x;
        else if (anchor == Graphics.HCENTER)
            w = 2 * Math.min(x, maxX - x);
        // The width passed here follows the same anchor rule as drawWrappedCodes.
        String[] strs = wrapText(text, w, subFont, addx);

        for(int i = 0; i < strs.length; i++) {
            // Stop when the next line would pass the bottom
            if (y + scrollOffsetY + imageHeights[subFont] - 4 > scrollOffsetY + maxY)
                    return strs.length;

            // Rows with a negative y are skipped but still take up space.
            if (y >= 0)
                drawText(strs[i], x + scrollOffsetX, y + scrollOffsetY, subFont, addx, g, anchor);

            // The pitch equals lineHeight(subFont) plus plusHeight.
            y += plusHeight + imageHeights[subFont] - 4;
        }

        return strs.length;
    }

    /**
     * Returns the first plain glyph index whose character matches, or -1 if none does.
     */
    private static byte charIndex(char ch, int imgIdx) {
        for(int i = 0; i < glyphChars[imgIdx].length; i++) {
            if (glyphChars[imgIdx][i] == ch)
                return (byte) i;
        }

        return -1;
    }

    /**
     * Turns a loaded line's codes back into characters, the reverse of the mapping the drawing
     * methods use.
     */
    public static String decodeCodes(int page, int line) {
        String result = "";
        int pageImgIdx = pageImageIndex[page];
        for(int i = 0; i < glyphCodes[page][line].length; i++) {
            // Non-negative codes read glyphChars; negative code c reads extraChars[-c - 1].
            if (glyphCodes[page][line][i] >= 0)
                result += glyphChars[pageImgIdx][glyphCodes[page][line][i]];
            else
                result += extraChars[pageImgIdx][-glyphCodes[page][line][i] - 1];
        }

        return result;
    }

    /**
     * Aligns glyph codes followed by plain text as one unit. With codeWidth 30, textWidth 20 and
     * HCENTER at x = 120, the codes start at 95 and the text at 125.
     */
    public static void drawAligned(int page, int line, String text, int x, int y, int subFont, int plusWidth, Graphics g, int textAlign) {
        if (textAlign == Graphics.RIGHT)
            x -= codeWidth(page, line) + textWidth(text, subFont, plusWidth);
        else if (textAlign == Graphics.HCENTER)
            x -= (codeWidth(page, line) + textWidth(text, subFont, plusWidth)) / 2;

        // Passes LEFT so drawGlyphs does not shift again by the codes' own width.
        drawGlyphs(page, line, x, y, g, Graphics.LEFT);
        // Plain text follows the glyph codes
        drawText(text, x + codeWidth(page, line), y, subFont, plusWidth, g, Graphics.LEFT);
    }

    /**
     * Like drawAligned but with a third part: codes, then text, then the codes of a second page
     * and line, aligned by their summed width.
     */
    public static void drawAlignedThree(int page, int line, String text, int page2, int line2, int x, int y, int subFont, int plusWidth, Graphics g, int textAlign) {
        if (textAlign == Graphics.RIGHT)
            x -= codeWidth(page, line) + textWidth(text, subFont, plusWidth) + codeWidth(page2, line2);
        else if (textAlign == Graphics.HCENTER)
            x -= (codeWidth(page, line) + textWidth(text, subFont, plusWidth) + codeWidth(page2, line2)) / 2;

        drawGlyphs(page, line, x, y, g, Graphics.LEFT);
        // Plain text follows the glyph codes
        x += codeWidth(page, line);
        drawText(text, x, y, subFont, plusWidth, g, Graphics.LEFT);
        // The second code line starts after the text's measured width.
        drawGlyphs(page2, line2, x + textWidth(text, subFont, plusWidth), y, g, Graphics.LEFT);
    }

    // Draws the wrapped text lines first, then the wrapped glyph codes of the page below them
    public static int drawTextAndCodes(String text, int page, int x, int y, int scrollOffsetX, int scrollOffsetY, int maxX, int maxY, Graphics g, int anchor, int addx, int subFont) {
        // Same anchor width rule as drawWrappedCodes; text and codes both wrap to this room.
        int w = maxX - x;
        if (anchor == Graphics.RIGHT)
            w = x;
        else if (anchor == Graphics.HCENTER)
            w = 2 * Math.min(x, maxX - x);
        byte[][] codes = splitCodes(page, w, false);
        String[] strs = wrapText(text, w, subFont, -1);
        int total = codes.length + strs.length;

        // Text rows above zero are skipped but still move y.
        for(int i = 0; i < strs.length; i++) {
            if (y >= 0)
                drawText(strs[i], x + scrollOffsetX, y + scrollOffsetY, subFont, -1, g, anchor);

            y += addx + lineHeight(subFont);
        }

        // Code rows continue from where the text rows ended.
        for(int i = 0; i < codes.length; i++) {
            // Stop when the next line would pass the bottom
            if (y + scrollOffsetY + lineHeight(pageImageIndex[page]) > scrollOffsetY + maxY)
                    return total;

            if (y >= 0)
                drawCodes(codes[i], x + scrollOffsetX, y + scrollOffsetY, g, anchor, pageImageIndex[page], -1);

            // Code rows step by the line height of the page's image, which can differ from the
            // text font's line height.
            y += addx + lineHeight(pageImageIndex[page]);
        }

        return total;
    }
}
