/*
 * Lays out and paints one cell of a menu list: an optional icon, an icon shown only when focused,
 * and a text label, all styled and sized by the shared DynamicMenuView template. Building a cell
 * reads its content from the XML node, shortens the text to fit, places text and icon relative to
 * each other by template.textPosition, then shifts both inside the cell by template.alignment.
 * setPosition gives the cell origin, paint draws from the stored offsets, and setState switches
 * between focused (0) and normal drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.kxml2.kdom.Node;

public final class ListCell {
	/**
	 * 0 selects the focused colours and focused icon in paint; the initial 1 draws the cell
	 * unfocused.
	 */
	private int state = 1;
	private Node element;
	private DynamicMenuView template;
	private String text = "";
	private Image icon;
	private Image focusedIcon;
	private int x;
	private int y;
	private int contentWidth = 0;
	private int contentHeight = 0;
	/**
	 * The offsets below are relative to the cell origin (x, y): textX/textY place the label,
	 * baseX/baseY the icon.
	 */
	private int fontHeight;
	private int textX;
	private int textY;
	private int baseX;
	private int baseY;
	private int focusedIconX;
	private int focusedIconY;

	public ListCell(Node element, DynamicMenuView template) {
		this.element = element;
		this.template = template;
		// A null attribute refreshes every property, so a new cell is fully laid out before its
		// first paint.
		applyAttribute(null);
	}

	/**
	 * Refreshes only the property named by attr, or all of them when attr is null.
	 */
	private void applyAttribute(String attr) {
		boolean relayout = false;
		if (attr == null || attr.equals("cellTextValue"))
			text = template.getCellText(element);
		if (attr == null || attr.equals("imageSrc")) {
			String src = template.getCellText(element, "imageSrc");
			// An empty source means no icon, so iconWidth and iconHeight give 0 in the layout.
			icon = src.equals("") ? null : template.loadImage(src);
		}
		if (attr == null || attr.equals("focusedImageSrc")) {
			String src = template.getCellText(element, "focusedImageSrc");
			if (!src.equals("")) {
				focusedIcon = template.loadImage(src);
				centerFocusedIcon();
			} else
				focusedIcon = null;
		}
		if (attr == null || attr.equals("textPosition")) {
			layoutText();
			alignText();
			relayout = true;
		}
		if (relayout) {
			layoutText();
			alignText();
		}
	}

	private void centerFocusedIcon() {
		if (focusedIcon != null) {
			focusedIconX = (template.cellWidth - focusedIcon.getWidth()) / 2;
			focusedIconY = (template.cellHeight - focusedIcon.getHeight()) / 2;
		}
	}

	/**
	 * Shortens the text until it fits the cell width less 4 pixels. It then sets the content size
	 * and the text offset for the chosen textPosition, with the icon's top-left at (0, 0).
	 */
	private void layoutText() {
		int textWidth = 0;
		int spacePos = 0;
		// textWidth is assigned inside the condition, so after the loop it holds the width of the
		// final text. Example: if "Play new game" is too wide it becomes "Play new...", then
		// "Play...". With no space left it becomes "..." and the loop stops. The shortened string
		// replaces text and is what paint draws.
		while ((textWidth = measureText(text)) > template.cellWidth - 4
				&& spacePos != -1) {
			spacePos = text.lastIndexOf(' ');
			if (spacePos != -1)
				text = new StringBuffer().append(text.substring(0, spacePos))
						.append("...").toString();
			else
				text = "...";
		}
		int spaceWidth = measureText(" ");
		int iconWidth = iconWidth();
		fontHeight = fontHeight();
		int iconHeight = iconHeight();
		textX = 0;
		textY = 0;
		baseX = 0;
		baseY = 0;
		// The cases form a 3x3 grid. 0, 3 and 6 put text left of the icon, 2, 5 and 8 put it
		// right, and 1, 4 and 7 centre it over the icon. Each column runs from top to middle to
		// bottom.
		switch (template.textPosition) {
			case 0 :
				contentWidth = textWidth + iconWidth;
				contentHeight = iconHeight > fontHeight
						? iconHeight
						: fontHeight;
				// Text sits left of the icon, one space width away, so textX stays negative until
				// alignText shifts it.
				textX = -(textWidth + spaceWidth);
				textY = 0;
				break;
			case 1 :
				contentWidth = textWidth > iconWidth ? textWidth : iconWidth;
				contentHeight = iconHeight + fontHeight;
				textX = (iconWidth - textWidth) / 2;
				textY = 0;
				// The icon moves down one font height to leave room for the label above it, so the
				// heights add up.
				baseY = fontHeight;
				break;
			case 2 :
				contentWidth = textWidth + iconWidth;
				contentHeight = iconHeight > fontHeight
						? iconHeight
						: fontHeight;
				textX = iconWidth + spaceWidth;
				textY = 0;
				break;
			case 3 :
				contentWidth = textWidth + iconWidth;
				contentHeight = iconHeight > fontHeight
						? iconHeight
						: fontHeight;
				textX = -(textWidth + spaceWidth);
				textY = (iconHeight - fontHeight) / 2;
				break;
			case 4 :
				contentWidth = textWidth > iconWidth ? textWidth : iconWidth;
				contentHeight = iconHeight > fontHeight
						? iconHeight
						: fontHeight;
				textX = (iconWidth - textWidth) / 2;
				textY = (iconHeight - fontHeight) / 2;
				break;
			case 5 :
				contentWidth = textWidth + iconWidth;
				contentHeight = iconHeight > fontHeight
						? iconHeight
						: fontHeight;
				textX = iconWidth + spaceWidth;
				textY = (iconHeight - fontHeight) / 2;
				break;
			case 6 :
				contentWidth = textWidth + iconWidth;
				contentHeight = iconHeight > fontHeight
						? iconHeight
						: fontHeight;
				textX = -(textWidth + spaceWidth);
				textY = iconHeight - fontHeight;
				break;
			case 7 :
				contentWidth = textWidth > iconWidth ? textWidth : iconWidth;
				contentHeight = iconHeight + fontHeight;
				textX = (iconWidth - textWidth) / 2;
				textY = contentHeight - fontHeight;
				break;
			case 8 :
				contentWidth = textWidth + iconWidth;
				contentHeight = iconHeight > fontHeight
						? iconHeight
						: fontHeight;
				textX = iconWidth + spaceWidth;
				textY = iconHeight - fontHeight;
				break;
		}
	}

	/**
	 * Shifts text and icon together so the content lands where template.alignment puts it. The
	 * column is alignment % 3 (left, centre, right) and the row is alignment / 3 (top, middle,
	 * bottom).
	 */
	private void alignText() {
		int dx = 0;
		int dy = 0;
		switch (template.alignment) {
			case 0 :
				// Left alignment moves the content only when the label starts left of the icon,
				// bringing the label's left edge to 0.
				if (textX < 0)
					dx = -textX;
				break;
			case 1 :
				// Moves the leftmost of label and icon to the centred start. Example: cellWidth
				// 100, contentWidth 40, textX -30, baseX 0 gives (100-40)/2 = 30 and dx = 60. The
				// label then starts at 30 and the icon at 60.
				dx = -((textX < baseX ? textX : baseX) - (template.cellWidth - contentWidth) / 2);
				break;
			case 2 :
				dx = template.cellWidth - contentWidth;
				break;
			case 3 :
				if (textX < 0)
					dx = -textX;
				dy = (template.cellHeight - contentHeight) / 2;
				break;
			case 4 :
				int minX = textX < baseX ? textX : baseX;
				dx = -(minX - (template.cellWidth - contentWidth) / 2);
				dy = (template.cellHeight - contentHeight) / 2;
				break;
			case 5 :
				dx = template.cellWidth - contentWidth;
				dy = (template.cellHeight - contentHeight) / 2;
				break;
			case 6 :
				if (textX < 0)
					dx = -textX;
				dy = template.cellHeight - contentHeight;
				break;
			case 7 :
				dx = -((textX < baseX ? textX : baseX) - (template.cellWidth - contentWidth) / 2);
				dy = template.cellHeight - contentHeight;
				break;
			case 8 :
				dx = template.cellWidth - contentWidth;
				dy = template.cellHeight - contentHeight;
				break;
		}
		textX += dx;
		textY += dy;
		baseX += dx;
		baseY += dy;
	}

	private int iconHeight() {
		return icon != null ? icon.getHeight() : 0;
	}

	private int fontHeight() {
		return template.font.getHeight();
	}

	private int iconWidth() {
		return icon != null ? icon.getWidth() : 0;
	}

	private int measureText(String s) {
		return template.font.stringWidth(s);
	}

	/**
	 * Layers draw in the order fill, border, icon, focused icon, text. A paint value of -1 means
	 * the colour is unset, and drawing falls back to the normal colour or is skipped.
	 */
	public final void paint(Graphics g) {
		boolean filled = false;
		if (state == 0 && template.focusedCellFillPaint != -1) {
			g.setColor(template.focusedCellFillPaint);
			filled = true;
		} else if (template.cellFillPaint != -1) {
			g.setColor(template.cellFillPaint);
			filled = true;
		}
		if (filled)
			g.fillRoundRect(x, y, template.cellWidth - 1, template.cellHeight
					- 1, template.cellArcWidth, template.cellArcHeight);
		boolean bordered = false;
		int borderWidth = 0;
		if (state == 0 && template.focusedCellLinePaint != -1
				&& template.focusedCellBorder > 0) {
			g.setColor(template.focusedCellLinePaint);
			borderWidth = template.focusedCellBorder;
			bordered = true;
		} else if (template.cellLinePaint != -1 && template.cellBorder > 0) {
			g.setColor(template.cellLinePaint);
			borderWidth = template.cellBorder;
			bordered = true;
		}
		// Each pass insets the rounded rectangle by one more pixel, so a border of 3 draws three
		// nested outlines.
		if (bordered)
			for (int i = 0; i < borderWidth; i++)
				g.drawRoundRect(x + i, y + i, template.cellWidth
						- (2 * i + 1), template.cellHeight - (2 * i + 1),
						template.cellArcWidth, template.cellArcHeight);
		if (icon != null)
			g.drawImage(icon, x + baseX, y + baseY, Graphics.TOP | Graphics.LEFT);
		if (state == 0 && focusedIcon != null)
			g.drawImage(focusedIcon, x + focusedIconX, y + focusedIconY, Graphics.TOP | Graphics.LEFT);
		// The text colour falls back from focused to normal to 0, which is black.
		g
				.setColor(state == 0 && template.focusedLinePaint != -1
						? template.focusedLinePaint
						: (template.linePaint != -1
								? template.linePaint
								: 0));
		g.setFont(template.font);
		g.drawString(text, x + textX, y + textY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Entering state 0 reports template.focusedIndex + 1 to the menu registry. Any change repaints
	 * only this cell's area, and only when a screen is set.
	 */
	public final void setState(int s) {
		state = s;
		if (state == 0)
			((DynamicMenu) template.registry).setIndex(template.focusedIndex + 1);
		if (template.screen != null)
			template.screen.repaintRegion(x, y, template.cellWidth,
					template.cellHeight);
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * paint and layout dereference template, so the cell must not be used after this.
	 */
	public final void clearReferences() {
		icon = null;
		focusedIcon = null;
		element = null;
		template = null;
		text = null;
	}
}
