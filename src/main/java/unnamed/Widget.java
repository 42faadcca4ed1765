/*
 * Draws and drives one on-screen control on a MIDP lcdui Graphics, whose kind is fixed by the type
 * passed to the constructor: plain text, highlighted link text, a spinner over a string array,
 * wrapped scrollable text, a scrollable table, or a centred list box. Callers pick the init method
 * matching the type, feed content through setItems or setTable, then call paint repeatedly. Each
 * paint redraws only the parts flagged by dirty, choiceDirty, repaintRightBar and
 * repaintBottomBar, and clears those flags. The scrollable kinds render their content once into an
 * offscreen image or pixel array in rebuildCache, and paint by shifting it. Focus and key handling
 * go through onSelectChanged, reset, selectNext/selectPrevious and moveToNext/moveToPrevious,
 * which change scroll or selection state and raise flags for the next paint.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most methods check type first and do nothing, or return false or 0, for a type they do not
 * serve, so calling an init or setter meant for another type is silently ignored.
 */
public final class Widget {
	/**
	 * When set, repaints draw this image at imageX, imageY under the current clip instead of
	 * filling white; set it through setBackground so the position is stored too.
	 */
	public Image backgroundImage = null;
	
	public int colorR, colorG, colorB;
	/**
	 * Only paintSpinner reads these, for the arrow colour while the spinner is not pressed.
	 */
	public int shadowColorR = 255, shadowColorB = 255;
	
	public int x, y;
	/**
	 * For TYPE_SPINNER, width holds the value text width last painted plus 2, which paintSpinner
	 * compares against to detect a changed value.
	 */
	public int height = 0, width = 0;	//-- Size
	
	/**
	 * Values for the constructor's type argument; paint and every type check compare against them,
	 * so they must stay distinct.
	 */
	public static int TYPE_TEXT = 0, TYPE_TEXT_LINK = 1, TYPE_SPINNER = 2, TYPE_SCROLL_TEXT = 3, TYPE_TABLE = 4, TYPE_LIST = 5;
	
	public Font font, boldFont;
	
	/**
	 * -1 means no bar is focused, 0 the right (vertical) bar and 1 the bottom (horizontal) bar;
	 * selectNext and selectPrevious use it to choose the scroll axis.
	 */
	public short focusSide = -1;			//-- Which side of the component is focused, if necessary
	public boolean pressed = false;			//-- Is the component currently selected/pressed
	
	private int type = -1;
	
	/**
	 * Set whenever the main area must be redrawn; each paint routine clears it after drawing, so a
	 * state change that does not set it will not show.
	 */
	public boolean dirty = true;
	
	public String text = null;

	/**
	 * Scroll types redraw a scroll bar only while its flag is set, independently of dirty, so
	 * moving a thumb does not need to repaint the content.
	 */
	public boolean repaintRightBar = false, repaintBottomBar = false;
	/**
	 * arrowSize is the thickness of each scroll bar, thumbSize the thumb length along its bar, and
	 * padding the inner margin; the spinner also uses padding to space its arrow.
	 */
	public short arrowSize = 4, thumbSize = 4, padding = 4;
	
	/**
	 * Scroll positions count steps, not pixels; they stay within 0..scrollXMax and 0..scrollYMax
	 * and are turned into pixels by the getScrollOffset and getArrowOffset methods.
	 */
	private int scrollX = 0;
	public int scrollY = 0;
	private int scrollXMax = 0, scrollYMax = 0;
	
	/**
	 * Per-axis step mapping set by layoutTable or setItems: scrollSize is content pixels per step,
	 * scrollStep thumb pixels per step, scrollExtra content pixels added at the last step, and
	 * scrollRemainder thumb pixels added at the last step, so both reach their ends exactly at the
	 * maximum.
	 */
	private int scrollSizeX = 0, scrollSizeY = 0, scrollStepX = 0, scrollStepY = 0, scrollExtraX = 0, scrollRemainderX = 0, scrollExtraY = 0, scrollRemainderY = 0;
	/**
	 * True when that axis shows a scroll bar; each bar takes arrowSize pixels from the other axis,
	 * which can make that axis overflow too.
	 */
	private boolean overflowX = false, overflowY = false;
	
	/**
	 * After rebuildCache, content is painted from cachedImage when it is non-null, otherwise from
	 * pixels sized cacheWidth by cacheHeight.
	 */
	public Image cachedImage = null;
	
	public String[] items = null;
	public int selectedIndex = 0;
	/**
	 * Set when the spinner's arrow area must be redrawn; paintSpinner clears it.
	 */
	private boolean choiceDirty = true;
	
	/**
	 * Direction of the spinner arrow: true draws it pointing right, false pointing left.
	 */
	private boolean arrowUp = true;
	private short arrowWidth = 4;
	
	public boolean enabled = true;
	
	/**
	 * Wrap width last passed to setItems; rebuildCache sizes the scroll text cache from it.
	 */
	private int maxWidth = 0;
	/**
	 * Pixel height of the wrapped lines alone (line count times font height), without padding.
	 */
	public int contentHeight = 0;
	
	/**
	 * Row 0 holds the header; rows from 1 on hold body cells.
	 */
	private String[][] table;
	/**
	 * Widest string of each column, from computeColumnWidths.
	 */
	private int[] columnWidths;
	
	private int rowCount = 0, columnCount= 0;
	
	private short columnGap = 5;
	
	public Font headerFont, cellFont;
	
	/**
	 * For TYPE_LIST, the size of the text block centred inside width by height; setItems replaces
	 * both.
	 */
	public int listWidth, listHeight;
	
	private int imageX, imageY;
	
	/**
	 * ARGB pixels of the rendered content, cacheWidth wide and cacheHeight tall.
	 */
	public int[] pixels = null;
	private int cacheWidth, cacheHeight;
	
	/**
	 * The type is fixed for the object's life; init methods for other types leave the object
	 * untouched.
	 */
	public Widget(int type) {
		this.type = type;
	}
	
	public final void setColor(int r, int g, int b) {
		this.colorR = r;
		this.colorG = g;
		this.colorB = b;
	}
	
	/**
	 * Measures the text with the small plain system font so width covers exactly the string;
	 * paintText clears the same width.
	 */
	public final void initText( int x, int y, String text ) {
		if (type == TYPE_TEXT || type == TYPE_TEXT_LINK) {
			this.x = x;
			this.y = y;
			this.text = text;
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			this.height = font.getHeight();
			this.width = font.stringWidth(this.text);
		}
	}
	
	/**
	 * Only the height is set here; paintSpinner derives the width from the selected item the first
	 * time it paints.
	 */
	public final void initChoices( int x, int y, String[] items ) {
		if (type == TYPE_SPINNER) {
			this.x = x;
			this.y = y;
			this.items = items;
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			height = font.getHeight();
		}
	}
	
	/**
	 * listWidth and listHeight are provisional; setItems recomputes both and resizes height around
	 * the wrapped text.
	 */
	public final void initList( int x, int y, int width, int height, int listWidth, int listHeight, String[] items ) {
		if (type == TYPE_LIST) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.listWidth = listWidth;
			this.listHeight = listHeight;
			this.items = items;
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		}
	}
	
	/**
	 * dirty is cleared so nothing is drawn until content is released into a cache, and the
	 * placeholder list keeps items non-null with a valid scroll state until real text arrives
	 * through setItems.
	 */
	public final void initScrollText( int x, int y, int width, int height ) {
		if (type == TYPE_SCROLL_TEXT) {
			this.dirty = false;
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			String[] fake = new String[1];
			fake[0] = "...";
			// The wrap width is the placeholder's own width plus 5, so wrapText keeps it on one
			// line.
			this.setItems(fake, font.stringWidth(fake[0]) + 5);
		}
	}
	
	/**
	 * Both bar flags are raised so the first paint draws whatever bars the layout in setTable
	 * calls for.
	 */
	public final void initTable( int x, int y, int width, int height ) {
		if (type == TYPE_TABLE) {
			this.repaintBottomBar = true;
			this.repaintRightBar = true;
			
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.headerFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			this.cellFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		}
	}
	
	//-- Handle a focus change; return whether the component is now pressed
	public final boolean onSelectChanged( boolean forward ) {
		if (type == TYPE_TEXT || type == TYPE_TEXT_LINK) {
			dirty = true;
		}
		else if (type == TYPE_SPINNER) {
			dirty = true;
			choiceDirty = true;
		}
		else if (type == TYPE_SCROLL_TEXT || type == TYPE_TABLE) {
			if (forward && overflowY) {
				repaintRightBar = true;
				if (overflowX)
					repaintBottomBar = true;
				
				this.focusSide = 0;
				this.pressed = true;
				return this.pressed;
			}
			else if (forward && !overflowY) {
				if (overflowX)
					repaintBottomBar = true;
				
				this.focusSide = -1;
				this.pressed = false;
				return this.pressed;
			}
			
			// Backward with no horizontal bar: there is no bar to focus, so focus is given up
			// while the right bar is refreshed to drop its highlight.
			if (!overflowX) {
				if (overflowX) {
					return false;
				}
				else {
					if (overflowY)
						repaintRightBar = true;
					
					this.focusSide = -1;
					this.pressed = false;
					return this.pressed;
				}
			}
			
			// Backward with a horizontal bar: focus the bottom bar and fall through to pressed =
			// true.
			repaintBottomBar = true;
			if (overflowY)
				repaintRightBar = true;
			
			this.focusSide = 1;
		}
		
		this.pressed = true;
		return this.pressed;
	}
	
	/**
	 * Drops press and focus and flags for redraw whatever showed the focused state; for scroll
	 * types both bars repaint so a red thumb outline returns to the normal colour.
	 */
	public final void reset() {
		this.pressed = false;
		if (type == TYPE_TEXT || type == TYPE_TEXT_LINK) {
			dirty = true;
		}
		else if (type == TYPE_SPINNER) {
			dirty = true;
			choiceDirty = true;
		}
		else if (type == TYPE_SCROLL_TEXT || type == TYPE_TABLE) {
			this.focusSide = -1;
			repaintBottomBar = true;
			repaintRightBar = true;
		}
	}
	
	/**
	 * For scroll types this renders the current items or table into the cache and then drops
	 * items, so setItems or setTable must come first and a later call needs fresh content. dirty
	 * is set last so the next paint draws the new cache.
	 */
	public final void releaseContent() {
		if (type == TYPE_SPINNER) {
			choiceDirty = true;
		}
		else if (type == TYPE_SCROLL_TEXT || type == TYPE_TABLE) {
			rebuildCache();
			
			items = null;
			
			repaintRightBar = true;
			repaintBottomBar = true;
		}
		
		dirty = true;
	}
	
	/**
	 * Nulls each row and cell as well as the references themselves, so arrays that a caller passed
	 * in are emptied too.
	 */
	public final void dispose() {
		cachedImage = null;
		pixels = null;
		backgroundImage = null;
		text = null;
		
		if (table != null) {
			int length = table.length;
			for (int i = 0; i < length; i++) {
				if (table[i] != null) {
					int length1 = table[i].length;
					
					for (int j = 0; j < length1; j++) {
						table[i][j] = null;
					}
					
					table[i] = null;
				}
			}
			
			table = null;
		}
		
		if (items != null) {
			int length = items.length;
			
			for (int i = 0; i < length; i++) {
				items[i] = null;
			}
			
			items = null;
		}
	}
	
	/**
	 * Each column's width is the header text in headerFont or the widest body cell in cellFont,
	 * whichever is larger; for example a header of 40 pixels with cells of 30 and 55 gives 55.
	 * columnWidths must already hold columnCount entries and every row must be at least that long.
	 */
	private void computeColumnWidths() {
		if (type == TYPE_TABLE) {
			int width = 0;
			
			for (int i = 0; i < columnCount; i++) {
				columnWidths[i] = headerFont.stringWidth(table[0][i]);
				
				for (int a = 1; a < rowCount; a++) {
					width = cellFont.stringWidth(table[a][i]);
					if (width > columnWidths[i]) {
						columnWidths[i] = width;
					}
				}
			}
		}
	}
	
	/**
	 * imageX and imageY are where the image is drawn, independent of the widget's own x and y.
	 */
	public final void setBackground(Image image, int x, int y) {
		backgroundImage = image;
		this.imageX = x;
		this.imageY = y;
	}
	
	/**
	 * The order of steps matters: widths must exist before layoutTable sums them, and the layout
	 * must set the scroll state before releaseContent renders the cache. The table needs a header
	 * row at index 0, and the column count is taken from that row.
	 */
	public final void setTable(String[][] table) {
		if (type == TYPE_TABLE) {
			// When the same array is passed again, only the layout and the cache are rebuilt.
			if (table != this.table) {
				String[][] oldTable = this.table;
				this.table = table;		//-- Set new table
				
				//-- Release the old table
				if (oldTable != null) {
					// The old rows are emptied only when a new non-null table replaces them.
					if (table != null) {
						int length = oldTable.length;
		
						for (int i = 0; i < length; i++) {
							if (oldTable[i] != null) {
								int length1 = oldTable[i].length;
								
								for (int b = 0; b < length1; b++) {
									oldTable[i][b] = null;
								}
								
								oldTable[i] = null;
							}
						}
					}
				}
			}
			
			rowCount = table.length;
			columnCount = table[0].length;
			columnWidths = new int[table[0].length];
			
			computeColumnWidths();
			layoutTable();
			releaseContent();
			
			if (focusSide == 0) {		//-- Focusing on right side
				repaintRightBar = true;
				return;
			}
			else if (focusSide == 1) {	//-- Focusing on bottom side
				repaintBottomBar = true;
			}
			else {
				repaintRightBar = true;
			}
			
			repaintBottomBar = true;
		}
	}
	
	/**
	 * For scroll text only contentHeight changes, and only while items still holds text, that is
	 * before releaseContent; bars and cache are not rebuilt, so setItems must be called again to
	 * reflow. Other types take the font height, and text types also the text width.
	 */
	public final void setFont(Font font) {
		dirty = true;
		this.font = font;
		
		//-- Recompute scroll text content height
		if (type == TYPE_SCROLL_TEXT) {	
			if (items != null) {
				contentHeight = getTextHeight(items);
			}
		}
		else {
			this.height = this.font.getHeight();
			if (type == TYPE_TEXT || type == TYPE_TEXT_LINK) {
				this.width = text != null ? font.stringWidth(text) : 0;
			}
		}
	}
	
	/**
	 * Resets scrolling to the top-left, decides which bars are needed and fills the step fields
	 * for each overflowing axis; the cache is not touched here.
	 */
	private void layoutTable() {
		if (type == TYPE_TABLE) {
			this.scrollX = 0;
			this.scrollY = 0;
			this.overflowX = false;
			this.overflowY = false;
			
			boolean offsetX = false, offsetY = false;
			
			int extraSpaceX = 0, extraSpaceY = 0;
			
			int contentWidth = 2 * padding;
			int contentHeight = 0;
			
			for (int i = 0; i < columnWidths.length; i++) {
				contentWidth += columnWidths[i];
			}
			
			// Example: column widths 40, 55 and 30 with gap 5 and padding 4 give 8 + 125 + 10 =
			// 143.
			contentWidth += (columnWidths.length - 1) * columnGap;
			
			//-- Get extra width
			extraSpaceX = contentWidth - this.width;
			if (extraSpaceX > 0) {
				offsetX = true;
			}
			
			// Header, top and bottom padding and 1 pixel, plus the body height computed as in
			// rebuildCache. Example: header 18, padding 4, cell 15 with baseline 12 and 5 rows
			// give 18 + 8 + 1 + 58 = 85.
			contentHeight = headerFont.getHeight() + 2 * padding + 1 + (cellFont.getHeight() * (rowCount - 1) - (cellFont.getHeight() - cellFont.getBaselinePosition() - 1));
			
			//-- Get extra height
			extraSpaceY = contentHeight - this.height;
			if (extraSpaceY > 0) {
				offsetY = true;
			}
			
			//-- Check if horizontal scrolling is needed, and determine subsequent required scroll rails
			if (offsetX) {
				if (offsetY) {
					overflowX = true;
					overflowY = true;
				}
				else {
					overflowX = true;
					if (contentHeight - (this.height - arrowSize) > 0) {
						overflowY = true;
					}
				}
			}
			else if (offsetY){			//-- Check if vertical scrolling is needed, and determine if horizontal is subsequently needed
				overflowY = true;
				if (contentWidth - (this.width - arrowSize) > 0) {
					overflowX = true;
				}
			}
			else {
				overflowX = false;
				overflowY = false;
			}
			
			// Maps horizontal overflow to steps. Example: content 150, width 100, both bars,
			// arrowSize and thumbSize 4: numScrolls = 54 and thumbWidth = 92; since 54 <= 92 the
			// content moves 1 pixel and the thumb 92 / 54 = 1 pixel per step, and the last of 54
			// steps adds 38 thumb pixels so the thumb ends at 92.
			if (overflowX) {
				int numScrolls = 0;
				int thumbWidth = 0, scrollBarWidth = 0;
				
				//-- Get contents scroll bar dimensions
				if (overflowY) {
					numScrolls = contentWidth - (width - arrowSize);
					scrollBarWidth = width - arrowSize;
				}
				else {
					numScrolls = contentWidth - width;
					scrollBarWidth = width;
				}
				
				thumbWidth = scrollBarWidth - thumbSize;
				
				// numScrolls is positive here because overflow was detected against the same
				// width.
				if (numScrolls <= thumbWidth) {
					scrollStepX = thumbWidth / numScrolls;
					scrollExtraX = 0;
					scrollRemainderX = thumbWidth - scrollStepX * numScrolls;
					scrollSizeX = 1;
					scrollXMax = numScrolls;
				}
				else if (numScrolls > thumbWidth) {
					scrollStepX = 1;
					scrollSizeX = numScrolls / thumbWidth;
					scrollExtraX = numScrolls - scrollSizeX * thumbWidth;
					
					scrollRemainderX = 0;
					scrollXMax = thumbWidth;
				}
			}
			// Same mapping vertically; scrollBarHeight already excludes the thumb length.
			if (overflowY) {
				int numScrolls = 0;
				int scrollBarHeight = 0;
				
				//-- Get contents scroll bar dimensions
				if (overflowX) {
					scrollBarHeight = height - arrowSize - thumbSize;
					numScrolls = contentHeight - (height - arrowSize);
				}
				else {
					scrollBarHeight = height - thumbSize;
					numScrolls = contentHeight - height;
				}
				
				if (numScrolls <= scrollBarHeight) {
					scrollStepY = scrollBarHeight / numScrolls;
					scrollRemainderY = scrollBarHeight - scrollStepY * numScrolls;
					scrollSizeY = 1;
					scrollExtraY = 0;
					scrollYMax = numScrolls;
				}
				else if (numScrolls > scrollBarHeight) {
					scrollStepY = 1;
					scrollSizeY = numScrolls / scrollBarHeight;
					scrollExtraY = numScrolls - scrollSizeY * scrollBarHeight;
					scrollRemainderY = 0;
					scrollYMax = scrollBarHeight;
				}
			}
		}
	}
	
	/**
	 * For scroll text, wraps the lines to iMaxWidth, stores them and lays out bars and steps like
	 * layoutTable but with vertical steps of 4 pixels; the cache is built later by releaseContent.
	 * For a list, wraps the lines and re-centres the box vertically around them. A null array
	 * leaves a scroll text widget unchanged.
	 */
	public final void setItems(String[] items, int iMaxWidth) {
		if (type == TYPE_SCROLL_TEXT) {
			//-- If the old array does not match the parameter array, overwrite contents with null
			if (items == null) {
				return;
			}
			
			// The previous lines are emptied when a different array arrives; this.items is then
			// replaced by the wrapped copy either way.
			if (this.items != null) {
				if (this.items != items) {
					String[] oldItems = this.items;
					this.items = items;
					
					for (int i = 0; i < oldItems.length; i++) {
						oldItems[i] = null;
					}
				}
			}
			
			this.scrollX = 0;
			this.scrollY = 0;
			
			// wrapText returns a new array, so the caller's array is not the one rebuildCache
			// later empties.
			this.items = wrapText(items, iMaxWidth);
			contentHeight = getTextHeight(this.items);
			
			this.maxWidth = iMaxWidth;

			this.overflowX = false;
			this.overflowY = false;
			
			boolean offsetX = false, offsetY = false;
			int contentWidth = 0;
			
			// This local shadows the field: it adds 2 * padding + 1 to the text height for the
			// layout, while the field keeps the bare text height.
			int contentHeight = 0;
			
			int extraSpaceX = 0, extraSpaceY = 0;
			
			// Wrap width plus left padding plus 1, the same width rebuildCache gives the scroll
			// text cache.
			contentWidth = iMaxWidth + padding + 1;
			extraSpaceX = contentWidth - width;
			if (extraSpaceX > 0) {
				offsetX = true;
			}
			
			contentHeight = 2 * padding + 1 + this.contentHeight;
			extraSpaceY = contentHeight - height;
			if (extraSpaceY > 0) {
				offsetY = true;
			}
			
			//-- Check if horizontal scrolling is needed, and determine subsequent required scroll rails
			if (offsetX) {
				if (offsetY) {
					overflowY = true;
					overflowX = true;
				}
				else {
					overflowX = true;
					if (contentHeight - (this.height - arrowSize) > 0) {
						overflowY = true;
					}
				}
			}
			else if (offsetY){			//-- Check if vertical scrolling is needed, and determine if horizontal is subsequently needed
				overflowY = true;
				if (contentWidth - (this.width - arrowSize) > 0) {
					overflowX = true;
				}
			}
			else {
				overflowX = false;
				overflowY = false;
			}
			
			if (overflowX) {
				int numScrolls = 0;
				int thumbWidth = 0, scrollBarWidth = 0;
				
				//-- Get contents scroll bar dimensions
				if (overflowY) {
					numScrolls = contentWidth - (width - arrowSize);
					scrollBarWidth = width - arrowSize;
				}
				else {
					numScrolls = contentWidth - width;
					scrollBarWidth = width;
				}
				
				thumbWidth = scrollBarWidth - thumbSize;
				
				if (numScrolls <= thumbWidth) {
					scrollStepX = thumbWidth / numScrolls;
					scrollExtraX = 0;
					scrollRemainderX = thumbWidth - scrollStepX * numScrolls;
					scrollSizeX = 1;
					scrollXMax = numScrolls;
				}
				else if (numScrolls > thumbWidth) {
					scrollStepX = 1;
					scrollSizeX = numScrolls / thumbWidth;
					scrollExtraX = numScrolls - scrollSizeX * thumbWidth;
					
					scrollRemainderX = 0;
					scrollXMax = thumbWidth;
				}
			}
			if (overflowY) {
				int numScrolls = 0;
				int scrollBarHeight = 0;
				
				//-- Get contents scroll bar dimensions
				if (overflowX) {
					scrollBarHeight = height - arrowSize - thumbSize;
					numScrolls = contentHeight - (height - arrowSize);
				}
				else {
					scrollBarHeight = height - thumbSize;
					numScrolls = contentHeight - height;
				}
				
				// Vertical steps move the content 4 pixels each. Example: bar 96 and numScrolls 50
				// give scrollYMax = 12, scrollExtraY = 2, thumb step 96 / 50 * 4 = 4 and remainder
				// 96 - 48 = 48, so at the last step the content has moved 50 and the thumb 96.
				// Fewer than 4 overflow pixels give scrollYMax 0.
				if (numScrolls <= scrollBarHeight) {
					scrollSizeY = 4;
					scrollYMax = numScrolls / scrollSizeY;
					scrollExtraY = numScrolls - scrollYMax * scrollSizeY;
					scrollStepY = scrollBarHeight / numScrolls * scrollSizeY;
					scrollRemainderY = scrollBarHeight - scrollYMax * scrollStepY;
					return;
				}
				else if (numScrolls > scrollBarHeight) {
					scrollStepY = 4;
					
					scrollYMax = scrollBarHeight / scrollStepY;
					
					scrollRemainderY = scrollBarHeight - scrollYMax * scrollStepY;
					
					scrollSizeY = numScrolls / scrollBarHeight * scrollStepY;
					scrollExtraY = numScrolls - scrollSizeY * scrollYMax;
					return;
				}
			}
		}
		else if (type == TYPE_LIST) {
			// Example: height 100, width 120, listWidth 100 and three wrapped lines of 15 give
			// text height 45 and new height 45 + 40 = 85, and y moves down (100 - 85) / 2 = 7 so
			// the box keeps its centre. listWidth then becomes iMaxWidth, which a later call uses
			// for the margin.
			this.items = wrapText(items, iMaxWidth);
			int height = getTextHeight(this.items);
			int realWidth = height + (this.width - listWidth) * 2;
			this.y += (this.height - realWidth) / 2;
			
			this.height = realWidth;
			listHeight = height;
			listWidth = iMaxWidth;
		}
	}
	
	/**
	 * Greedy word wrap: each input line is scanned word by word, summing font widths, and a line
	 * is emitted at the last space that still fit. Example with 6-pixel letters, a 3-pixel space
	 * and maxWidth 40: "aa bb cc" sums to 15, then 30, then the last word reaches 42 > 40, so "aa
	 * bb" and "cc" are emitted. An empty input line gives an empty line, and a null array gives
	 * the single line "...".
	 */
	private String[] wrapText(String[] text, int maxWidth) {
		String[] result = null;
		
		if (type == TYPE_SCROLL_TEXT || type == TYPE_LIST) {
			if(text != null) {
				Vector lines = new Vector();

				int lastSpace = 0;
				int xChange = 0;//-- Pixel length of continuous string
				int breakIndex = 0;		//-- Index of the last space that still fits on the line
				int lineStart = 0;		//-- Start index of the current line
				int limit = text.length;
				
				String str = new String();

				for(int i = 0; i < limit; i++) {	//For each line
					int endIndex = text[i].length();
					if (endIndex > 0) {
						for(int j = 0; j < endIndex; j++) {	//For each character
							// Next space at or after j; the current word runs from j up to it.
							lastSpace = text[i].indexOf(' ', j);

							if(lastSpace > -1) {
								str = text[i].substring(j, lastSpace);
								
								//-- We have a line less than maxWidth
								int valueChange = xChange + font.stringWidth(str);
								// The word fits: the line is extended past it and its space, and
								// the loop's j++ then steps over the space.
								if (valueChange < maxWidth) {
									//-- Adjust iterator, last white space index, and pixel width change
									
									breakIndex = lastSpace;
									j = lastSpace;
									xChange = valueChange;			//-- Track pixel change
									xChange += font.stringWidth(" ");	//-- White space
									continue;
								}
								else {	//-- Create a new line, adjust index, clear pixel change(no current wrap)
									//-- Add
									lines.addElement(text[i].substring(lineStart, breakIndex));
									
									// Setting j to breakIndex lets j++ restart the scan at the
									// word that did not fit, which now begins the new line.
									j = breakIndex;
									lineStart = ++breakIndex;
									xChange = 0;
								}
							}
							
							else if (lastSpace == -1){
								// Last word of the input line: the line so far is emitted first if
								// the word overflows, then the rest is emitted and the state reset
								// for the next input line; setting j to endIndex ends the
								// character loop. This test uses > while the word test above uses
								// <, so an exact fit keeps only a last word on its line.
								str = text[i].substring(j, endIndex);

								int valueChange = xChange + font.stringWidth(str);

								if(valueChange > maxWidth) {
									//-- Add
									lines.addElement(text[i].substring(lineStart, breakIndex));
									lineStart = breakIndex + 1;
								}

								//-- Add whatever is left in the line
								lines.addElement(text[i].substring(lineStart, endIndex));
								
								breakIndex = 0;
								lineStart = 0;
								xChange = 0;
								j = endIndex;
							}
							
							System.gc();
						}
					}
					else {
						lines.addElement(new String());
						System.gc();
					}
					
					System.gc();
				}
				
				// Copies the Vector into an array in the order lines were added.
				result = new String[lines.size()];
				Enumeration enumeration = lines.elements();
	
				int index = -1;
				while (enumeration.hasMoreElements()) {
					index++;
					result[index] = (String) enumeration.nextElement();
				}
			}
			else {
				text = new String[1];
				text[0] = "...";
				
				result = text;
			}
		}
		
		return result;
	}
	
	/**
	 * Out-of-range indexes are ignored. The arrow turns to point left at the last item and right
	 * at the first; in between it keeps its direction.
	 */
	public final void setSelectedIndex(int iIndex) {
		if (type == TYPE_SPINNER) {
			if (iIndex < items.length && iIndex >= 0) {
				selectedIndex = iIndex;
				dirty = true;
				choiceDirty = true;
				
				if (selectedIndex == items.length - 1) {
					arrowUp = false;
				}
				else if (selectedIndex == 0) {
					arrowUp = true;
				}
			}
		}
	}
	
	/**
	 * Each of the four scroll helpers moves one step within 0 to its maximum, marks the content
	 * and the matching bar for repaint, and returns false at the limit so the caller can handle
	 * the key itself.
	 */
	private boolean scrollForward() {
		if (type == TYPE_SCROLL_TEXT || type == TYPE_TABLE) {
			if (scrollX < scrollXMax) {
				scrollX++;
				
				dirty = true;
				repaintBottomBar = true;
				
				return true;
			}
		}
		
		return false;
	}
	
	private boolean scrollDown() {
		if (type == TYPE_SCROLL_TEXT || type == TYPE_TABLE) {
			if (scrollY < scrollYMax) {
				scrollY++;
				
				dirty = true;
				repaintRightBar = true;
				
				return true;
			}
		}
		
		return false;
	}
	
	private boolean scrollBack() {
		if (type == TYPE_SCROLL_TEXT || type == TYPE_TABLE) {
			if (scrollX > 0) {
				scrollX--;
				
				dirty = true;
				repaintBottomBar = true;
				
				return true;
			}
		}
		
		return false;
	}
	
	private boolean scrollUp() {
		if (type == TYPE_SCROLL_TEXT || type == TYPE_TABLE) {
			if (scrollY > 0) {
				scrollY--;
				
				dirty = true;
				repaintRightBar = true;
				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * On the right bar this scrolls up, and on the bottom bar it scrolls right through
	 * scrollForward; it returns false when no bar is focused, at a limit or for other types.
	 */
	public final boolean selectPrevious() {
		if (type == TYPE_SCROLL_TEXT || type == TYPE_TABLE) {
			if (focusSide == 0) {		//-- Focusing on right side
				if (scrollUp()) {
					return true;
				}
			}
			else if (focusSide == 1) {	//-- Focusing on bottom side
				if (scrollForward()) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * On the right bar this scrolls down, and on the bottom bar it scrolls left through
	 * scrollBack.
	 */
	public final boolean selectNext() {
		if (type == TYPE_SCROLL_TEXT || type == TYPE_TABLE) {
			if (focusSide == 0) {			//-- Focusing on right side
				if (scrollDown()) {
					return true;
				}
			}
			else if (focusSide == 1) {		//-- Focusing on bottom side
				if (scrollBack()) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Each painter checks its own flags, so calling paint every frame redraws only what changed.
	 */
	public final void paint(Graphics g) {
		if (type == TYPE_TEXT) {
			paintText(g);
		}
		else if (type == TYPE_TEXT_LINK) {
			paintTextLink(g);
		}
		else if (type == TYPE_SPINNER) {
			paintSpinner(g);
		}
		else if (type == TYPE_SCROLL_TEXT) {
			paintScrollText(g);
		}
		else if (type == TYPE_TABLE) {
			paintTable(g);
		}
		else if (type == TYPE_LIST) {
			paintList(g);
		}
	}
	
	/**
	 * Clears the text's rectangle with the background image, clipped to that rectangle, or with
	 * white, then draws the text; nothing happens unless dirty is set.
	 */
	private void paintText(Graphics g) {
		if (type == TYPE_TEXT) {
			if (dirty) {
				g.setFont(font);
				if (this.backgroundImage != null) {
					g.setClip(x, y, font.stringWidth(text), height);
					g.drawImage(this.backgroundImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
				}
				else {
					g.setColor(255, 255, 255);
					g.fillRect(this.x, this.y, font.stringWidth(text), height);
				}
				
				g.setColor(colorR, colorG, colorB);
				g.drawString(text, this.x, this.y, Graphics.TOP | Graphics.LEFT);
				
				dirty = false;
			}
		}
	}
	
	/**
	 * Like paintText, but the text is red while pressed and starts 2 pixels to the right.
	 */
	private void paintTextLink(Graphics g) {
		if (type == TYPE_TEXT_LINK) {
			if (dirty) {
				
				g.setFont(font);
				if (this.backgroundImage != null) {
					g.setClip(x, y, font.stringWidth(text), height);
					g.drawImage(this.backgroundImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
				}
				else {
					g.setColor(255, 255, 255);
					g.fillRect(this.x, this.y, font.stringWidth(text), height);
				}
				
				if (pressed) {
					g.setColor(255, 0, 0);
				}
				else {
					g.setColor(this.colorR, this.colorG, this.colorB);
				}
				g.drawString(text, this.x + 2, this.y, Graphics.TOP | Graphics.LEFT);
				
				dirty = false;
			}
		}
	}
	
	/**
	 * Paints two independent parts: the value text when dirty, and the arrow strip to its right
	 * when choiceDirty is set or the value width changed. The area cleared is the wider of the old
	 * width and the new text width, so a shorter value leaves no old pixels behind.
	 */
	private void paintSpinner(Graphics g) {
		if (type == TYPE_SPINNER) {
			g.setFont(font);
			int stringWidth = font.stringWidth(items[selectedIndex]) + 2;
			
			if (dirty) {
				g.setColor(255, 255, 255);
				
				if (this.width < stringWidth) {
					if (this.backgroundImage != null) {
						g.setClip(this.x, this.y, stringWidth, this.height + 1);
						g.drawImage(this.backgroundImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
					}
					else {
						g.fillRect(this.x, this.y, stringWidth, this.height + 1);
					}
				}
				else {
					if (this.backgroundImage != null) {
						g.setClip(this.x, this.y, width, this.height + 1);
						g.drawImage(this.backgroundImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
					}
					else {
						g.fillRect(this.x, this.y, this.width, this.height + 1);
					}
				}
				
				g.setColor(colorR, this.colorG, this.colorB);
				g.drawString(items[selectedIndex], this.x + 2, this.y + 2, Graphics.TOP | Graphics.LEFT);
				
				dirty = false;
			}
			// width still holds the previous width here; the arrow strip is cleared at whichever
			// of the old and new widths is greater before width is updated.
			if (choiceDirty || width != stringWidth) {
				g.setColor(255, 255, 255);
				
				if (this.width < stringWidth) {
					if (this.backgroundImage != null) {
						g.setClip(this.x + (stringWidth), this.y, arrowWidth + 1 + padding, this.height + 1);
						g.drawImage(this.backgroundImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
					}
					else {
						g.fillRect(this.x + (stringWidth), this.y, arrowWidth + 1 + padding, this.height + 1);
					}
				}
				else {
					if (this.backgroundImage != null) {
						g.setClip(this.x + (this.width), this.y, arrowWidth + 1 + padding, this.height + 1);
						g.drawImage(this.backgroundImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
					}
					else {
						g.fillRect(this.x + (this.width), this.y, arrowWidth + 1 + padding, this.height + 1);
					}
				}
				
				this.width = stringWidth;
				
				int[][] polySides = new int[4][2];
				// The arrow is 8 pixels tall and centred in the widget height.
				int y = (this.height - 8) / 2;
				
				if (pressed) {
					g.setColor(255, 0, 0);
				}
				else {
					g.setColor(shadowColorR, shadowColorR, shadowColorB);
				}
				// Four points joined by three lines: a triangle with its vertical edge on the left
				// and its tip on the right when arrowUp, and the mirror image otherwise.
				if (arrowUp) {
					polySides[0][0] = this.x + (stringWidth) + padding;
					polySides[0][1] = this.y + y;
					polySides[1][0] = polySides[0][0] + arrowWidth;
					polySides[1][1] = polySides[0][1] + 4;
					polySides[2][0] = polySides[0][0];
					polySides[2][1] = polySides[0][1] + 8;
					polySides[3][0] = polySides[0][0];
					polySides[3][1] = polySides[0][1];
				}
				else {
					polySides[0][0] = this.x + (stringWidth) + padding + arrowWidth;
					polySides[0][1] = this.y + y;
					polySides[1][0] = this.x + (stringWidth) + padding;
					polySides[1][1] = polySides[0][1] + 4;
					polySides[2][0] = this.x + (stringWidth) + padding + arrowWidth;
					polySides[2][1] = polySides[0][1] + 8;
					polySides[3][0] = this.x + (stringWidth) + padding + arrowWidth;
					polySides[3][1] = polySides[0][1];
				}
				// With a background image, the clip is reset to the image's bounds before the
				// arrow is drawn.
				if (this.backgroundImage != null) {
					g.setClip(this.imageX, this.imageY, this.backgroundImage.getWidth(), this.backgroundImage.getHeight());
				}
				for (int i = 0; i < 3; i++) {
					g.drawLine(polySides[i][0], polySides[i][1], polySides[i + 1][0], polySides[i + 1][1]);
				}
				
				choiceDirty = false;
			}
		}
	}
	
	/**
	 * Draws the cached content shifted by the negative arrow offsets inside a clip that leaves out
	 * the bars, then redraws each bar whose flag is set. Text shows only after releaseContent has
	 * built the cache; before that only the frame is drawn.
	 */
	private void paintScrollText(Graphics g) {
		if (type == TYPE_SCROLL_TEXT) {
			g.setFont(font);
			
			g.setClip(x, y, width + 1, height + 1);
			
			if (dirty) {
				short scrollCropX = 0, scrollCropY = 0;
				
				// Each bar that is present trims arrowSize off the content area on its side.
				if (overflowX && overflowY) {
					scrollCropX = arrowSize;
					scrollCropY = arrowSize;
				}
				else if (overflowX && !overflowY) {
					scrollCropY = arrowSize;
				}
				else if (!overflowX && overflowY) {
					scrollCropX = arrowSize;
				}
				
				g.setClip(x, y, width - scrollCropX + 1, height - scrollCropY + 1);
				
				//-- Draw the contents cache
				Image cachedImage = this.cachedImage;
				int[] pixels = this.pixels;
				if (cachedImage != null) {
					
					g.drawImage(cachedImage, this.x + getArrowOffsetX(), this.y + getArrowOffsetY(), Graphics.TOP | Graphics.LEFT);
					
				}
				else if (pixels != null) {
					// The pixel array is drawn with alpha processing, so the backdrop is painted
					// under it first.
					if (this.backgroundImage == null) {
						g.setColor(255, 255, 255);
						g.fillRect(x, y, width - scrollCropX, height - scrollCropY);
					}
					else {
						g.drawImage(this.backgroundImage, this.imageX, this.imageY, Graphics.TOP | Graphics.LEFT);
					}
					
					g.drawRGB(pixels, 0, cacheWidth, this.x + getArrowOffsetX(), this.y + getArrowOffsetY(), cacheWidth, cacheHeight, true);
				
				}
				
				g.setColor(this.colorR, this.colorG, this.colorB);
				g.drawRect(x, y, width - scrollCropX, height - scrollCropY);
				
				dirty = false;
			}
			
			g.setClip(x, y, width + 1, height + 1);
			
			// Bottom bar: grey track, outline, white thumb at the scroll offset, white corner
			// square when both bars exist, and a thumb outline that is red while the bottom bar
			// has focus.
			if (repaintBottomBar) {
					if (overflowX) {
						
					short scrollCropX_ = 0;
					if (overflowY) {
						scrollCropX_ = arrowSize;
					}
					g.setColor(170, 163, 157);
					g.fillRect(this.x, (this.y + this.height - arrowSize), width - scrollCropX_, (arrowSize));
					
					g.setColor(this.colorR, this.colorG, this.colorB);
					g.drawRect(this.x, (this.y + this.height - arrowSize), (this.width), (arrowSize));
					
					g.setColor(255, 255, 255);
					g.fillRect(this.x + (getScrollOffsetX()), (this.y + this.height - arrowSize), (thumbSize), (arrowSize));
					
					if (overflowY) {
						g.fillRect((this.x + width - arrowSize), (this.y + this.height - arrowSize), (arrowSize), (arrowSize));
						
						g.setColor(this.colorR, this.colorG, this.colorB);
						g.drawRect((this.x + width - arrowSize), (this.y + this.height - arrowSize), (arrowSize), (arrowSize));
					}
					
					if (this.focusSide == 1) {
						g.setColor(255, 0, 0);
					}
					else {
						g.setColor(this.colorR, this.colorG, this.colorB);
					}
					g.drawRect(this.x + (getScrollOffsetX()), (this.y + this.height - arrowSize), (thumbSize), (arrowSize));
					
					repaintBottomBar = false;
					}
			}
			// Right bar, drawn the same way along the right edge; the corner square is drawn again
			// so it stays on top of either bar.
			if (repaintRightBar) {
				if (overflowY) {
					
					short scrollCropX_ = 0;
					if (overflowX) {
						scrollCropX_ = arrowSize;
					}
					g.setColor(170, 163, 157);
					g.fillRect((this.x + this.width - arrowSize), this.y, arrowSize, (this.height - scrollCropX_));
					
					g.setColor(this.colorR, this.colorG, this.colorB);
					g.drawRect((this.x + this.width - arrowSize), this.y, (arrowSize), (this.height));
					
					g.setColor(255, 255, 255);
					g.fillRect((this.x + this.width - arrowSize), (this.y + getScrollOffsetY()), (arrowSize), (thumbSize));
					
					if (overflowX) {
						g.fillRect((this.x + width - arrowSize), (this.y + this.height - arrowSize), (arrowSize), (arrowSize));
						
						g.setColor(this.colorR, this.colorG, this.colorB);
						g.drawRect((this.x + width - arrowSize), (this.y + this.height - arrowSize), (arrowSize), (arrowSize));
					}
					
					if (this.focusSide == 0) {
						g.setColor(255, 0, 0);
					}
					else {
						g.setColor(this.colorR, this.colorG, this.colorB);
					}
					g.drawRect((this.x + this.width - arrowSize), (this.y + getScrollOffsetY()), (arrowSize), (thumbSize));
					
					repaintRightBar = false;
				}
			}
		}
	}
	
	/**
	 * Header strip and body are clipped separately: header text moves only horizontally through
	 * getArrowOffsetX, while the body cache moves on both axes, so column titles stay visible as
	 * rows scroll.
	 */
	private void paintTable(Graphics g) {
		if (type == TYPE_TABLE) {
			
			g.setClip(x, y, width + 1, height + 1);
			
			if (dirty) {
				short scrollCropX = 0, scrollCropY = 0;
				
				if (overflowX && overflowY) {
					scrollCropX = arrowSize;
					scrollCropY = arrowSize;
				}
				else if (overflowX && !overflowY) {
					scrollCropY = arrowSize;
				}
				else if (!overflowX && overflowY) {
					scrollCropX = arrowSize;
				}
				
				//-- Populate header
				g.setClip(x, y, width - scrollCropX + 1, headerFont.getHeight() + 2);
				if (this.backgroundImage == null) {
					g.setColor(255, 255, 255);
					g.fillRect(x, y, width - scrollCropX, headerFont.getHeight() + 2);
				}
				else {
					g.drawImage(this.backgroundImage, this.imageX, this.imageY, Graphics.TOP | Graphics.LEFT);
					// With a background, an image the size of the header strip is created, and its
					// pixels, after GameScreen2.replaceColor, are drawn over the backdrop with
					// alpha.
					Image img = Image.createImage(width - scrollCropX, headerFont.getHeight() + 2);
					if (img != null) {
						int[] headerPixels = GameScreen2.replaceColor(GameScreen2.getPixels(img), 150, 0x00FFFFFF);
						
						if (headerPixels != null) {
							g.drawRGB(headerPixels, 0, width - scrollCropX, x, y, width - scrollCropX, headerFont.getHeight() + 2, true);
						}
						
						System.gc();
					}
				}
				
				g.setColor(colorR, colorG, colorB);
				
				g.setFont(headerFont);
				
				String[][] table = this.table;
				String text = null;
				
				int columnWidthX = x + padding;
				// Vertical position of the header text inside the strip, whose height is the
				// header font height plus 2.
				int columnWidthY = ((headerFont.getHeight() - headerFont.getBaselinePosition()) / 2) + 1;
				if (table != null) {
					for (int i = 0; i < columnCount; i++) {
						text = table[0][i];
						if (text != null) {
							g.drawString(text, columnWidthX + getArrowOffsetX(), y + columnWidthY, Graphics.TOP | Graphics.LEFT);
						}
						
						// The next column starts after this column's width and the gap, matching
						// the layout in rebuildCache.
						columnWidthX += (columnGap + columnWidths[i]);
					}
				}
				
				int contentX = x + padding;
				// The body starts below the header strip (font height + 2) and the padding.
				int contentY = y + headerFont.getHeight() + 2 + padding;
				// Clipping to the body keeps scrolled rows from drawing over the header.
				g.setClip(x, y + headerFont.getHeight() + 2, width - scrollCropX, height - scrollCropY - (headerFont.getHeight() + 2));
				
				Image cachedImage = this.cachedImage;		//-- Grab local reference
				int[] pixels = this.pixels;
				if (cachedImage != null) {
					
					g.drawImage(cachedImage, this.x + padding + getArrowOffsetX(), contentY + getArrowOffsetY(), Graphics.TOP | Graphics.LEFT);
				
				}
				else if (pixels != null) {
					
					if (this.backgroundImage == null) {
						g.setColor(255, 255, 255);
						g.fillRect(this.x, this.y, width - scrollCropX, this.height - scrollCropY);
					}
					else {
						g.drawImage(this.backgroundImage, this.imageX, this.imageY, Graphics.TOP | Graphics.LEFT);
					}
					
					g.drawRGB(pixels, 0, cacheWidth, contentX + getArrowOffsetX(), contentY + getArrowOffsetY(), cacheWidth, cacheHeight, true);
					
				}
				
				g.setClip(x, y, width + 1, height + 1);
					
				// With the full clip restored, the header strip and the whole table are outlined.
				g.drawRect(x, y, width - scrollCropX, headerFont.getHeight() + 2);
				
				g.drawRect(x, y, width - scrollCropX, height - scrollCropY);
				
				dirty = false;
			}
			
			g.setClip(x, y, width + 1, height + 1);
			if (repaintBottomBar) {
				if (overflowX) {
				
				short scrollCropX = 0;
				if (overflowY) {
					scrollCropX = arrowSize;
				}
				g.setColor(170, 163, 157);
				g.fillRect(this.x, (this.y + this.height - arrowSize), width - scrollCropX, (arrowSize));
				
				g.setColor(this.colorR, this.colorG, this.colorB);
				g.drawRect(this.x, (this.y + this.height - arrowSize), (this.width), (arrowSize));
				
				g.setColor(255, 255, 255);
				g.fillRect(this.x + (getScrollOffsetX()), (this.y + this.height - arrowSize), (thumbSize), (arrowSize));
				if (overflowY) {
					g.fillRect((this.x + width - arrowSize), (this.y + this.height - arrowSize), (arrowSize), (arrowSize));
					
					g.setColor(this.colorR, this.colorG, this.colorB);
					g.drawRect((this.x + width - arrowSize), (this.y + this.height - arrowSize), (arrowSize), (arrowSize));
				}
				
				if (this.focusSide == 1) {
					g.setColor(255, 0, 0);
				}
				else {
					g.setColor(this.colorR, this.colorG, this.colorB);
				}
				g.drawRect(this.x + (getScrollOffsetX()), (this.y + this.height - arrowSize), (thumbSize), (arrowSize));
				
				repaintBottomBar = false;
				}
			}
			
			if (repaintRightBar) {
				if (overflowY) {
				short scrollCropY = 0;
				if (overflowX) {
					scrollCropY = arrowSize;
				}
				g.setColor(170, 163, 157);
				g.fillRect((this.x + this.width - arrowSize), this.y, arrowSize, (this.height - scrollCropY));
				
				g.setColor(this.colorR, this.colorG, this.colorB);
				g.drawRect((this.x + this.width - arrowSize), this.y, (arrowSize), (this.height));
				
				g.setColor(255, 255, 255);
				g.fillRect((this.x + this.width - arrowSize), (this.y + getScrollOffsetY()), (arrowSize), (thumbSize));
				
				if (overflowX) {
					g.fillRect((this.x + width - arrowSize), (this.y + this.height - arrowSize), (arrowSize), (arrowSize));
					
					g.setColor(this.colorR, this.colorG, this.colorB);
					g.drawRect((this.x + width - arrowSize), (this.y + this.height - arrowSize), (arrowSize), (arrowSize));
				}
				
				if (this.focusSide == 0) {
					g.setColor(255, 0, 0);
				}
				else {
					g.setColor(this.colorR, this.colorG, this.colorB);
				}
				repaintRightBar = false;
				g.drawRect((this.x + this.width - arrowSize), (this.y + getScrollOffsetY()), (arrowSize), (thumbSize));
				
				repaintRightBar = false;
				}
			}
		}
	}
	
	/**
	 * Fills and outlines the box, then draws the wrapped lines one font height apart from the
	 * top-left of the centred block.
	 */
	private void paintList(Graphics g) {
		if (type == TYPE_LIST) {
			if (dirty) {
				g.setFont(font);
				
				g.setColor(255, 255 , 255);
				g.fillRect(this.x, this.y, this.width, this.height);
				
				g.setColor(105, 101, 98);
				g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
				
				g.setColor(colorR, colorG, colorB);
				
				int startX = this.x + (this.width - listWidth) / 2;
				int startY = this.y + (this.height - listHeight) / 2;
				
				int length = items.length;
				int lineSpace = font.getHeight();
				
				for (int i = 0; i < length; i++) {
					g.drawString(items[i], startX, startY, Graphics.TOP | Graphics.LEFT);
					
					startY += lineSpace;
				}
				
				dirty = false;
			}
		}
	}
	
	/**
	 * The arrow points right at the first item and left elsewhere, so after a backward move it
	 * shows the direction moved; returns false at the first item.
	 */
	public final boolean moveToPrevious() {
		if (type == TYPE_SPINNER) {
			if (selectedIndex > 0) {
				selectedIndex--;
				dirty = true;
				choiceDirty = true;
				
				if (selectedIndex == 0) {
					arrowUp = true;
				}
				else {
					arrowUp = false;
				}
				
				return true;
			}
		}	
		return false;
	}
	
	/**
	 * The arrow points left at the last item and right elsewhere; returns false at the last item.
	 */
	public final boolean moveToNext() {
		if (type == TYPE_SPINNER) {
			if (selectedIndex < items.length - 1) {
				selectedIndex++;
				dirty = true;
				choiceDirty = true;
				
				if (selectedIndex == items.length - 1) {
					arrowUp = false;
				}
				else {
					arrowUp = true;
				}
				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Thumb position in pixels from the start of the bar: steps times scrollStepX, plus
	 * scrollRemainderX at the last step so the thumb reaches the end of the bar.
	 */
	private int getScrollOffsetX() {
		int scrollOffset = 0;
		if (type == TYPE_SCROLL_TEXT || type == TYPE_TABLE) {
			if (scrollX == scrollXMax) {
				scrollOffset = scrollX * scrollStepX + scrollRemainderX;
			}
			else {
				scrollOffset = scrollX * scrollStepX;
			}
		}
		
		return scrollOffset;
	}
	
	/**
	 * Same as getScrollOffsetX, for the vertical thumb.
	 */
	private int getScrollOffsetY() {
		int scrollOffset = 0;
		if (type == TYPE_SCROLL_TEXT || type == TYPE_TABLE) {
			if (scrollY == scrollYMax) {
				scrollOffset = scrollY * scrollStepY + scrollRemainderY;
			}
			else {
				scrollOffset = scrollY * scrollStepY;
			}
		}
		
		return scrollOffset;
	}
	
	/**
	 * Content shift in pixels, negative so the content moves left as scrollX grows; the last step
	 * adds scrollExtraX so the far edge of the content meets the view. Example from layoutTable's
	 * second case: step 92 of 92 with size 2 and extra 16 gives -200.
	 */
	private int getArrowOffsetX() {
		int arrowOffset = 0;
		if (type == TYPE_SCROLL_TEXT || type == TYPE_TABLE) {
			if (scrollX == scrollXMax) {
				arrowOffset = -(scrollX * scrollSizeX + scrollExtraX);
			}
			else {
				arrowOffset = -(scrollX * scrollSizeX);
			}
		}
	
		return arrowOffset;
	}
	
	/**
	 * Same as getArrowOffsetX, for the vertical content shift.
	 */
	private int getArrowOffsetY() {
		int arrowOffset = 0;
		if (type == TYPE_SCROLL_TEXT || type == TYPE_TABLE) {
			if (scrollY == scrollYMax) {
				arrowOffset = -(scrollY * scrollSizeY + scrollExtraY);
			}
			else {
				arrowOffset = -(scrollY * scrollSizeY);
			}
		}
		
		return arrowOffset;
	}
	
	/**
	 * Renders the table body or the scroll text into a mutable image, then asks GameScreen2 for a
	 * processed pixel array. If that array is null, the image itself is kept in cachedImage;
	 * otherwise only pixels, cacheWidth and cacheHeight are kept and cachedImage ends null, so
	 * paint takes the drawRGB path.
	 */
	private void rebuildCache() {		
		Image cache = null;
		
		if (type == TYPE_TABLE) {
			// Cache width is 1 margin pixel plus the columns and gaps, without the padding that
			// layoutTable adds.
			int width = 1;
			for (int i = 0; i < columnCount; i++) {
				width += columnWidths[i];
			}
			
			width += (columnCount - 1) * columnGap;
			
			// Body rows only, since row 0 is the header. Example: cell height 15, baseline 12, 5
			// rows gives 15*4 - (15-12-1) = 58. The trailing descent is trimmed so the height
			// matches the one used in layoutTable. A table of only the header gets a 1 pixel cache.
			cache = Image.createImage(width, Math.max(1, cellFont.getHeight() * (rowCount - 1) - (cellFont.getHeight() - cellFont.getBaselinePosition() - 1)));
			Graphics g = cache.getGraphics();
			
			g.setFont(cellFont);
			g.setColor(colorR, colorG, colorB);
			int cellX = 0, cellY = 0;
			
			int lineHeight = cellFont.getHeight();
			// Row 0 is skipped because paintTable draws the header live.
			for (int i = 1; i < rowCount; i++) {
				cellX = 1;		//-- Margin
				
				for (int b = 0; b < columnCount; b++) {
					g.drawString(table[i][b], cellX, cellY, Graphics.TOP | Graphics.LEFT);
					
					cellX += columnGap + columnWidths[b];
				}
				
				cellY += lineHeight;
			}
			
			pixels = GameScreen2.replaceColor(GameScreen2.getPixels(cache), 150, 0x00FFFFFF);
			if (pixels == null) {
				cachedImage = cache;
				
				return;
			}
		}
		else if (type == TYPE_SCROLL_TEXT) {
			// The cache covers the wrapped text plus padding; text starts padding + 1 pixels
			// across and padding pixels down.
			cache = Image.createImage(maxWidth + padding + 1, contentHeight + 2 * padding);
			Graphics g = cache.getGraphics();
			g = cache.getGraphics();
			
			g.setFont(font);
			g.setColor(colorR, colorG, colorB);
			
			String[] lines = items;
			
			int length = lines.length;
			int x = this.padding + 1;
			int y = this.padding;
			
			boolean bold = false;
			for (int i = 0; i < length; i++) {
				// The bold state carries over from one line to the next, since only another '$'
				// switches it back.
				char[] line = lines[i].toCharArray();
				int newX = x;
				
				for (int b = 0; b < line.length; b++) {
					//-- '$' toggles between the regular and the bold font
					if (line[b] == '$')
					{
						if (bold) {
							//-- Small case
							
							g.setFont(font);
							bold = false;
						}
						else {
							//-- Bold case
							
							bold = true;
							g.setFont(boldFont);
						}
					}
					else {
						g.drawChar(line[b], newX, y, Graphics.TOP | Graphics.LEFT);
						
						// The advance comes from the regular font even while bold is set.
						newX += font.charWidth(line[b]);
					}
				}
				y += font.getHeight();
				
				// Lines are emptied as they are drawn and items is dropped afterwards, so items
				// must be set again before another rebuild.
				lines[i] = null;
			}
			items = null;
			
			pixels = GameScreen2.replaceColor(GameScreen2.getPixels(cache), 150, 0x00FFFFFF);
			if (pixels == null) {
				cachedImage = cache;
				
				return;
			}	
		}
		else {
			// Other types have no cache, so cachedImage becomes null.
			cachedImage = cache;
			
			return;
		}
		
		cacheWidth = cache.getWidth();
		cacheHeight = cache.getHeight();
		
		// cache is nulled before being assigned, so cachedImage is left null on this path.
		cache = null;
		System.gc();
		
		cachedImage = cache;
	}
	
	/**
	 * Line count times the current font height, and zero for types without wrapped text; for
	 * example 7 lines at 15 pixels give 105.
	 */
	private int getTextHeight( String[] items_ ) {
		if (type == TYPE_SCROLL_TEXT || type == TYPE_LIST) {
			return font.getHeight() * items_.length;
		}
		return 0;
	}
}
