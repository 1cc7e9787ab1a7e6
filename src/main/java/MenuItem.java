/*
 * Draws one menu row of BitmapFont text named by textId. There are three paths: the hill row,
 * which shows the text of the selected hill; ordinary rows; and centred rows while records are
 * shown. Selected text wider than viewWidth is drawn through the shared bufferImage and bounced
 * sideways with the static scrollX, scrollLeft and scrollPhase, which every item shares. Items not
 * marked fixed get stripeImage tiled over their text. bufferImage and bufferGraphics must exist
 * before a wide selected row is painted.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuItem {
	public int textId;

	public int anchor;

	public int height;
	public boolean fixed=true;

	public static int textY = 0;
	
	/**
	 * Selected text wider than this scrolls; unselected text is clipped to it.
	 */
	public static int viewWidth = 20;
	
	public static Image bufferImage;
	
	public static Graphics bufferGraphics;
	
	/**
	 * Counts the paints spent paused at an end: the direction flips once it reaches 0, then it
	 * resets to 5.
	 */
	public static int scrollPhase = 5;
	
	public static int scrollX = 0;
	
	public static boolean scrollLeft = true;
	
	public MenuItem (int textId, int spacing, int rowHeight)
	{
		this.textId = textId;
		// The initial anchor is the text width; setAnchor later replaces it with a given width
		// minus 3.
		this.anchor = textWidth();
		// Menu sums this into totalHeight and advances its drawing by it after each row.
		this.height = rowHeight + spacing;
	}

	public int textWidth() {
		
		// The hill row measures the selected hill's text, not its own textId.
		if(this == JumpScreen.hillItem)
		{
			return BitmapFont.codeWidth(JumpScreen.hillItems[JumpScreen.selectedHill].textId, 0);
		}
		else
		return BitmapFont.codeWidth(textId, 0);
	}

	public final void setAnchor(int anchor) {
		this.anchor = anchor - 3;
	}

	public int counter = 0;
	public void paint(Graphics g, boolean selected) {
		g.setClip(0, 0, 240, 299);
		
		if(this == JumpScreen.hillItem)
		{
			boolean limitWidth=false;
			if (selected) {
				JumpScreen.showSideArrows = true;
				g.drawImage(JumpScreen.skinImages.images[7],
						0 , 0, 0);
				
				// The background goes into the buffer 2 px left because the buffer is drawn at
				// x=2. Text drawn at scrollX is then cut off at the buffer's edges.
				if(textWidth() > viewWidth)
				{
					bufferGraphics.drawImage(JumpScreen.skinImages.images[7],
							-2 , 0, 0);
					BitmapFont
					.drawGlyphs(JumpScreen.hillItems[JumpScreen.selectedHill].textId, 0, scrollX,
							textY, bufferGraphics, 0);	
					if(!JumpScreen.hillItems[JumpScreen.selectedHill].fixed)
					{
						int cacheWidth = JumpScreen.stripeImage.getWidth();
						int fillWidth = (BitmapFont.codeWidth(
							JumpScreen.hillItems[JumpScreen.selectedHill].textId, 0)+1);
						// Enough tiles to cover the text. For example, fillWidth 50 and cacheWidth
						// 16 give 4 tiles (64 px), trimmed by the clip.
						int copies = (fillWidth / cacheWidth) + 1;
						bufferGraphics.setClip(scrollX, textY+1, fillWidth+1, JumpScreen.fontHeight);
						for (int j = 0 ; j < copies ; j++ ) {
							bufferGraphics.drawImage(JumpScreen.stripeImage, scrollX+(cacheWidth*j), textY+1, 0);
						}
						bufferGraphics.setClip(0, 0, 240, 299);
					}
					g.drawImage(bufferImage, 2 , 0, 0);

					// scroll the text back and forth, pausing at each end
					{
						// Moves one pixel per paint; a step past either end is undone and the
						// pause counter runs down instead. For example, with text width 100 and
						// viewWidth 60, leftward travel stops at scrollX -42, and rightward travel
						// stops at 0.
						scrollX+= scrollLeft?-1:1;
						if(scrollX+textWidth() < viewWidth-2 && scrollLeft)
						{
							scrollX-= scrollLeft?-1:1;
							if(scrollPhase <= 0)
							{
								scrollLeft = !scrollLeft;
								scrollPhase = 5;
							}
							else
								--scrollPhase;
						}
						if(scrollX>0 && !scrollLeft)
						{
							scrollX-= scrollLeft?-1:1;
							if(scrollPhase <= 0)
							{
								scrollLeft = !scrollLeft;
								scrollPhase = 5;
							}
							else
								--scrollPhase;
						}
					}
					// Returning here skips both stripe overlays below, since the buffer already
					// carries the stripe.
					return;
				}
				else 
				{
				BitmapFont
				.drawGlyphs(JumpScreen.hillItems[JumpScreen.selectedHill].textId, 0, 2,
						textY, g, 0);
					// Text that fits restarts the shared scroll state.
					scrollLeft = true;
					scrollX = 0;
					
				}
			} else {
				g.drawImage(JumpScreen.skinImages.images[6], 0 , 0, 0);
				// A nonzero result narrows the later stripe clip to viewWidth+3 instead of the
				// full text width.
				limitWidth=
							0 != BitmapFont
							.drawGlyphsClipped(
									JumpScreen.hillItems[JumpScreen.selectedHill].textId,
									0, 2 , textY, g, viewWidth-6);
				
				
			}
			
			if(!JumpScreen.hillItems[JumpScreen.selectedHill].fixed)
			{
				
				int cacheWidth = JumpScreen.stripeImage.getWidth();
				int fillWidth = (BitmapFont.codeWidth(
					JumpScreen.hillItems[JumpScreen.selectedHill].textId, 0));
				int copies = (fillWidth / cacheWidth) + 1;
				if(limitWidth)
				g.setClip(2, textY+1, viewWidth+3, JumpScreen.fontHeight);
				else
				g.setClip(2, textY+1, fillWidth+1, JumpScreen.fontHeight);
				for (int j = 0 ; j < copies ; j++ ) {
					g.drawImage(JumpScreen.stripeImage, cacheWidth*j, textY+1, 0);
				}
				
				g.setClip(0, 0, 240, 299);
			}
		}
		
		else if (!JumpScreen.showingRecords) {
			// Ordinary rows turn at viewWidth-4, where the hill row turns at viewWidth-2.
			int width = textWidth();
			if (selected)
			{
				g.drawImage(JumpScreen.skinImages.images[7], 0 , 0, 0);
				if(width > viewWidth)
				{
					bufferGraphics.drawImage(JumpScreen.skinImages.images[7],
							-2 , 0, 0);
					
					BitmapFont
					.drawGlyphs(textId, 0, scrollX,
							textY, bufferGraphics, 0);
					g.drawImage(bufferImage, 2 , 0, 0);
					
					
					// scroll the text back and forth, pausing at each end
					{
						scrollX+= scrollLeft?-1:1;
						if(scrollX+width < viewWidth-4 && scrollLeft)
						{
							scrollX-= scrollLeft?-1:1;
							if(scrollPhase <= 0)
							{
								scrollLeft = !scrollLeft;
								scrollPhase = 5;
							}
							else
								--scrollPhase;
						}
						if(scrollX>0 && !scrollLeft)
						{
							scrollX-= scrollLeft?-1:1;
							if(scrollPhase <= 0)
							{
								scrollLeft = !scrollLeft;
								scrollPhase = 5;
							}
							else
								--scrollPhase;
						}
					}
				}
				else
				{
					BitmapFont
						.drawGlyphs(textId, 0,2 , textY, g, 0);
					scrollLeft = true;
					scrollX = 0;
				}
			}
			else
			{
				g.drawImage(JumpScreen.skinImages.images[6], 0 , 0, 0);
				BitmapFont
				.drawGlyphsClipped(textId, 0, 2 , textY, g, viewWidth);
			}
		}
		else
		{
			
			// Centred at x 120, so the stripe clip starts half the text width left of 120.
			BitmapFont
			.drawGlyphs(textId, 0, 120, textY, g, Graphics.HCENTER);
			if(!fixed)
			{
				
				int cacheWidth = JumpScreen.stripeImage.getWidth();
				int copies = (textWidth() / cacheWidth) + 1;

				g.setClip(120-(textWidth()>>1), textY, textWidth()+1,
						JumpScreen.fontHeight);
				for (int j = 0 ; j < copies ; j++) {
					g.drawImage(JumpScreen.stripeImage, 120-(textWidth()>>1)+(cacheWidth*j), textY+1, 0);
				}
			}
			
		}
		
		// Runs for every row outside records mode, including the hill row when it did not return
		// above.
		if(!fixed && !JumpScreen.showingRecords) {
			int cacheWidth = JumpScreen.stripeImage.getWidth();
			int copies = (textWidth() / cacheWidth) + 1;

			g.setClip(2, textY, textWidth()+1, JumpScreen.fontHeight);
			for (int j = 0 ; j < copies ; j++) {
				g.drawImage(JumpScreen.stripeImage, 2+(cacheWidth*j), textY+1, 0);
			}
		}
	}
}
