/*
 * Full-screen canvas that paints widgets and routes key presses. Widgets stay sorted by ascending
 * bounds rank (values[4]), so higher ranks paint on top, shifted by offsetX/offsetY. A key goes to
 * the first match among a handler for its raw code, the focused widget, and a menu action keyed by
 * raw code or game action. Failing those, it goes to the key-handler stack or moves focus among
 * menuItems.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WidgetCanvas extends Canvas {
	public AppContext app;
	private Vector widgets = new Vector(10);
	private Vector keyHandlers = new Vector(4);
	private Vector menuItems = new Vector(4);
	private Hashtable menuItemsByKey = new Hashtable(4);
	private Hashtable handlersByKey = new Hashtable(2);
	/**
	 * Index of the focused entry in menuItems, or -1 when none is focused.
	 */
	public int focusIndex = -1;
	public int offsetX = 0;
	public int offsetY = 0;
	public Widget focusedWidget = null;
	public Image background;
	private int tileWidth;
	private int tileHeight;

	public WidgetCanvas(AppContext app) {
		this.app = app;
	}

	public final int toScreenX(int localX) {
		return localX + offsetX;
	}

	public final int toScreenY(int localY) {
		return localY + offsetY;
	}

	public final void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		g.setColor(app.backgroundColor);
		g.fillRect(0, 0, w + 1, h + 1);
		if (background != null)
			for (int x = 0; x < w; x += tileWidth)
				for (int y = 0; y < h; y += tileHeight)
					g.drawImage(background, x, y, Graphics.TOP | Graphics.LEFT);
		// While the overlay is active it replaces the widgets entirely.
		if (app.overlayActive) {
			app.paintOverlay(g);
			return;
		}
		g.translate(offsetX, offsetY);
		// Vector methods lock the same object, so no widget can be added or removed while this
		// loop runs.
		synchronized (widgets) {
			int count = widgets.size();
			for (int i = 0; i < count; i++)
				((Widget) widgets.elementAt(i)).paintWithClip(g);
		}
		g.translate(-offsetX, -offsetY);
	}

	public final void keyPressed(int keyCode) {
		if (app.overlayActive)
			return;
		String codeStr = new StringBuffer().append("").append(keyCode)
				.toString();
		// Number keys get -100, which is not a Canvas game action, so they never act as arrows or
		// fire.
		int gameAction = keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9
				? -100
				: getGameAction(keyCode);
		String gameActionStr = new StringBuffer().append("")
				.append(gameAction).toString();
		if (handlersByKey.get(codeStr) != null) {
			((IntCallback) handlersByKey.get(codeStr)).onIndex(keyCode);
			return;
		}
		if (focusedWidget != null && focusedWidget.handleKey(gameAction)) {
			focusedWidget.activate();
			return;
		}
		if (menuItemsByKey.get(codeStr) != null) {
			((TimedStep) menuItemsByKey.get(codeStr)).runActions(1);
			return;
		}
		if (menuItemsByKey.get(gameActionStr) != null) {
			((TimedStep) menuItemsByKey.get(gameActionStr)).runActions(1);
			return;
		}
		if (menuItems.isEmpty()) {
			// Handlers are asked newest first, and the first to return false ends the loop.
			for (int i = keyHandlers.size() - 1; i >= 0; i--)
				if (!((FlowMenu) keyHandlers.elementAt(i)).handleKey(gameAction))
					return;
		} else
			handleNavigation(gameAction);
	}

	private void handleNavigation(int gameAction) {
		if (gameAction == DOWN || gameAction == RIGHT)
			moveFocus(true);
		else if (gameAction == UP || gameAction == LEFT)
			moveFocus(false);
		else if (focusIndex > -1 && gameAction == FIRE)
			((TimedStep) menuItems.elementAt(focusIndex)).runActions(4);
	}

	public final void removeWidget(BaseWidget w, int x, int y, int rw, int rh) {
		widgets.removeElement(w);
		repaint(offsetX + x, offsetY + y, rw + 1, rh + 1);
	}

	public final void repaintRegion(int x, int y, int w, int h) {
		repaint(offsetX + x, offsetY + y, w, h);
	}

	public final boolean containsWidget(BaseWidget w) {
		return widgets.contains(w);
	}

	public final void addWidget(Widget w, int rank) {
		if (w != null) {
			int count = widgets.size();
			if (count == 0) {
				widgets.addElement(w);
			} else {
				int rankValue = w.owner.bounds.values[4];
				insertWidgetSorted(w, rankValue, count);
			}
			w.attachTo(this);
		}
	}

	/**
	 * Inserts after the last widget whose rank is not greater, so equal ranks keep insertion
	 * order. Example: for ranks 1, 3, 5, a new 3 goes in at index 2.
	 */
	private void insertWidgetSorted(BaseWidget w, int rankValue, int count) {
		for (int i = count - 1; i >= 0; i--)
			if (rankValue >= ((BaseWidget) widgets.elementAt(i)).owner.bounds.values[4]) {
				widgets.insertElementAt(w, i + 1);
				return;
			}
		widgets.insertElementAt(w, 0);
	}

	public final void addKeyHandler(FlowMenu h) {
		keyHandlers.addElement(h);
	}

	public final void removeKeyHandler(FlowMenu h) {
		keyHandlers.removeElement(h);
	}

	public final void addMenuItem(TimedStep item) {
		menuItems.addElement(item);
	}

	public final void removeMenuItem(TimedStep item) {
		// Keeps focusIndex on the same entry when an earlier one is removed, and clears it when
		// the focused entry goes.
		if (focusIndex != -1) {
			int idx = menuItems.indexOf(item);
			if (idx == focusIndex)
				focusIndex = -1;
			else if (idx != -1 && idx < focusIndex)
				focusIndex--;
		}
		menuItems.removeElement(item);
		if (menuItems.isEmpty())
			focusIndex = -1;
	}

	private void moveFocus(boolean forward) {
		if (focusIndex != -1)
			((TimedStep) menuItems.elementAt(focusIndex)).releaseSelected();
		// Focus cycles through a no-focus state. With 3 items, back from -1 gives 2, forward from
		// 2 gives -1, and back from 0 gives -1.
		focusIndex = forward ? focusIndex + 1 : (focusIndex == -1
				? menuItems.size()
				: focusIndex) - 1;
		if (focusIndex >= menuItems.size())
			focusIndex = -1;
		else if (focusIndex >= 0)
			((TimedStep) menuItems.elementAt(focusIndex)).activate();
	}

	public final void clearAll() {
		widgets.removeAllElements();
		keyHandlers.removeAllElements();
		menuItems.removeAllElements();
		handlersByKey.clear();
		menuItemsByKey.clear();
		keyHandlers = null;
		menuItems = null;
	}

	public final void unregisterMenu(String code) {
		menuItemsByKey.remove(code);
		// Codes -6 and -7 are tracked together. Removing one calls updateSoftKeys(true) only when
		// the other is also absent.
		if (code.equals("-6") && menuItemsByKey.get("-7") == null
				|| code.equals("-7") && menuItemsByKey.get("-6") == null)
			app.updateSoftKeys(true);
	}

	public final void unregisterHandler(String key) {
		handlersByKey.remove(key);
	}

	public final void registerHandler(String key, Object handler) {
		handlersByKey.put(key, handler);
	}

	public final void registerMenu(String code, TimedStep action) {
		menuItemsByKey.put(code, action);
		if (code.equals("-6") || code.equals("-7"))
			app.updateSoftKeys(false);
	}

	/**
	 * An empty source keeps the current background. A null from the load clears it and turns
	 * tiling off.
	 */
	public final void setBackground(String src) {
		if (!src.equals("")) {
			background = ImageCache.loadImage(src);
			if (background != null) {
				tileWidth = background.getWidth();
				tileHeight = background.getHeight();
			}
		}
	}
}
