/*
 * Holds an ordered list of MenuItem rows with a selected index and a scroll window of
 * JumpScreen.visibleRows rows starting at scrollTop. Key codes move the selection, and the window
 * follows it; other codes step the frame of an AnimatedMenuItem. paint draws only the rows in the
 * window. While JumpScreen.transitioning is set, the rows slide in from the left instead. Layout
 * and scroll-hint state is shared with JumpScreen through its static fields.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Menu {
	public Vector items;

	public int selected;

	public int scrollTop;

	public int maxWidth;
	
	public int totalHeight;

	public int halfWidth;

	public int halfHeight;

	public Menu parent;

	public boolean hidden;

	public boolean visible;
	
	public static boolean enabled = true;
	
	public int tick = 0;
	public Menu(int w, int h, int spacing) {
		this.items = new Vector();
		this.selected = 0;
		this.scrollTop = 0;
		maxWidth=0;
		totalHeight = 0;
		// halfWidth and halfHeight are half-extents of the clip rectangle set around the selected
		// row in paint.
		halfWidth = w + 1;
		halfHeight = h ;
		hidden = false;
	}

	public final void addItem(MenuItem item) {
		// The AnimatedMenuItem anchors are reset on every add, so earlier items also follow the
		// new widest text.
		maxWidth = Math.max(item.textWidth(), maxWidth);
		
		totalHeight +=  item.height;
		items.addElement(item);
		
		for(int x = 0; x < items.size();++x)
			if(items.elementAt(x) instanceof AnimatedMenuItem)
				((AnimatedMenuItem)items.elementAt(x)).setAnchor(maxWidth);
	}

	public void paint(Graphics g, int x, int y) {
		// Painting is skipped only when the menu is both not visible and hidden.
		if ((!visible && hidden)) {
			return;
		}
		g.translate(x, y);
		// Both scroll hints are cleared here and set again only by the normal painting loop.
		JumpScreen.moreBelow = false;
		JumpScreen.moreAbove = false;
		
		if(JumpScreen.transitioning)
		{
			// slide each row in from the left until it reaches its place
			for (int i = 0;i < JumpScreen.visibleRows && i < items.size(); i++) {
				MenuItem item = (MenuItem) items.elementAt(scrollTop + i);
					// Graphics.translate is relative, so subtracting the current x translation
					// places the row at x + rowOffsets[i]. For example, an offset of -50 reaches 0
					// after two paints (-25, then 0), since each paint adds 25 and values above 0
					// are clamped.
					g.translate(x + (JumpScreen.rowOffsets[i])-(g.getTranslateX()), 0);
				JumpScreen.rowOffsets[i]+=25;
				if(JumpScreen.rowOffsets[i] > 0)
					JumpScreen.rowOffsets[i]=0;
				item.paint(g, false);
				
				// The transition ends once the last painted row has reached its final x.
				if(i+1==JumpScreen.visibleRows || i+1==items.size())
					if(g.getTranslateX() == x)
						JumpScreen.transitioning = false;

				g.translate(0, item.height);
			}
		}
		else
		{
		for (int i = 0;i < JumpScreen.visibleRows && i < items.size(); i++) {
			MenuItem item = (MenuItem) items.elementAt(scrollTop + i);
			// The clip is centred on the row's origin and is 2*halfWidth by 2*halfHeight.
			if (selected == scrollTop + i && !hidden && !JumpScreen.transitioning && SkiJumpScreen.menuOpen) {
				g.setClip(-halfWidth, -halfHeight, halfWidth << 1, halfHeight << 1);
			}
			item.paint(g, selected == scrollTop + i);
			
			// moreBelow is set when the window does not reach the last item, and moreAbove when
			// rows are hidden above.
			if(scrollTop<items.size()-JumpScreen.visibleRows)
				JumpScreen.moreBelow=true;
			if(scrollTop>0)
				JumpScreen.moreAbove=true;
			
			g.translate(0, item.height);
		}
		}
		// Translating by the negative of the current translation returns to the origin before the
		// clip is reset.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, 240, 299);
	}
	
	public final void layoutCenter()
	{
		
		// For example, with titleHeight 40 and footerHeight 30, the centre is (299-70)/2+40 = 154
		// by integer division. Otherwise the fixed value 149 is used.
		int center = ((this instanceof MenuScreen || JumpScreen.showingRecords) ? (299 - JumpScreen.titleHeight - JumpScreen.footerHeight)/2 + (JumpScreen.titleHeight): 149);
		int diff = ((this instanceof MenuScreen || JumpScreen.showingRecords) ? JumpScreen.panelHeight / 2 : JumpScreen.skinImages.images[6].getHeight());
		
		JumpScreen.menuTop = center-diff;
		
	}
	public void handleKey(int keyCode) {
		switch (keyCode) {
		// The selection advances and is undone past the last item. On a real move, the shared text
		// scroll restarts, and scrollTop grows by one when the selection leaves the window, never
		// past the last full window.
		case 301:
			selected++;
			if (selected > items.size() - 1) {
				selected--;
			} else {
				MenuItem.scrollX = 0;
				MenuItem.scrollLeft = true;
				if (selected >= scrollTop + JumpScreen.visibleRows) {
					if (scrollTop < items.size()
							- JumpScreen.visibleRows) {
						scrollTop++;
					}
				}
			}
			break;
		// Mirrors the case above: the selection moves back, stops at 0, and scrollTop drops when
		// the selection goes above the window.
		case 300:
			selected--;
			if (selected < 0) {
				selected++;
			} else {
				MenuItem.scrollX = 0;
				MenuItem.scrollLeft = true;
				if (selected < scrollTop) {
					if (scrollTop > 0) {
						scrollTop--;
					} 
				}
			}
			break;
		case 302:
			if(getCurrent() instanceof AnimatedMenuItem)
			{
				((AnimatedMenuItem)getCurrent()).prevFrame();
			}
			break;
		case 303:
		case 299:
		case 304:
			if(getCurrent() instanceof AnimatedMenuItem)
			{
				((AnimatedMenuItem)getCurrent()).nextFrame();
			}
			break;
		}
	}

	public void onKeyRelease(int keyCode) {
	}

	public final MenuItem getCurrent() {
		// Vector.elementAt throws ArrayIndexOutOfBoundsException when the list is empty.
		return ((MenuItem) items.elementAt(selected));
	}

	
	public final void setSelected(int selected)
	{
		this.selected = selected;
		// Places the selection on the bottom row of the window. For example, with visibleRows 4
		// and selected 6, scrollTop becomes 3, so rows 3 to 6 show.
		this.scrollTop = JumpScreen.visibleRows>this.selected+1?0:this.selected-JumpScreen.visibleRows+1;
	}

	public void advanceAnimation()
	{
		// Cycles through 0, 2, ..., 10; the step from 10 to 12 wraps back to 0.
		JumpScreen.bounceOffset+=2;
		
		if(JumpScreen.bounceOffset > 10)
			JumpScreen.bounceOffset=0;
	}
	public void refresh()
	{
		// updatePanelHeight runs first because layoutCenter reads JumpScreen.panelHeight.
		JumpScreen.updatePanelHeight();
		layoutCenter();
	}
}
