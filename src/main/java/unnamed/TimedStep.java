package unnamed;

import java.util.Timer;

/*
 * A step of the timeline. It begins `offset` ms after its parent asks (through a
 * ToggleTask on the presentation's Timer), runs for `period` ms
 * (Integer.MAX_VALUE: until stopped), plays `repeatLimit` rounds, then its parent
 * removes it. A step shows the element of its own ID, if there is one.
 * States: 0 new, 1 waiting for its begin, 2 running, 3 stopped.
 */
public class TimedStep extends ParameterElement
{
	private static final String[] DIRECTIONS = {"Up", "Right", "Down", "Left"};

	public int offset = 0;
	public int period = Integer.MAX_VALUE;
	public int repeatLimit = 1;
	public int elapsed = 0;		// the local time it began at
	public int state = 0;
	public NamedList children;
	public CompositeItem parent;

	private ToggleTask task;
	private byte mode;
	private long due;
	private int left = -1;		// ms its task had left when paused
	private int round = 0;
	private boolean again = false;
	private ExecActor actor;
	private BaseWidget view;

	public TimedStep(AppContext document, String type)
	{
		super(document, type);
	}

	public final void appendChild(TimedStep child)
	{
		child.parent = (CompositeItem) this;
		if (children == null)
			children = new NamedList();
		children.addElement(child);
		TimedStep menu = child.flowMenu();
		if (menu != null && child.isMenuItem())
			menu.performSwitch(child);
	}

	// (re)starts it; t is the step's local time: below 0 it begins after -t ms
	public final void scheduleStart(int t)
	{
		synchronized (document)
		{
			if (task != null || state == 2)
				stop();
			if (t < 0)
			{
				elapsed = 0;
				state = 1;
				schedule(ToggleTask.MODE_OFF, -t);
			}
			else
			{
				elapsed = t;
				start();
			}
		}
	}

	public final void begin()
	{
		synchronized (document)
		{
			if (task == null)
				return; // cancelled while it fired
			task = null;
			if (parent != null && parent.isExclusive())
				parent.activateChild(this); // the others stop; it stops with the excl
			else
				start();
		}
	}

	private void start()
	{
		state = 2;
		suspendTasks();
		startTasks();
		if (period != Integer.MAX_VALUE)
			schedule(ToggleTask.MODE_ON, period - elapsed);
	}

	// the end of the period: another round, or the parent takes it off
	public final void advance()
	{
		synchronized (document)
		{
			if (task == null)
				return;
			task = null;
			again = ++round < repeatLimit;
			if (again || parent == null)
			{
				stop();
				retryIfFlagged();
			}
			else
				parent.removeChild(this);
		}
	}

	public void stop()
	{
		synchronized (document)
		{
			if (task != null)
				task.cancel();
			task = null;
			left = -1;
			if (!again)
				round = 0; // stopped for good, not between rounds
			boolean running = state == 2;
			state = 3;
			if (running)
				resetTasks();
		}
	}

	public final void retryIfFlagged()
	{
		if (again)
		{
			again = false;
			scheduleStart(0);
		}
	}

	public void destroy()
	{
		stop();
		clearTasks();
	}

	private void schedule(byte m, int delay)
	{
		if (document.timer == null)
			document.timer = new Timer();
		if (delay < 0)
			delay = 0;
		mode = m;
		due = System.currentTimeMillis() + delay;
		task = new ToggleTask(this, m);
		document.timer.schedule(task, delay);
	}

	public final void pauseTimeline(long now)
	{
		if (task != null)
		{
			left = (int) Math.max(0, due - now);
			task.cancel();
			task = null;
		}
		if (view != null)
			view.markPaused();
		for (int i = 0; children != null && i < children.size(); i++)
			((TimedStep) children.elementAt(i)).pauseTimeline(now);
	}

	public final void resumeTimeline()
	{
		if (left >= 0)
		{
			int delay = left;
			left = -1;
			schedule(mode, delay);
		}
		if (state == 2)
			holdTasks();
		for (int i = 0; children != null && i < children.size(); i++)
			((TimedStep) children.elementAt(i)).resumeTimeline();
	}

	/* hooks; CompositeItem extends them */

	public void suspendTasks()
	{
	}

	// after a pause
	public void holdTasks()
	{
		if (view != null)
			view.markActive();
	}

	public void startTasks()
	{
		if (isFocusable())
			document.canvas.addKeyHandler((FlowMenu) this);
		actor = document.findElement(getAttribute("ID"));
		if (actor != null)
		{
			try // a view that fails must not stop the Timer's thread
			{
				view = actor.getElement();
				view.setText(null);
				if (view instanceof Widget)
					document.canvas.addWidget((Widget) view, actor.bounds.values[4]);
				else
					view.markReady();
				view.onTimer(elapsed, period);
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
			}
		}
		if (isMenuItem() && flowMenu() == null)
			document.canvas.addMenuItem(this);
	}

	public void resetTasks()
	{
		if (isFocusable())
			document.canvas.removeKeyHandler((FlowMenu) this);
		if (isMenuItem() && flowMenu() == null)
			document.canvas.removeMenuItem(this);
		if (view != null)
		{
			if (document.canvas.focusedWidget == view)
				document.canvas.focusedWidget = null;
			try
			{
				view.markDone();
				actor.disposeElement();
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
			}
			view = null;
		}
	}

	public void clearTasks()
	{
	}

	/* the tree */

	public final boolean hasChildren()
	{
		return children != null && !children.isEmpty();
	}

	public final TimedStep firstChild()
	{
		return children == null ? null : (TimedStep) children.getItem(0);
	}

	public final TimedStep nextSibling()
	{
		if (parent == null || parent.children == null)
			return null;
		return (TimedStep) parent.children.getItem(parent.children.indexOf(this) + 1);
	}

	public boolean isContainer()
	{
		return false;
	}

	public boolean isFocusable()
	{
		return false;
	}

	private boolean isMenuItem()
	{
		return getAttribute("MenuItem").equals("true");
	}

	private TimedStep flowMenu()
	{
		for (TimedStep p = parent; p != null; p = p.parent)
			if (p.isFocusable())
				return p;
		return null;
	}

	/* focus */

	// a FlowMenu takes the menu items inside it
	public void performSwitch(TimedStep item)
	{
	}

	public void activate()
	{
		if (view != null && view.canFocus())
		{
			document.canvas.focusedWidget = (Widget) view;
			((Widget) view).highlight();
		}
	}

	public void releaseSelected()
	{
		if (view != null && view.canFocus())
		{
			if (document.canvas.focusedWidget == view)
				document.canvas.focusedWidget = null;
			((Widget) view).unhighlight();
		}
	}

	// the neighbour named by Up, Right, Down or Left (direction 0..3)
	public final TimedStep getTarget(int direction)
	{
		return (TimedStep) document.steps.get(getAttribute(DIRECTIONS[direction]));
	}

	/*
	 * event: 0 FIRE in a FlowMenu, 1 a bound key, 4 FIRE on a focused menu item;
	 * each runs the step's actions: SetVar/VarOp/VarValue, SmsTo/SmsText, Switch, Exit
	 */
	public final void runActions(int event)
	{
		synchronized (document)
		{
			ExecActor var = document.findElement(getAttribute("SetVar"));
			if (var != null)
				((VarElement) var.attributes).executeVarOp(getAttribute("VarOp"), getAttribute("VarValue"));
			if (!getAttribute("SmsTo").equals(""))
			{
				SmsSender sms = new SmsSender();
				sms.address = getAttribute("SmsTo");
				sms.text = expandTemplate(getAttribute("SmsText"), null, null);
				new Thread(sms).start();
			}
			TimedStep target = (TimedStep) document.steps.get(getAttribute("Switch"));
			if (target != null && target.parent != null)
			{
				for (int i = 0; i < target.parent.children.size(); i++)
					document.exclusiveItems.removeElement(target.parent.children.elementAt(i));
				document.exclusiveItems.addElement(target);
				target.parent.selectChild(target);
			}
			if (getAttribute("Exit").equals("true"))
			{
				document.destroy();
				document.midlet.notifyAppDestroyed();
			}
		}
	}
}
