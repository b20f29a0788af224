/*
 * Base for widgets drawn on a WidgetCanvas inside owner.bounds (x, y, width, height). attachTo
 * binds the canvas and repaints that area, and paintWithClip draws within it plus one pixel each
 * side. markIdle detaches the widget again, and setText keeps an optional ScrollBarHandler
 * matching the VScroll and HScroll attributes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Widget extends BaseWidget {
	public WidgetCanvas screen;
	public int index = 0;
	public int originX = 0;
	public int lineHeight = 0;
	public ScrollBarHandler scrollBar;
	public boolean highlighted = false;

	public Widget(ExecActor registry) {
		super(registry);
	}

	public final boolean isReady() {
		// Ready only while attached to a screen that still lists this widget.
		return screen != null && screen.containsWidget(this);
	}

	public final boolean canFocus() {
		return true;
	}

	public void reset() {
		super.reset();
		if (scrollBar != null) {
			scrollBar.release();
			scrollBar = null;
		}
	}

	public final void attachTo(WidgetCanvas canvas) {
		super.markReady();
		screen = canvas;
		int[] b = owner.bounds.values;
		// The extra pixel covers the right and bottom edges, which drawRect draws at x + width and
		// y + height.
		screen.repaintRegion(b[0], b[1], b[2] + 1, b[3] + 1);
	}

	public final void updateClip() {
		int[] b = owner.bounds.values;
		screen.repaintRegion(b[0] - 1, b[1] - 1, b[2] + 2, b[3] + 2);
	}

	public final void paintWithClip(Graphics g) {
		int savedX = g.getClipX();
		int savedY = g.getClipY();
		int savedW = g.getClipWidth();
		int savedH = g.getClipHeight();
		int[] b = owner.bounds.values;
		g.setClip(b[0] - 1, b[1] - 1, b[2] + 2, b[3] + 2);
		paintOverlay(g);
		// A highlighted widget shows a red outline in place of its body.
		if (highlighted)
			drawBorder(g, b);
		else
			paintBody(g, b);
		g.setClip(savedX, savedY, savedW, savedH);
	}

	public static void drawBorder(Graphics g, int[] b) {
		g.setColor(16711680);
		g.drawRect(b[0], b[1], b[2], b[3]);
	}

	public void paintBody(Graphics g, int[] bounds) {
	}

	public void paintOverlay(Graphics g) {
	}

	public static void drawLoadingText(Graphics g, int x, int y) {
		g.setColor(16711680);
		g.drawString("Loading...", x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void markIdle() {
		super.markIdle();
		int[] b = owner.bounds.values;
		screen.removeWidget(this, b[0], b[1], b[2], b[3]);
		if (scrollBar != null)
			scrollBar.releaseKeys();
	}

	public void setText(String attr) {
		// One handler serves both directions. Turning one off keeps it while the other is on and
		// otherwise drops it. Any value other than exactly "true" counts as off.
		if (attr == null || attr.equals("VScroll"))
			if (registry.getAttribute("VScroll").equals("true")) {
				if (scrollBar == null)
					scrollBar = new ScrollBarHandler(this);
				scrollBar.vertical = true;
			} else if (scrollBar != null && scrollBar.horizontal)
				scrollBar.vertical = false;
			else
				scrollBar = null;
		if (attr == null || attr.equals("HScroll"))
			if (registry.getAttribute("HScroll").equals("true")) {
				if (scrollBar == null)
					scrollBar = new ScrollBarHandler(this);
				scrollBar.horizontal = true;
			} else if (scrollBar != null && scrollBar.vertical)
				scrollBar.horizontal = false;
			else
				scrollBar = null;
	}

	public final void highlight() {
		highlighted = true;
		updateClip();
	}

	public final void unhighlight() {
		highlighted = false;
		updateClip();
	}

	public boolean handleKey(int action) {
		return false;
	}

	public void activate() {
	}

	public final Image loadImage(String src) {
		return ImageCache.loadImage(registry.expandTemplate(src, this, null));
	}
}
