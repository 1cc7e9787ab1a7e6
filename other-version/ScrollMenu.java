/*
 * Keeps a vertical list of MenuItem objects, a selected index and a window of
 * SkiJumpScreen.visibleRows rows starting at topIndex. handleKey moves the selection with actions
 * 300 and 301, scrolling the window to keep it visible, and passes other actions to a selected
 * ToggleMenuItem. paint draws the visible rows either sliding in from the left, driven by
 * SkiJumpScreen.rowOffsets, or statically with the selected row clipped, and sets the shared
 * scroll arrow flags. Layout values such as menuTop are written into static SkiJumpScreen fields.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ScrollMenu {

    public Vector items = new Vector();
    public int selected = 0;
    public int topIndex = 0;
    public int maxItemWidth = 0;
    public int totalHeight = 0;
    public int clipHalfWidth;
    public int clipHalfHeight;
    public ScrollMenu parent;
    public boolean closed;
    public boolean visible;
    public static boolean enabled = true;
    public int tick = 0;

    public ScrollMenu(int width, int height, int param) {
        clipHalfWidth = width + 1;
        clipHalfHeight = height;
        closed = false;
    }

    public final void addItem(MenuItem item) {
        // Every ToggleMenuItem is realigned to the widest item so far, so earlier toggles shift
        // when a wider item is added.
        maxItemWidth = Math.max(item.measureWidth(), maxItemWidth);
        totalHeight += item.height;
        items.addElement(item);
        for (int i = 0; i < items.size(); i++) {
            if (items.elementAt(i) instanceof ToggleMenuItem) {
                ((ToggleMenuItem) items.elementAt(i)).setDrawX(maxItemWidth);
            }
        }
    }

    public void paint(Graphics g2, int offsetX, int offsetY) {
        if (!visible && closed) {
            return;
        }

        g2.translate(offsetX, offsetY);
        SkiJumpScreen.showUpArrow = false;
        SkiJumpScreen.showDownArrow = false;

        // While animating, each row is placed at offsetX plus its rowOffsets entry, which grows by
        // 25 per frame up to 0; a row at -75 reaches place in three frames, and animating ends
        // once the last drawn row sits at offsetX.
        if (SkiJumpScreen.animating) {
            for (int iv = 0; iv < SkiJumpScreen.visibleRows && iv < items.size(); iv++) {

                MenuItem mi = (MenuItem) items.elementAt(topIndex + iv);

                g2.translate(offsetX + SkiJumpScreen.rowOffsets[iv] - g2.getTranslateX(), 0);
                SkiJumpScreen.rowOffsets[iv] += 25;
                if (SkiJumpScreen.rowOffsets[iv] > 0)
                    SkiJumpScreen.rowOffsets[iv] = 0;

                mi.draw(g2, false);

                if (iv + 1 == SkiJumpScreen.visibleRows || iv + 1 == items.size()) {
                    if (g2.getTranslateX() == offsetX) {
                        SkiJumpScreen.animating = false;
                    }
                }

                g2.translate(0, mi.height);
            }
        } else {

            for (int iv = 0; iv < SkiJumpScreen.visibleRows && iv < items.size(); iv++) {
                MenuItem mi = (MenuItem) items.elementAt(topIndex + iv);
                if (selected == topIndex + iv
                        && !closed
                        && !SkiJumpScreen.animating
                        && SkiJumpGame.menuActive) {
                    // The selected row is clipped to a box of clipHalfWidth and clipHalfHeight on
                    // each side of the current origin.
                    g2.setClip(-clipHalfWidth, -clipHalfHeight, clipHalfWidth << 1, clipHalfHeight << 1);
                    mi.measureWidth();
                }
                mi.draw(g2, selected == topIndex + iv);
                // showUpArrow is set when rows remain below the window and showDownArrow when rows
                // lie above it.
                if (topIndex < items.size() - SkiJumpScreen.visibleRows) {
                    SkiJumpScreen.showUpArrow = true;
                }
                if (topIndex > 0) {
                    SkiJumpScreen.showDownArrow = true;
                }
                g2.translate(0, mi.height);
            }
        }

        // Undoes all translation and restores the full-screen clip so later drawing is not
        // shifted.
        g2.translate(-g2.getTranslateX(), -g2.getTranslateY());
        g2.setClip(0, 0, 176, 205);
    }

    public final void positionTitle() {
        int centerY;
        int halfHeight;

        if (this instanceof ResultsScreen || SkiJumpScreen.inNameEdit) {
            // E.g. with a 30 pixel title and 25 pixel footer, the centre is (205 - 55) / 2 + 30 =
            // 105, and menuTop is that minus half the menu height.
            centerY = (205 - SkiJumpScreen.titleHeight - SkiJumpScreen.footerHeight) / 2;
            centerY += SkiJumpScreen.titleHeight;
            halfHeight = SkiJumpScreen.menuHeight / 2;
        } else {
            centerY = 102;
            halfHeight = SkiJumpScreen.assets.images[6].getHeight();
        }

        SkiJumpScreen.menuTop = centerY - halfHeight;
    }

    public void handleKey(int keyId) {
        if (keyId == 301) {
            selected++;
            // Moving past the last item is undone; an actual move resets the MenuItem scroll state
            // and shifts the window down by one row if the selection left it.
            if (selected > items.size() - 1) {
                selected--;
            } else {
                MenuItem.scrollOffset = 0;
                MenuItem.direction = true;
                if (selected >= SkiJumpScreen.visibleRows + topIndex
                        && topIndex < items.size() - SkiJumpScreen.visibleRows) {
                    topIndex++;
                }
            }
        } else if (keyId == 300) {
            selected--;
            if (selected < 0) {
                selected++;
            } else {
                MenuItem.scrollOffset = 0;
                MenuItem.direction = true;
                if (selected < topIndex && topIndex > 0) {
                    topIndex--;
                }
            }
        } else if (keyId == 302 && getSelected() instanceof ToggleMenuItem) {
            ((ToggleMenuItem) getSelected()).activate();
            getSelected();
        } else if ((keyId == 303 || keyId == 299 || keyId == 304)
                && getSelected() instanceof ToggleMenuItem) {
            ((ToggleMenuItem) getSelected()).cycle();
            getSelected();
        }
    }

    public void onKeyEvent(int keyId) {
    }

    public final MenuItem getSelected() {
        return (MenuItem) items.elementAt(selected);
    }

    public final void setSelected(int newIndex) {
        selected = newIndex;
        // Scrolls so the selected row is the last visible one; e.g. with 4 visible rows, selecting
        // 6 gives topIndex 3, while selecting 2 keeps topIndex 0.
        topIndex = SkiJumpScreen.visibleRows > selected + 1
                ? 0
                : selected - SkiJumpScreen.visibleRows + 1;
    }

    public void advanceAnimation() {
        // Cycles dragOffset through 0, 2, ..., 10 and back to 0.
        SkiJumpScreen.dragOffset += 2;
        if (SkiJumpScreen.dragOffset > 10) {
            SkiJumpScreen.dragOffset = 0;
        }
    }

    public void activate() {
        // Menu height is computed first because positionTitle reads it.
        SkiJumpScreen.computeMenuHeight();
        positionTitle();
    }
}
