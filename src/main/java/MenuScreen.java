/*
 * A scrollable text panel that draws either a block of coded lines or, on the about screen, a
 * wrapped title followed by code 29 lines, clipped to a 12-row window. Up and down actions set
 * flags that advanceAnimation turns into one row of scrolling per call until the key is released.
 * Back actions reset the scroll state and return to the parent panel, chosen by whether the game
 * is active. lastLineCount, the line count returned by the last paint, together with scrollSteps
 * decides where scrolling stops and which arrow images are drawn.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Menu {

    /**
     * Line count returned by the last paint draw call; scrolling toward the end stops once the
     * visible rows reach it.
     */
    public int lastLineCount;
    public int textId;
    public String titleText;
    public boolean scrollUp;
    public boolean scrollDown;
    /**
     * scrollOffset is the pixel shift passed to the text drawer and scrollSteps counts whole rows
     * scrolled. Each step moves the offset by one row, lineHeight plus lineSpacing.
     */
    public int scrollOffset = 0;
    public int scrollSteps = 0;
    public int lineHeight;
    public int lineSpacing;
    public int wrapWidth;
    public int contentHeight;

    public MenuScreen(int width, int textId, int lineHeight, int lineSpacing,
            int wrapWidth, int height) {
        super(width, height, lineSpacing);
        this.totalHeight = height;
        this.maxWidth = (wrapWidth - 16);
        this.wrapWidth = wrapWidth;
        this.contentHeight = height;
        // Overwrites the value set just above, so the visible area is always 12 rows. For example,
        // rows 10 high with 2 spacing give 144 pixels.
        contentHeight = (12 * (lineHeight + lineSpacing));
        this.textId = textId;
        scrollUp = false;
        scrollDown = false;
        this.lineHeight = lineHeight;
        this.lineSpacing = lineSpacing;
        // Code 29 panels build their title from the MIDlet name in upper case followed by the
        // version.
        if (textId == 29) {
            titleText =
                    FoofaMidlet.instance.getAppProperty("MIDlet-Name").toUpperCase();
            titleText +=
                    " " + FoofaMidlet.instance.getAppProperty("MIDlet-Version");
        }
    }

    public final int lineCount() {
        // Counts lines, not pixels. The about screen wraps its title to an even width no wider
        // than wrapWidth, for example 200 when wrapWidth is 201, then adds the lines of code 29.
        if (this == JumpScreen.aboutScreen)
            return (BitmapFont.wrapText(titleText,
                    2 * Math.min(wrapWidth / 2, wrapWidth - (wrapWidth / 2)), 0, 0).length
                    + BitmapFont.codeLineCount(29, wrapWidth / 2, wrapWidth, Graphics.HCENTER));
        else
            return BitmapFont.codeLineCount(textId, wrapWidth / 2, wrapWidth, Graphics.HCENTER);
    }

    public final void paint(Graphics g, int beginx, int beginy) {
        // Nothing is drawn while the menu is transitioning.
        if (JumpScreen.transitioning)
            return;
        g.translate(0, beginy);
        int valX = contentHeight;
        if (SkiJumpScreen.menuOpen) {
            // While a game is active, the window height is recomputed from spacing and height
            // before drawing.
            contentHeight = (12 * (lineSpacing + lineHeight));
            valX = contentHeight;
        }
        // The name entry screen draws no text here, so it keeps whatever lastLineCount an earlier
        // paint left.
        if (this == JumpScreen.aboutScreen)
            lastLineCount =
                    BitmapFont.drawTextAndCodes(titleText, textId, wrapWidth / 2,
                            scrollOffset, (240 - wrapWidth) / 2, 0, wrapWidth, contentHeight, g, Graphics.HCENTER,
                            lineSpacing, 0);
        else if (this != JumpScreen.sendingScreen)
            lastLineCount =
                    BitmapFont.drawWrappedCodes(textId, wrapWidth / 2, scrollOffset,
                            (240 - wrapWidth) / 2, 0, wrapWidth, contentHeight, g, Graphics.HCENTER, lineSpacing);
        contentHeight = valX;
        // Removes all translation so the arrows are placed in screen coordinates.
        g.translate(0, -g.getTranslateY());

        // The down arrow shows while lines remain below the window. For example, with 12 visible
        // rows and 15 lines, it shows until scrollSteps reaches 3.
        if (scrollSteps + contentHeight / (lineHeight + lineSpacing) < lastLineCount) {
            g.drawImage(JumpScreen.skinImages.images[22], 120,
                    (299 - JumpScreen.skinImages.images[22].getHeight()) - 4,
                    Graphics.TOP | Graphics.HCENTER);
        }
        // The up arrow shows once the panel has scrolled at least one row.
        if (this.scrollSteps > 0) {
            g.drawImage(JumpScreen.skinImages.images[21], 120,
                    ((299 - JumpScreen.skinImages.images[21].getHeight())) - 4 - 1,
                    Graphics.BOTTOM | Graphics.HCENTER);

        }
    }

    public final void handleKey(int keyCode) {
        // Any back action clears scrolling so the panel opens at the top next time.
        if (keyCode == 299 || keyCode == 304 || keyCode == 305) {
            scrollDown = false;
            scrollUp = false;
            scrollOffset = 0;
            scrollSteps = 0;
            if (SkiJumpScreen.menuOpen) {
                // During a game the parent becomes the game screen's panel and the menu scroll
                // offsets are reset; otherwise the parent becomes the menu's panel.
                SkiJumpScreen.currentMenu = parent;
                SkiJumpScreen.currentMenu.refresh();
                JumpScreen.resetScrollOffsets();

            } else {
                JumpScreen.currentPanel = parent;
                JumpScreen.currentPanel.refresh();
            }
        } else if (keyCode == 300) {
            // Only flags are set here; advanceAnimation does the scrolling each frame while the
            // flag stays set.
            scrollUp = true;
            scrollDown = false;
        } else if (keyCode == 301) {
            scrollDown = true;
            scrollUp = false;
        }
    }

    private void scrollTowardEnd() {
        // Same bound as the down arrow in paint, so scrolling stops exactly when that arrow
        // disappears.
        if (scrollSteps + contentHeight / (lineHeight + lineSpacing) < lastLineCount) {
            scrollOffset -= (lineHeight + lineSpacing);
            scrollSteps++;
        }
    }

    public final void onKeyRelease(int keyCode) {
        // Releasing either scroll key stops both directions.
        if (keyCode == 300 || keyCode == 301) {
            scrollUp = false;
            scrollDown = false;
        }
    }

    private void scrollTowardStart() {
        if (scrollSteps > 0) {
            // Stops at the top, so scrollOffset never goes above its starting 0.
            scrollOffset += (lineHeight + lineSpacing);
            scrollSteps--;
        }
    }

    public final void advanceAnimation() {
        // Scrolls at most one row per call, with up taking priority if both flags were set.
        if (scrollUp)
            scrollTowardStart();
        else if (scrollDown)
            scrollTowardEnd();
        // The shared bounce offset goes 2, 4, 6, 8, 10 and then back to 0.
        JumpScreen.bounceOffset += 2;
        if (JumpScreen.bounceOffset > 10)
            JumpScreen.bounceOffset = 0;
    }

    public final void refresh() {
        // Clears held scroll flags so scrolling does not continue after the panel is shown again.
        scrollUp = false;
        scrollDown = false;
        super.refresh();
    }
}
