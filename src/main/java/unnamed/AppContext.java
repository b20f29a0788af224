/*
 * Holds a presentation built from parsed section rows. Colours, styles and texts are stored first.
 * loadViews then turns each view row either into a timeline step, kept by ID in steps with the
 * first parentless one as root, or into an ExecActor for media, kept in elements. init creates the
 * WidgetCanvas, centres the presentation on it and shows it. start, pause and destroy then drive
 * the root step under a lock on this object, and destroy cancels the shared Timer.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import tellazo.mobile.application.Ctmanmobile;

/*
 * The presentation: what the .jmm sections load (fonts, colours, styles, texts,
 * elements, data and the step tree), the canvas it plays on, its one Timer and
 * its life cycle (init, start, pause, destroy).
 */
public final class AppContext implements CommandListener
{
	/**
	 * Each name is enclosed in bars, so a lookup of "|" + type + "|" matches whole names only:
	 * "Text" is not found inside "BitmapText" because no bar comes before it there.
	 */
	private static final String MEDIA = "|Text|BitmapText|Image|Rectangle|RoundRectangle|Ellipse|Audio|Video|Var|DynamicMenu|";

	public Ctmanmobile midlet;
	public WidgetCanvas canvas;
	public Hashtable menuByName;
	public Hashtable dataById;
	public XmlData firstData;
	public HttpLoader httpLoader;
	/**
	 * Stays white until resolveBackground finds a valid colour index; an index outside the loaded
	 * table leaves this value.
	 */
	public int backgroundColor = 0xFFFFFF;
	public boolean overlayActive = false;
	public Vector runningItems = new Vector(2);		// the running FlowMenus
	public Vector exclusiveItems = new Vector(2);	// the child each excl was switched to
	public Hashtable elements = new Hashtable(16);	// ID -> ExecActor
	public Hashtable steps = new Hashtable(16);		// ID -> TimedStep
	public TimedStep root;
	public Timer timer;

	private Hashtable styles = new Hashtable(4);
	private Hashtable texts;
	private int[] colors;
	private int width;
	private int height;
	private int bgIndex;
	private String name;
	private Command exitCommand;
	private Vector boundKeys = new Vector(4);
	private boolean started = false;
	private boolean destroyed = false;

	public final void setHeader(int width, int height, int bgColor, int flags, String name)
	{
		this.width = width;
		this.height = height;
		bgIndex = bgColor;
		this.name = name;
		// Also called after loadColors, so the background resolves whichever of the two sections
		// loads last.
		resolveBackground();
	}

	private void resolveBackground()
	{
		if (colors != null && bgIndex >= 0 && bgIndex < colors.length)
			backgroundColor = colors[bgIndex];
	}

	/**
	 * Rows with no cells are dropped before the rest go to FontManager.
	 */
	public static void loadFonts(String[][] data)
	{
		Vector named = new Vector(data.length);
		for (int i = 0; i < data.length; i++)
			if (data[i].length > 0)
				named.addElement(data[i]);
		String[][] fonts = new String[named.size()][];
		named.copyInto(fonts);
		FontManager.getInstance().loadFonts(fonts);
	}

	public final void loadColors(String[][] data)
	{
		colors = new int[data.length];
		for (int i = 0; i < data.length; i++)
		{
			try
			{
				// The first cell is read as hexadecimal, e.g. "FF0000" gives 0xFF0000. An
				// unreadable or empty row leaves 0 at its index, so later indexes keep their
				// positions.
				colors[i] = Integer.parseInt(data[i][0], 16);
			}
			catch (Exception e)
			{
				System.out.println("colour " + i + " skipped");
			}
		}
		resolveBackground();
	}

	public final void loadStyles(String[][] data)
	{
		// Rows need a name and a value; a repeated name keeps the last value.
		for (int i = 0; i < data.length; i++)
			if (data[i].length > 1)
				styles.put(data[i][0], data[i][1]);
	}

	public final void initTexts(String[][] data, Hashtable table)
	{
		// Must run before addTexts, which writes into this table; a table passed in is filled in
		// place.
		texts = table != null ? table : new Hashtable(8);
		addTexts(data);
	}

	public final void addTexts(String[][] data)
	{
		for (int i = 0; i < data.length; i++)
			if (data[i].length > 1)
				texts.put(data[i][0], data[i][1]);
	}

	public final void loadViews(String[][] data)
	{
		for (int i = 0; i < data.length; i++)
		{
			// Each row is loaded on its own: a malformed row is reported and skipped while the
			// rest still load.
			try
			{
				loadView(data[i]);
			}
			catch (Exception e)
			{
				System.out.println("view entry " + i + " skipped: " + e);
			}
		}
	}

	/*
	 * par|seq|excl|ref, ID, parent ID, offset, period, repeat, params [, FlowMenu keys]
	 * XmlData, ID, params
	 * <media type>, ID, "x,y,w,h,z", params
	 */
	private void loadView(String[] e)
	{
		if (e.length == 0)
			return;
		String type = e[0];
		if (type.equals("par") || type.equals("seq") || type.equals("excl") || type.equals("ref"))
		{
			// Times are in ms; "indefinite" becomes Integer.MAX_VALUE, and any other non-number
			// throws, so the row is skipped.
			int offset = parseTime(e[3]);
			int period = parseTime(e[4]);
			int repeat = parseTime(e[5]);
			TimedStep step;
			// A ref gets a plain TimedStep. A row with an eighth cell becomes a FlowMenu using
			// those keys, and other par, seq and excl rows become CompositeItems.
			if (type.equals("ref"))
			{
				step = new TimedStep(this, type);
				step.offset = offset;
				step.period = period;
				step.repeatLimit = repeat;
				step.setAttribute("ID", e[1]);
			}
			else if (e.length > 7)
				step = new FlowMenu(this, type, offset, period, repeat, e[7], e[1]);
			else
				step = new CompositeItem(this, type, offset, period, repeat, e[1]);
			apply(step, e[6]);
			// KeyMap is read after apply, so it may come from a style as well as from the row.
			if (step instanceof CompositeItem && !step.getAttribute("KeyMap").equals(""))
				((CompositeItem) step).keyMap = parseKeyMap(step.getAttribute("KeyMap"));
			steps.put(e[1], step);
			// Parents must be loaded earlier. An unknown parent ID makes the step the root only
			// while no root exists; otherwise the step stays in steps without a parent.
			TimedStep parent = (TimedStep) steps.get(e[2]);
			if (parent != null)
				parent.appendChild(step);
			else if (root == null)
				root = step;
		}
		else if (type.equals("XmlData"))
		{
			apply(new XmlData(this, e[1]), e[2]);
		}
		else if (MEDIA.indexOf("|" + type + "|") != -1)
		{
			RectSpec bounds = new RectSpec(e[2]);
			ExecActor actor = new ExecActor(this);
			if (type.equals("Var"))
				actor.attributes = new VarElement(this);
			else if (type.equals("DynamicMenu"))
				actor.attributes = new DynamicMenu(this);
			else
				actor.attributes = new ParameterElement(this, type);
			actor.attributes.setAttribute("ID", e[1]);
			elements.put(e[1], actor);
			bounds.bindTo(e[1], this);
			apply(actor.attributes, e[3]);
		}
		else
			System.out.println("unknown view type " + type + " skipped");
	}

	private static int parseTime(String s)
	{
		return s.equals("indefinite") ? Integer.MAX_VALUE : Integer.parseInt(s);
	}

	// "code=ID,code=ID" -> {{code, ID}, ...}
	private static String[][] parseKeyMap(String s)
	{
		// Splits at commas, then each pair at its first '='; for example "5=a,9=b" gives
		// {{"5","a"},{"9","b"}}.
		Vector pairs = new Vector(4);
		int comma;
		while ((comma = s.indexOf(',')) != -1)
		{
			pairs.addElement(s.substring(0, comma));
			s = s.substring(comma + 1);
		}
		pairs.addElement(s);
		String[][] keyMap = new String[pairs.size()][];
		for (int i = 0; i < keyMap.length; i++)
		{
			String pair = (String) pairs.elementAt(i);
			int eq = pair.indexOf('=');
			keyMap[i] = new String[] {pair.substring(0, eq), pair.substring(eq + 1)};
		}
		return keyMap;
	}

	// the named style first, the element's own parameters over it, then its named text
	private void apply(ParameterElement element, String params)
	{
		// The row is parsed first so the Style attribute is known, then the style, then the row
		// again so the row's own values win over the style's.
		element.parseParameters(params);
		String style = (String) styles.get(element.getAttribute("Style"));
		if (style != null)
		{
			element.parseParameters(style);
			element.parseParameters(params);
		}
		// The Text attribute is a key into texts; when it is found, its string becomes TextValue.
		if (texts != null && texts.get(element.getAttribute("Text")) != null)
			element.setAttribute("TextValue", (String) texts.get(element.getAttribute("Text")));
	}

	public final ExecActor findElement(String name)
	{
		return (ExecActor) elements.get(name);
	}

	public final void initHttpLoader()
	{
		httpLoader = new HttpLoader();
	}

	public final void init(Ctmanmobile midlet)
	{
		this.midlet = midlet;
		canvas = new WidgetCanvas(this);
		canvas.setTitle(name);
		if (root != null)
			canvas.setBackground(root.getAttribute("Background"));
		// Centres the presentation and needs setHeader to have run: a 240-wide canvas and a
		// 176-wide header give offsetX 32, and a presentation larger than the canvas gives a
		// negative offset.
		canvas.offsetX = (canvas.getWidth() - width) / 2;
		canvas.offsetY = (canvas.getHeight() - height) / 2;
		exitCommand = new Command("Exit", Command.EXIT, 1);
		canvas.setCommandListener(this);
		updateSoftKeys(true);
		Display.getDisplay(midlet).setCurrent(canvas);
	}

	public final void start(int time)
	{
		synchronized (this)
		{
			// The first call schedules the root at the given time. Later calls resume the timeline
			// only if pause had set overlayActive, so a repeated start just repaints.
			boolean paused = overlayActive;
			overlayActive = false;
			if (!started)
			{
				started = true;
				if (root != null)
					root.scheduleStart(time);
			}
			else if (paused && root != null)
				root.resumeTimeline();
		}
		canvas.repaint();
	}

	public final void pause()
	{
		synchronized (this)
		{
			// The root records how long each pending task had left, so resumeTimeline can
			// reschedule it.
			overlayActive = true;
			if (root != null)
				root.pauseTimeline(System.currentTimeMillis());
		}
		canvas.repaint();
	}

	public final void destroy()
	{
		synchronized (this)
		{
			// The flag makes every call after the first return at once.
			if (destroyed)
				return;
			destroyed = true;
			if (root != null)
				root.destroy();
			if (timer != null)
				timer.cancel();
			timer = null;
			canvas.clearAll();
		}
	}

	public final void paintOverlay(Graphics g)
	{
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		int fh = g.getFont().getHeight();
		g.setColor(0x000000);
		// A black band the font height plus 6 px above and below, centred vertically: with h 320
		// and fh 16 it spans y 146 to 174, and the white text starts at 152.
		g.fillRect(0, (h - fh) / 2 - 6, w, fh + 12);
		g.setColor(0xFFFFFF);
		g.drawString("Paused", w / 2, (h - fh) / 2, Graphics.TOP | Graphics.HCENTER);
	}

	// the Exit command stays on the soft keys while the presentation binds neither
	public final void updateSoftKeys(boolean show)
	{
		if (show)
			canvas.addCommand(exitCommand);
		else
			canvas.removeCommand(exitCommand);
	}

	public final void commandAction(Command c, Displayable d)
	{
		if (c == exitCommand)
		{
			destroy();
			midlet.notifyAppDestroyed();
		}
	}

	public final void bindKeys(String[][] keyMap, TimedStep step)
	{
		for (int i = 0; i < keyMap.length; i++)
		{
			// Entries whose target ID names no step are skipped.
			TimedStep target = (TimedStep) steps.get(keyMap[i][1]);
			if (target != null)
			{
				canvas.registerMenu(keyMap[i][0], target);
				// Each key is recorded once, so unbindKeys unregisters it once.
				if (!boundKeys.contains(keyMap[i][0]))
					boundKeys.addElement(keyMap[i][0]);
			}
		}
	}

	public final void unbindKeys()
	{
		for (int i = 0; i < boundKeys.size(); i++)
			canvas.unregisterMenu((String) boundKeys.elementAt(i));
		boundKeys.removeAllElements();
	}
}
