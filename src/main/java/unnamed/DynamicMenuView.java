/*
 * Shows a scrollable menu of cells, one per node selected by the "nodeSet" attribute, laid out
 * vertically, horizontally or as a table. onShow calls setText(null), which reads the styling and
 * geometry attributes, rebuilds the ListCell list and computes initial positions. onTimer
 * registers this view as the handler for the arrow keys its layout uses, and markDone unregisters
 * them. Key presses arrive in onIndex, which moves focusedIndex with wraparound, updates cell
 * states and shifts scrollOffset before relayoutCells repositions every cell. paintOverlay paints
 * the cells and, when content is longer than the visible length, a one-pixel scroll bar.
 */
package unnamed;

import java.util.Vector;

import org.kxml2.kdom.Node;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DynamicMenuView extends Widget implements IntCallback
{

	/**
	 * alignment and textPosition both hold codes 0 to 8 from parseTextPosition.
	 */
	public int alignment;

	public int textPosition;

	public int cellBorder;

	public int focusedCellBorder;

	public int cellLinePaint;

	public int focusedCellLinePaint;

	public int cellFillPaint;

	public int focusedCellFillPaint;

	public int linePaint;

	public int focusedLinePaint;

	public Font font;

	public int cellArcWidth;

	public int cellArcHeight;

	/**
	 * 0 vertical, 1 horizontal, 2 table, as returned by parseLayoutType.
	 */
	public int layoutType;

	/**
	 * The owner's bounds array, read as x, y, width and height; width and height limit scrolling
	 * for horizontal and vertical scrolling respectively.
	 */
	public int[] bounds;

	public Vector cells;

	public int focusedIndex = 0;

	/**
	 * Cells per line in a table; set to 1 for vertical and horizontal layouts.
	 */
	private int cellsPerLine;

	/**
	 * 1 when scrolling runs along x, 0 along y; it picks which bound limits scrolling and which
	 * edge carries the scroll bar.
	 */
	public int layoutMode;

	/**
	 * Total scrollable length: rowPitch times the number of lines, rounded up.
	 */
	public int scrollExtent;

	public int scrollBarLength;

	public int rowPitch;

	/**
	 * Pixels scrolled along the layoutMode axis, subtracted from cell positions in relayoutCells.
	 */
	private int scrollOffset = 0;

	public int cellWidth;

	public int cellHeight;

	public int cellSpacing;

	public int visibleRows;

	public int visibleCols;

	public DynamicMenuView(ExecActor parent)
	{
		super(parent);
		bounds = owner.bounds.values;
	}

	public final void reset()
	{
		super.reset();

		// Each cell drops its references before the list is emptied and discarded; paintOverlay
		// then shows loading text until cells are rebuilt.
		if (cells != null)
		{
			int count = cells.size();
			for (int i = 0; i < count; i++)
			{
				ListCell cellElem = (ListCell) cells.elementAt(i);
				cellElem.clearReferences();
			}
			cells.removeAllElements();
		}
		cells = null;
		font = null;
	}

	public final void onTimer(int id, long arg)
	{
		super.onTimer(id, arg);

		// Horizontal menus take left and right only, tables take all four arrows, and vertical or
		// any other layout takes up and down. Handlers are keyed by the key code as a decimal
		// string.
		switch (layoutType)
		{
			case 1:
				screen.registerHandler("" +
									   screen.getKeyCode(Canvas.
					LEFT), this);
				screen.registerHandler("" +
									   screen.getKeyCode(Canvas.
					RIGHT), this);
				break;
			case 2:
				screen.registerHandler("" +
									   screen.getKeyCode(Canvas.
					LEFT), this);
				screen.registerHandler("" +
									   screen.getKeyCode(Canvas.
					RIGHT), this);
				// falls through: tables also use the vertical keys
			default:
				screen.registerHandler("" +
									   screen.getKeyCode(Canvas.
					UP), this);
				screen.registerHandler("" +
									   screen.getKeyCode(Canvas.
					DOWN), this);
		}
	}

	public final void markDone()
	{
		super.markDone();

		// Unregisters the same key set that onTimer registers for the current layoutType.
		switch (layoutType)
		{
			case 1:
				screen.unregisterHandler("" +
										 screen.getKeyCode(Canvas.
					LEFT));
				screen.unregisterHandler("" +
										 screen.getKeyCode(Canvas.
					RIGHT));
				break;
			case 2:
				screen.unregisterHandler("" +
										 screen.getKeyCode(Canvas.
					LEFT));
				screen.unregisterHandler("" +
										 screen.getKeyCode(Canvas.
					RIGHT));
				// falls through: tables also use the vertical keys
			default:
				screen.unregisterHandler("" +
										 screen.getKeyCode(Canvas.
					UP));
				screen.unregisterHandler("" +
										 screen.getKeyCode(Canvas.
					DOWN));
		}
	}

	private int getIntAttributeOrZero(String key)
	{
		int value = registry.getIntAttribute(key);
		// Integer.MAX_VALUE and -1 are both treated as an absent value and become 0.
		if (value == Integer.MAX_VALUE || value == -1)
		{
			value = 0;
		}
		return value;
	}

	private static int parseTextPosition(String s)
	{
		// An unmatched string falls back to 0, the same as "Left-Top".
		int textPosSym = 0;

		if (s.equals("Left-Top"))
		{
			textPosSym = 0;
		}
		else if (s.equals("Center-Top"))
		{
			textPosSym = 1;
		}
		else if (s.equals("Right-Top"))
		{
			textPosSym = 2;
		}
		else if (s.equals("Left-Center"))
		{
			textPosSym = 3;
		}
		else if (s.equals("Center"))
		{
			textPosSym = 4;
		}
		else if (s.equals("Right-Center"))
		{
			textPosSym = 5;
		}
		else if (s.equals("Left-Bottom"))
		{
			textPosSym = 6;
		}
		else if (s.equals("Center-Bottom"))
		{
			textPosSym = 7;
		}
		else if (s.equals("Right-Bottom"))
		{
			textPosSym = 8;
		}

		return textPosSym;
	}

	private int parseLayoutType()
	{
		String layoutType = registry.getAttribute("layoutType");
		// Any value other than the three names gives 0, the vertical layout.
		int layoutSymbol = 0;

		if (layoutType.equals("Vertical"))
		{
			layoutSymbol = 0;
		}
		else if (layoutType.equals("Horizontal"))
		{
			layoutSymbol = 1;
		}
		else if (layoutType.equals("Table"))
		{
			layoutSymbol = 2;
		}

		return layoutSymbol;
	}

	private Vector getNodeSet()
	{
		String nodeSetStr = registry.getAttribute("nodeSet");
		Vector nodeSet = registry.selectNodes(nodeSetStr, this, null);
		return nodeSet;
	}

	public final void onShow()
	{
		if (registry == null)
			return; // let go: nothing to refresh
		// A null text makes setText reload every attribute and rebuild the cells before the clip
		// is updated.
		setText(null);
		updateClip();

		super.disposed = false;
	}

	public final void setText(String text)
	{
		super.setText(text);

		// A non-null text only reaches the base class; only null triggers the reload.
		if (text == null)
		{
			cellArcHeight = getIntAttributeOrZero("cellArcHeight");
			cellArcWidth = getIntAttributeOrZero("cellArcWidth");
			cellBorder = getIntAttributeOrZero("cellBorder");
			cellFillPaint = registry.getHexAttribute("cellFillPaint");
			cellLinePaint = registry.getHexAttribute("cellLinePaint");
			focusedCellBorder = getIntAttributeOrZero("FcellBorder");
			focusedCellFillPaint = registry.getHexAttribute("FcellFillPaint");
			focusedCellLinePaint = registry.getHexAttribute("FcellLinePaint");

			registry.getAttribute("useBitmapFont").equals("true");

			textPosition = parseTextPosition(registry.getAttribute(
				"textPosition"));
			alignment = parseTextPosition(registry.getAttribute("Alignment"));

			int fontFace = TextView.parseFontFace(registry.getAttribute(
				"FontFamily"));
			int fontStyle = TextView.parseFontStyle(registry.getAttribute(
				"FontStyle"));
			int fontSize = TextView.parseFontSize(registry.getAttribute(
				"FontSize"));
			font = Font.getFont(fontFace, fontStyle, fontSize);
			focusedLinePaint = registry.getHexAttribute("FocusedLinePaint");
			linePaint = registry.getHexAttribute("LinePaint");

			layoutType = parseLayoutType();

			// Refetched so positions follow the owner's current bounds.
			bounds = owner.bounds.values;
			cellWidth = registry.getIntAttribute("cellWidth");
			// -1 and Integer.MAX_VALUE mean unset; cells then default to 20 by 20 with no spacing.
			if (cellWidth == -1 || cellWidth == Integer.MAX_VALUE)
				cellWidth = 20;
			cellHeight = registry.getIntAttribute("cellHeight");
			if (cellHeight == -1 || cellHeight == Integer.MAX_VALUE)
				cellHeight = 20;
			cellSpacing = registry.getIntAttribute("cellSpacing");
			if (cellSpacing == -1 || cellSpacing == Integer.MAX_VALUE)
				cellSpacing = 0;

			visibleRows = getIntAttributeOrZero("visibleRows");
			visibleCols = getIntAttributeOrZero("visibleCols");

			Vector nodeSet = getNodeSet();
			if (nodeSet != null)
			{
				buildCells(nodeSet);
				// The bar spans the width for horizontal scrolling and the height otherwise; it
				// keeps its old value when no node set comes back.
				scrollBarLength = layoutMode == 1 ? bounds[2] : bounds[3];
			}
		}
	}

	private void buildCells(Vector nodeSet)
	{
		// The existing Vector is emptied and reused; the first build allocates it.
		if (cells != null)
		{
			cells.removeAllElements();
		}
		else
		{
			cells = new Vector(3);
		}

		if (nodeSet != null)
		{
			final int NEW_NODESET_SIZE = nodeSet.size();
			if (NEW_NODESET_SIZE > 0)
			{
				for (int i = 0; i < NEW_NODESET_SIZE; i++)
				{
					ListCell cell = new ListCell( (Node) nodeSet.
						elementAt(i), this);
					cells.addElement(cell);
				}

				// Layout resets scrollOffset to 0 first. focusedIndex is kept when still valid and
				// otherwise clamped to the last cell, so 5 with 3 nodes becomes 2.
				layoutCells();
				if (focusedIndex >= NEW_NODESET_SIZE)
					focusedIndex = NEW_NODESET_SIZE - 1;
				ListCell focused = (ListCell) cells.elementAt(focusedIndex);
				// State 0 marks the focused cell; onIndex sets 1 on the cell losing focus.
				focused.setState(0);
			}
			// The caller's node set is emptied after the cells are built from it.
			nodeSet.removeAllElements();
		}
	}

	private void layoutCells()
	{
		// Tables take cellsPerLine from visibleCols. When that is 0, a nonzero visibleRows becomes
		// cellsPerLine and switches to horizontal scrolling; otherwise 3 per line is used.
		cellsPerLine = visibleCols;
		scrollOffset = 0;
		layoutMode = 0;

		if (layoutType == 1)
		{
			layoutMode = 1;
			cellsPerLine = 1;
		}
		else if (layoutType == 0)
		{
			layoutMode = 0;
			cellsPerLine = 1;
		}
		else
		{
			if (cellsPerLine == 0)
			{
				if (visibleRows != 0)
				{
					cellsPerLine = visibleRows;
					layoutMode = 1;
				}
				else
				{
					cellsPerLine = 3;
				}
			}
		}
		// The pitch follows the scroll axis: width plus spacing when horizontal, height plus
		// spacing otherwise.
		final int cellPitch = (layoutMode == 1 ? cellWidth : cellHeight) +
			cellSpacing;

		int NEW_NODESET_SIZE = cells.size();
		this.rowPitch = cellPitch;
		// Lines use ceiling division: 7 cells, 3 per line and pitch 22 give 3 lines and an extent
		// of 66.
		this.scrollExtent = rowPitch * ( (NEW_NODESET_SIZE + cellsPerLine - 1) / cellsPerLine);

		for (int i = 0; i < NEW_NODESET_SIZE; i++)
		{
			ListCell elem = (ListCell) cells.elementAt(i);

			int px = 0, py = 0;
			switch (layoutType)
			{
				case 1:
					px = bounds[0] + (cellWidth + cellSpacing) * i;
					py = bounds[1];
					break;
				case 2:
					// With layoutMode 1 the line index runs along x and the position within the
					// line along y; for 3 per line, cell 4 is at row 1, col 1.
					int row = i / cellsPerLine;
					int col = i % cellsPerLine;

					if (layoutMode == 1)
					{
						px = bounds[0] + (cellWidth + cellSpacing) * row -
							scrollOffset;
						py = bounds[1] + (cellHeight + cellSpacing) * col;
					}
					else
					{
						px = bounds[0] + (cellWidth + cellSpacing) * col;
						py = bounds[1] + (cellHeight + cellSpacing) * row -
							scrollOffset;
					}
					break;
				default:
					px = bounds[0];
					py = bounds[1] + (cellHeight + cellSpacing) * i;
					break;
			}

			elem.setPosition(px, py);
		}
	}

	private void relayoutCells()
	{
		// Uses the same placement as layoutCells but subtracts scrollOffset in every layout, then
		// refreshes the clip.
		int NEW_NODESET_SIZE = cells.size();

		for (int i = 0; i < NEW_NODESET_SIZE; i++)
		{
			ListCell elem = (ListCell) cells.elementAt(i);

			int px = 0, py = 0;
			switch (layoutType)
			{
				case 1:
					px = bounds[0] + (cellWidth + cellSpacing) * i -
						scrollOffset;
					py = bounds[1];
					break;
				case 2:
					int row = i / cellsPerLine;
					int col = i % cellsPerLine;

					if (layoutMode == 1)
					{
						px = bounds[0] + (cellWidth + cellSpacing) * row -
							scrollOffset;
						py = bounds[1] + (cellHeight + cellSpacing) * col;
					}
					else
					{
						px = bounds[0] + (cellWidth + cellSpacing) * col;
						py = bounds[1] + (cellHeight + cellSpacing) * row -
							scrollOffset;
					}
					break;
				default:
					px = bounds[0];
					py = bounds[1] + (cellHeight + cellSpacing) * i -
						scrollOffset;
					break;
			}

			elem.setPosition(px, py);
		}
		updateClip();
	}

	private int previousCell()
	{
		int r = focusedIndex - 1;
		if (r < 0)
		{
			r = cells.size() - 1;
		}

		return r;
	}

	private int nextCell()
	{
		int r = focusedIndex + 1;
		if (r >= cells.size())
		{
			r = 0;
		}
		return r;
	}

	private int nextRowCell()
	{
		// Moves to the same column one line on, so focus 4 with 3 per line gives 7. Past the end
		// it goes to the last cell, or to 0 when already on the last.
		int r = ( (focusedIndex / cellsPerLine) + 1) * cellsPerLine +
			focusedIndex % cellsPerLine;
		if (r >= cells.size())
		{
			r = (focusedIndex == cells.size() - 1) ? 0 : cells.size() - 1;
		}
		return r;
	}

	private int previousRowCell()
	{
		// Moves to the same column one line back, so focus 4 with 3 per line gives 1. From the
		// first line it wraps to the last cell.
		int r = ( (focusedIndex / cellsPerLine) - 1) * cellsPerLine +
			focusedIndex % cellsPerLine;
		if (r < 0)
		{
			r = cells.size() - 1;
		}
		return r;
	}

	public final void onIndex(int index)
	{
		if (cells == null || cells.size() == 0)
		{
			return;
		}

		int oldFocused = focusedIndex;
		int newFocused = oldFocused;
		// Tables move by cell on left and right and by line on up and down; other layouts treat
		// left or up as previous and right or down as next, wrapping at both ends.
		int action = screen.getGameAction(index);

		switch (layoutType)
		{
			case 2:
				switch (action)
				{
					case Canvas.LEFT:
						newFocused = previousCell();
						break;
					case Canvas.UP:
						newFocused = previousRowCell();
						break;
					case Canvas.RIGHT:
						newFocused = nextCell();
						break;
					case Canvas.DOWN:
						newFocused = nextRowCell();
						break;
				}
				break;
			default:
				switch (action)
				{
					case Canvas.LEFT:
					case Canvas.UP:
						newFocused = previousCell();
						break;
					case Canvas.RIGHT:
					case Canvas.DOWN:
						newFocused = nextCell();
						break;
				}
				break;
		}

		ListCell cell;

		// remove focus from previous cell
		cell = (ListCell) cells.elementAt(focusedIndex);
		cell.setState(1);

		// focus new cell
		focusedIndex = newFocused;
		cell = (ListCell) cells.elementAt(focusedIndex);
		cell.setState(0);

		// process scrolling
		int focus = (focusedIndex / cellsPerLine) + 1;
		int reference = scrollOffset;
		if (layoutMode == 1)
		{
			if ( (focus * rowPitch - scrollOffset) > bounds[2])
				scrollOffset = focus * rowPitch - bounds[2];
			else if ( (focus * rowPitch - scrollOffset) <= rowPitch)
				scrollOffset = focus * rowPitch - rowPitch;
		}
		else
		{
			if ( (focus * rowPitch - scrollOffset) > bounds[3])
				scrollOffset = focus * rowPitch - bounds[3];
			else if ( (focus * rowPitch - scrollOffset) <= rowPitch)
				scrollOffset = focus * rowPitch - rowPitch;
		}

		// Cells are repositioned only when the offset actually changed.
		if (reference != scrollOffset)
		{
			relayoutCells();
		}
	}

	public final void paintOverlay(Graphics g)
	{
		// Null cells mean no build has happened yet or the view was reset.
		if (cells == null)
		{
			Widget.drawLoadingText(g, bounds[0] + 2, bounds[1] + 2);
			return;
		}

		int totalCells = cells.size();
		for (int i = 0; i < totalCells; i++)
		{
			ListCell cell = (ListCell) cells.elementAt(i);
			cell.paint(g);
		}

		if (scrollExtent > scrollBarLength)
		{
			g.setColor(0x00CCCCCC);

			// Offset and visible length are scaled by visible length over extent. With length 60,
			// extent 132 and offset 22, the thumb sits at 10 and is 27 long.
			int thumbPos = scrollOffset * scrollBarLength / scrollExtent;
			int thumbLen = scrollBarLength * scrollBarLength / scrollExtent;

			// Horizontal scrolling draws the bar along the bottom edge, vertical along the right
			// edge.
			if (layoutMode == 1)
			{
				g.drawRect(bounds[0], bounds[1] + bounds[3] - 1,
						   scrollBarLength, 1);

				g.setColor(0xFF663300);
				g.drawRect(bounds[0] + thumbPos,
						   bounds[1] + bounds[3] - 1, thumbLen, 1);
			}
			else
			{
				g.drawRect(bounds[0] + bounds[2] - 1, bounds[1], 1,
						   scrollBarLength);

				g.setColor(0xFF663300);
				g.drawRect(bounds[0] + bounds[2] - 1, bounds[1] + thumbPos,
						   1, thumbLen);
			}
		}
	}

	public final String getCellText(Node node)
	{
		// Expands the "cellTextValue" template against the given node; the two-argument form takes
		// the template from any named attribute.
		String text = registry.getAttribute("cellTextValue");
		return registry.expandTemplate(text, this, node);
	}

	public final String getCellText(Node node, String valueQName)
	{
		String text = registry.getAttribute(valueQName);
		return registry.expandTemplate(text, this, node);
	}

}
