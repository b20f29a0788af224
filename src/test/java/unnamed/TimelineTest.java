/*
 * Drives the shared sample MIDlet and small hand-built presentations through the Emulator helpers,
 * checking timing, key routing, focus, commands and the MIDlet life cycle. The sample tests act on
 * the one AppContext started once for all tests. Each of them either begins by pressing a scene
 * key or puts the sample's canvas back on the display before it ends, so the next test finds a
 * known state. The rule tests build their own trees with load, start the root, then poll step
 * states under the presentation's lock. States are compared as the four ints declared below.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.command;
import static unnamed.Emulator.commands;
import static unnamed.Emulator.keys;
import static unnamed.Emulator.load;
import static unnamed.Emulator.paint;
import static unnamed.Emulator.shown;
import static unnamed.Emulator.step;
import static unnamed.Emulator.view;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;

import tellazo.mobile.application.Ctmanmobile;

/** Timeline, keys, focus, actions and life cycle: the sample as the MIDlet plays it, then the rules on small trees. */
public class TimelineTest {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5; // MicroEmulator's key codes
    /**
     * These are the values of a step's state field; the pause test also expects a view state of 4,
     * which none of these names.
     */
    static final int NEW = 0, WAITING = 1, RUNNING = 2, STOPPED = 3;

    @BeforeClass
    public static void device() {
        // Starts the shared MIDlet before any test runs, so Emulator.app() and the key helpers
        // find the sample already loaded and on the display.
        Emulator.start();
    }

    /**
     * Reads a variable's current value from its element's attributes, as a string, so numbers are
     * compared as text such as "10".
     */
    static String value(AppContext app, String var) {
        return app.findElement(var).attributes.getAttribute("value");
    }

    /**
     * Checks each comma-separated ID against the state at the same position. A shorter states
     * array throws ArrayIndexOutOfBoundsException, and extra states are ignored.
     */
    static void states(AppContext app, String ids, int... states) {
        String[] id = ids.split(",");
        for (int i = 0; i < id.length; i++)
            assertEquals(id[i], states[i], step(app, id[i]).state);
    }

    /**
     * Polls every few milliseconds until the step holds exactly that state. A state that comes and
     * goes between two polls is missed, and the wait then times out after 10 s.
     */
    static void await(AppContext app, String id, int state) throws InterruptedException {
        Emulator.await(app, () -> step(app, id).state == state);
    }

    /**
     * Waits until the view's presence on the canvas matches the flag; a view with no current
     * element counts as not shown.
     */
    static void awaitShown(AppContext app, String id, boolean shown) throws InterruptedException {
        Emulator.await(app, () -> shown(app, id) == shown);
    }

    // ---- the sample, as a user plays it

    @Test
    public void startLoadsEverySectionAndPlaysTheRoot() {
        AppContext app = Emulator.app();
        assertEquals(0xDDE6F0, app.backgroundColor); // the header's colour index 0
        assertTrue(app.canvas.background != null); // bg.png, named by the root
        assertTrue(FontManager.getInstance().getFont("Plain") != null);
        assertEquals("bold", app.findElement("s1t").attributes.getAttribute("FontStyle")); // style "title"
        assertTrue(app.findElement("body").attributes.getAttribute("TextValue").startsWith("A TextView"));
        assertTrue(app.findElement("ftext").attributes.getAttribute("TextValue").startsWith("Bitmap font")); // 2nd _T
        // The sample's canvas must be the current screen, which is why tests that show another
        // screen call showSample before they end.
        assertSame(app.canvas, Display.getDisplay(Emulator.start()).getCurrent());
        assertEquals(RUNNING, app.root.state);
        assertTrue(shown(app, "bar"));
    }

    @Test
    public void aDesignSmallerThanTheScreenIsCentredOverTheBackgroundColourAndItsTile() throws Exception {
        // Builds a fresh context with a 100x60 design, so on a larger screen it sits at half the
        // spare width and height; a 176-wide screen, for example, gives x = 38.
        AppContext app = new AppContext();
        app.setHeader(100, 60, 1, 0, "small");
        // The test expects the second row, 0x445566, as background, picked by the header's
        // argument 1; index 0 would give 0x112233.
        app.loadColors(new String[][] {{"112233"}, {"445566"}});
        app.loadViews(new String[][] {{"par", "p", "", "0", "indefinite", "1", "Background:/bg.png"},
                {"Rectangle", "r", "0,0,10,10,0", "FillPaint:00FF00"}, {"ref", "r", "p", "0", "indefinite", "1", ""}});
        // The finally block destroys this context and puts the sample's canvas back on the display
        // whatever the asserts do, so later tests still find it current.
        try {
            app.init(Emulator.start());
            app.start(0);
            int w = app.canvas.getWidth(), x = (w - 100) / 2, y = (app.canvas.getHeight() - 60) / 2;
            int[] rgb = paint(app, w, app.canvas.getHeight());
            assertTrue(x > 0 && y > 0);
            // One pixel inside the design's origin falls on the 10x10 green rectangle drawn at
            // 0,0.
            assertEquals("the design's 0,0", 0x00FF00, rgb[(y + 1) * w + x + 1]);
            assertEquals("the colour, where the tile is clear", 0x445566, rgb[w + 1]);
            assertTrue("the tile's lines", rgb[0] != 0x445566);
        } finally {
            app.destroy();
            Emulator.showSample();
        }
    }

    @Test
    public void theReelShowsItsStepsOnTimeAndTheShapesTwice() throws Exception {
        AppContext app = Emulator.app();
        keys(app, '1'); // (re)starts scene 1 and its reel
        assertTrue(shown(app, "logo1") && !shown(app, "rect"));
        awaitShown(app, "round", true); // 2.3 s, 0.3 s after rect
        assertTrue(shown(app, "rect") && !shown(app, "logo1"));
        awaitShown(app, "round", false); // 3.5 s: the second round
        assertTrue(shown(app, "rect") && !shown(app, "btext"));
        states(app, "r2,round", RUNNING, WAITING);
        awaitShown(app, "round", true);
        awaitShown(app, "btext", true); // 5 s
        assertFalse(shown(app, "rect"));
    }

    @Test
    public void boundKeysSwitchScenesAndTheSoftKeysGiveExitWhileNoneIsBound() throws Exception {
        AppContext app = Emulator.app();
        keys(app, '2');
        states(app, "s1,s2", STOPPED, RUNNING);
        assertTrue(shown(app, "body"));
        // Keeps the canvas's command vector so it can be compared after unbinding: the same Exit
        // command must come back.
        Vector exit = commands(app.canvas);
        assertEquals("Exit", ((Command) exit.elementAt(0)).getLabel());
        // Binding key -7 to s1 removes all soft-key commands, and pressing -7 then runs s1 in
        // place of s2.
        app.canvas.registerMenu("-7", step(app, "s1"));
        assertEquals(0, commands(app.canvas).size());
        keys(app, -7);
        states(app, "s1,s2", RUNNING, STOPPED);
        app.canvas.unregisterMenu("-7");
        assertEquals(exit, commands(app.canvas));
    }

    @Test
    public void menuItemsTakeFocusAndTheFlowMenuMovesByNeighbours() {
        AppContext app = Emulator.app();
        // Key '3' switches to scene 3, and the first DOWN focuses its first menu item.
        keys(app, '3', DOWN);
        assertSame(view(app, "count"), app.canvas.focusedWidget);
        keys(app, DOWN);
        assertSame(view(app, "add"), app.canvas.focusedWidget);
        assertTrue(((Widget) view(app, "add")).highlighted);

        keys(app, '4'); // the FlowMenu focuses its first item
        assertSame(view(app, "bimg"), app.canvas.focusedWidget);
        // RIGHT moves the FlowMenu's focus to bfont, and FIRE runs it, stopping pimg's step and
        // running pfont's.
        keys(app, RIGHT, FIRE);
        assertSame(view(app, "bfont"), app.canvas.focusedWidget);
        states(app, "pimg,pfont", STOPPED, RUNNING);
    }

    @Test
    public void menuActionsSetTheVariableSendAnSmsOnItsOwnThreadAndSwitchTheScene() throws Exception {
        AppContext app = Emulator.app();
        keys(app, '3', DOWN, DOWN, DOWN); // "Double it"
        // The value is set after focusing, so the doubling action reads 5 and writes 10, and the
        // echo view's first line shows the result.
        app.findElement("count").attributes.setAttribute("value", "5");
        keys(app, FIRE);
        assertEquals("10", value(app, "count"));
        assertEquals("SMS text: count is 10", ((TextView) view(app, "echo")).lines.elementAt(0));
        keys(app, DOWN);
        // This is a one-element array so the anonymous PrintStream below can record the printing
        // thread.
        final Thread[] sender = {null};
        PrintStream out = System.out;
        // Replaces System.out with a stream that only notes which thread prints the expected SMS
        // line; all other output goes into an unread buffer.
        System.setOut(new PrintStream(new ByteArrayOutputStream()) {
            public void println(String s) {
                if (s.equals("SMS to sms://+5550100: count is 10"))
                    sender[0] = Thread.currentThread();
            }
        });
        // Polls up to 500 × 20 ms = 10 s for the line. The finally block restores System.out even
        // if the wait is interrupted.
        try {
            keys(app, FIRE);
            for (int i = 0; i < 500 && sender[0] == null; i++)
                Thread.sleep(20);
        } finally {
            System.setOut(out);
        }
        assertNotNull(sender[0]);
        assertNotSame("not the key's thread", Thread.currentThread(), sender[0]);
        // The next menu item switches from scene 3 to scene 5.
        keys(app, DOWN, FIRE);
        states(app, "s3,s5", STOPPED, RUNNING);
    }

    @Test
    public void fireOnTheVariableOpensItsTextBoxWhereOkSavesCancelRestoresAndClearGivesZero() throws Exception {
        AppContext app = Emulator.app();
        Display display = Display.getDisplay(Emulator.start());
        keys(app, '3', DOWN, FIRE); // the Count field
        // The TextBox may appear only after keyPressed returns, so the test waits for it rather
        // than reading the display at once.
        Emulator.await(app, () -> display.getCurrent() instanceof TextBox);
        TextBox box = (TextBox) display.getCurrent();
        box.setString("42");
        // command() calls the box's listener directly, as a soft-key press would.
        command(box, "Ok");
        assertEquals("42", value(app, "count"));
        Emulator.await(app, () -> display.getCurrent() == app.canvas);
        keys(app, FIRE);
        // The same TextBox object is shown again, so the box read earlier gets the new text, and
        // Cancel puts back the saved 42.
        box.setString("7");
        command(box, "Cancel");
        assertEquals("42", value(app, "count"));
        assertEquals("42", box.getString());
        keys(app, FIRE);
        // Clear followed by Ok stores 0, not an empty value.
        command(box, "Clear");
        command(box, "Ok");
        assertEquals("0", value(app, "count"));
        keys(app, UP); // the focus off the field: keys 1-5 switch scenes again
        Emulator.showSample();
    }

    @Test
    public void pauseShowsTheOverlayHoldsTheViewsAndIgnoresKeysUntilStart() {
        AppContext app = Emulator.app();
        Ctmanmobile midlet = Emulator.start();
        keys(app, '1');
        // Pauses the shared MIDlet directly. The finally block starts it again so later tests find
        // the timeline running.
        midlet.pauseApp();
        try {
            assertTrue(app.overlayActive);
            assertEquals(4, view(app, "logo1").state);
            // Keys are ignored while paused, so scene 1's step stays running.
            keys(app, '2');
            assertEquals(RUNNING, step(app, "s1").state);
            int[] rgb = paint(app, 176, 176);
            // Row 88 is the middle of a 176-high image, where the overlay's black band lies. Row 1
            // shows the plain background because no views, the bar included, are painted.
            assertEquals("the overlay's band", 0, rgb[88 * 176 + 1]);
            assertEquals("no views: no bar", 0xDDE6F0, rgb[176 + 1]);
        } finally {
            midlet.startApp();
        }
        assertFalse(app.overlayActive);
        assertEquals(RUNNING, view(app, "logo1").state);
        // After startApp, row 1 again shows the bar's colour.
        assertEquals(0x1F3F6F, paint(app, 176, 176)[176 + 1]);
    }

    @Test
    public void theExitCommandTheExitItemAndDestroyAppStopTheTimelineAndEndTheMidlet() throws Exception {
        // Keeps the real emulator and context so each round's finally block can put them back.
        MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        MIDletContext context = MIDletBridge.getMIDletContext();
        Field controller = Ctmanmobile.class.getDeclaredField("controller");
        controller.setAccessible(true);
        // The three rounds end a new MIDlet in three ways: the Exit command, FIRE on the Exit menu
        // item, and destroyApp(true).
        for (int i = 0; i < 3; i++) {
            MIDletBridge.setThreadMIDletContext(new MIDletContext()); // the MIDlet shared by the tests stays
            Ctmanmobile midlet = new Ctmanmobile(); // the sample, of its own
            midlet.startApp();
            // The MIDlet keeps its AppContext in a private field named controller, which is read
            // here by reflection.
            AppContext app = (AppContext) controller.get(midlet);
            Widget bar = (Widget) view(app, "bar");
            keys(app, '3', UP); // the last menu item: Exit
            Vector calls = new Vector();
            // A proxy MicroEmulator records every call made on it, marked if the root had already
            // stopped at that moment. This checks the order of stopping and notifyDestroyed.
            MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[] {MicroEmulator.class}, (proxy, m, args) -> {
                        calls.addElement(m.getName() + (app.root.state == STOPPED ? " after the timeline" : ""));
                        return null;
                    }));
            try {
                if (i == 0)
                    command(app.canvas, "Exit");
                else if (i == 1)
                    keys(app, FIRE);
                else
                    midlet.destroyApp(true);
            } finally {
                MIDletBridge.setMicroEmulator(emulator);
                MIDletBridge.setThreadMIDletContext(context);
            }
            assertEquals(STOPPED, app.root.state);
            assertNull(app.timer);
            assertFalse(app.canvas.containsWidget(bar));
            // The Exit command and the Exit item must call notifyDestroyed after the timeline
            // stops; destroyApp(true) must make no call on the emulator at all.
            assertEquals(i < 2 ? "notifyDestroyed after the timeline" : null, calls.isEmpty() ? null : calls.elementAt(0));
        }
    }

    // ---- the rules

    @Test
    public void badEntriesAreSkippedAStyleGivesWayToTheEntrysOwnAndTheColoursMayFollowTheHeader() {
        AppContext app = new AppContext();
        app.setHeader(176, 176, 1, 0, "x");
        app.loadColors(new String[][] {{"112233"}, {"445566"}});
        assertEquals(0x445566, app.backgroundColor);
        app.loadStyles(new String[][] {{"s", "LinePaint:FF0000;FontSize:small"}});
        // The empty entry, the unknown type Blob and the short ref c are skipped. Only ref a,
        // which has no parent, becomes a step, and it becomes the root.
        app.loadViews(new String[][] {{}, {"Blob", "b"}, {"ref", "a", "", "0", "100", "1", ""}, {"ref", "c", "a"},
                {"Text", "t", "0,0,1,1,0", "Style:s;LinePaint:00FF00"}});
        assertSame(step(app, "a"), app.root);
        assertEquals(1, app.steps.size());
        ParameterElement t = app.findElement("t").attributes;
        // The style supplies FontSize small, while the entry's own LinePaint 00FF00 wins over the
        // style's FF0000.
        assertEquals("00FF00 small", t.getAttribute("LinePaint") + " " + t.getAttribute("FontSize"));
    }

    @Test
    public void parBeginsChildrenAtTheirOffsetsAndEndsThemAfterTheirPeriods() throws Exception {
        // p lasts 2 s. a runs from 0 for 1 s, and b begins at 0.5 s with no end of its own, so p's
        // end stops it.
        String[] tree = {"par|p||0|2000|1|", "ref|a|p|0|1000|1|", "ref|b|p|500|indefinite|1|"};
        AppContext app = load(tree);
        app.root.scheduleStart(0);
        states(app, "a,b", RUNNING, WAITING);
        await(app, "b", RUNNING);
        states(app, "a", RUNNING);
        await(app, "a", STOPPED);
        states(app, "p,b", RUNNING, RUNNING);
        await(app, "p", STOPPED);
        states(app, "a,b", STOPPED, STOPPED);

        app = load(tree);
        // Starting 1200 ms into p: a's 0–1000 ms span is already past, so a stays NEW, while b's
        // 500 ms offset is past, so b runs at once.
        app.root.scheduleStart(1200); // begun part-way: a is over already
        states(app, "a,b", NEW, RUNNING);
        app.root.stop();
    }

    @Test
    public void seqStartsTheNextChildAfterTheLastRoundAndItsOffsetAndRepeatsAsAWhole() throws Exception {
        // The seq plays two 2.5 s rounds. a waits 300 ms and plays two 500 ms rounds, ending at
        // 1300 ms; b then waits its own 500 ms, running from 1800 ms. The time checks use 1250 and
        // 1750.
        AppContext app = load("seq|s||0|2500|2|", "ref|a|s|300|500|2|", "ref|b|s|500|indefinite|1|");
        long begun = System.currentTimeMillis();
        app.root.scheduleStart(0);
        states(app, "a,b", WAITING, NEW);
        await(app, "b", WAITING); // a has waited for its offset and played its two rounds; b waits for its own
        assertTrue(System.currentTimeMillis() - begun >= 1250);
        states(app, "a", STOPPED);
        await(app, "b", RUNNING);
        assertTrue(System.currentTimeMillis() - begun >= 1750);
        await(app, "b", STOPPED); // the seq's second round begins with a
        states(app, "s,a", RUNNING, WAITING);
        app.root.stop();

        // This seq's only child ends after 300 ms, and the seq's Switch:a action, run by hand,
        // starts it again.
        app = load("seq|s||0|indefinite|1|Switch:a", "ref|a|s|0|300|1|");
        app.root.scheduleStart(0);
        await(app, "a", STOPPED); // the last child has ended
        step(app, "s").runActions(1);
        states(app, "a", RUNNING);
        app.root.stop();
    }

    @Test
    public void exclShowsOneChildAtATimeAndKeepsTheSwitchedOneForItsRestart() throws Exception {
        // x begins at once. y and go have indefinite begins, so they start only when switched to,
        // and z begins at 500 ms.
        AppContext app = load("excl|e||0|indefinite|1|", "ref|x|e|0|indefinite|1|",
                "ref|y|e|indefinite|indefinite|1|", "ref|go|e|indefinite|indefinite|1|Switch:y",
                "ref|z|e|500|indefinite|1|");
        app.root.scheduleStart(0);
        states(app, "x,y,z", RUNNING, NEW, WAITING);
        await(app, "z", RUNNING); // begun on its offset, z takes x's place
        states(app, "x", STOPPED);
        // go's Switch:y action stops the running z and runs y, so only one child of the excl runs
        // at a time.
        step(app, "go").runActions(1);
        states(app, "x,y,z", STOPPED, RUNNING, STOPPED);
        app.root.stop();
        // A restart of the excl begins with y, the child last switched to, and leaves x stopped
        // even though x's begin is 0.
        app.root.scheduleStart(0);
        states(app, "x,y", STOPPED, RUNNING);
        app.root.stop();
    }

    @Test
    public void keysGoToHandlersThenTheFocusedViewThenBoundKeysThenTheMenu() throws Exception {
        // Key codes 49 and 50, the characters '1' and '2', both map to inc, which raises n from 0
        // to 1 when '1' is pressed.
        AppContext app = load("par|p||0|indefinite|1|KeyMap:49=inc,50=inc", "Var|n|0,0,40,16,0|type:1;value:0",
                "Text|t|0,20,60,30,0|TextValue:1\n2\n3\n4\n5;VScroll:true", "ref|t|p|0|indefinite|1|",
                "ref|n|p|0|indefinite|1|MenuItem:true", "ref|inc|p|indefinite|indefinite|1|SetVar:n;VarOp:11;VarValue:1");
        app.root.scheduleStart(0);
        Widget t = (Widget) view(app, "t");
        // Painting lays the text out so it can scroll; key '8' then moves it down.
        paint(app, 176, 60);
        keys(app, '8');
        paint(app, 176, 60); // the scroll bar takes key 2 now, before the key map
        // Key '2' is taken by the scroll bar, which returns the text to index 0, so the key map's
        // inc does not run and n stays 0.
        keys(app, '2');
        assertEquals(0, t.index);
        assertEquals("0", value(app, "n"));
        keys(app, '1');
        assertEquals("1", value(app, "n"));
        keys(app, DOWN, '1'); // the focused field takes the key: its TextBox opens
        try {
            assertEquals("1", value(app, "n"));
            Emulator.await(app, () -> Display.getDisplay(app.midlet).getCurrent() instanceof TextBox);
        } finally {
            Emulator.showSample();
        }
    }

    @Test
    public void focusMovesThroughTheMenuItemsAndOffAtBothEnds() {
        // Two menu items in order, a then b; nothing is focused until the first key.
        AppContext app = load("par|p||0|indefinite|1|", "Rectangle|a|0,0,10,10,0|", "Rectangle|b|0,20,10,10,0|",
                "ref|a|p|0|indefinite|1|MenuItem:true", "ref|b|p|0|indefinite|1|MenuItem:true");
        app.root.scheduleStart(0);
        Widget a = (Widget) view(app, "a"), b = (Widget) view(app, "b");
        keys(app, DOWN);
        assertSame(a, app.canvas.focusedWidget);
        keys(app, DOWN);
        assertSame(b, app.canvas.focusedWidget);
        assertTrue(b.highlighted && !a.highlighted);
        keys(app, DOWN); // past the last: none
        assertNull(app.canvas.focusedWidget);
        // A focusIndex of -1 marks that no item has focus.
        assertEquals(-1, app.canvas.focusIndex);
        keys(app, UP); // from none up: the last
        assertSame(b, app.canvas.focusedWidget);
        keys(app, UP, UP); // past the first: none
        assertNull(app.canvas.focusedWidget);
        // DOWN from no focus focuses a, whose step is then stopped.
        keys(app, DOWN);
        step(app, "a").stop(); // a focused item that ends takes its focus with it
        assertNull(app.canvas.focusedWidget);
        assertEquals(-1, app.canvas.focusIndex);
    }

    @Test
    public void flowMenuMovesLinearlyWithWrapOrByNeighbours() {
        String a = "Rectangle|a|0,0,10,10,0|", b = "Rectangle|b|20,0,10,10,0|", c = "Rectangle|c|40,0,10,10,0|";
        // The trailing field lists the keys that drive the FlowMenu. With LEFT, RIGHT and ENTER,
        // the first item is focused at start and moves are linear with wrap.
        AppContext app = load("par|f||0|indefinite|1||VK_LEFT;VK_RIGHT;VK_ENTER", a, b, c,
                "ref|a|f|0|indefinite|1|MenuItem:true", "ref|b|f|0|indefinite|1|MenuItem:true",
                "ref|c|f|0|indefinite|1|MenuItem:true");
        app.root.scheduleStart(0);
        assertSame(view(app, "a"), app.canvas.focusedWidget);
        keys(app, RIGHT);
        assertSame(view(app, "b"), app.canvas.focusedWidget);
        keys(app, LEFT, LEFT); // wraps to the last
        assertSame(view(app, "c"), app.canvas.focusedWidget);

        // With Right and Left set on the items, moves follow only those named neighbours.
        app = load("par|g||0|indefinite|1||VK_UP;VK_DOWN;VK_LEFT;VK_RIGHT;VK_ENTER", a, b,
                "ref|a|g|0|indefinite|1|MenuItem:true;Right:b", "ref|b|g|0|indefinite|1|MenuItem:true;Left:a");
        app.root.scheduleStart(0);
        keys(app, RIGHT);
        assertSame(view(app, "b"), app.canvas.focusedWidget);
        keys(app, RIGHT, DOWN); // no neighbour there: it stays
        assertSame(view(app, "b"), app.canvas.focusedWidget);
        keys(app, LEFT);
        assertSame(view(app, "a"), app.canvas.focusedWidget);

        // x is an excl marked as a menu item, holding a; b is a second item beside it.
        app = load("par|h||0|indefinite|1||VK_RIGHT", a, b, "excl|x|h|0|indefinite|1|MenuItem:true",
                "ref|a|x|0|indefinite|1|", "ref|b|h|0|indefinite|1|MenuItem:true");
        app.root.scheduleStart(0); // x, focused, has no container to show
        states(app, "h,a", RUNNING, RUNNING);
        keys(app, RIGHT); // its one key, with no separator
        assertSame(view(app, "b"), app.canvas.focusedWidget);
    }

    @Test
    public void pauseHoldsTheClockAndStartGoesOnWhereItWas() throws Exception {
        // a begins 1 s after p starts.
        AppContext app = load("par|p||0|indefinite|1|", "ref|a|p|1000|indefinite|1|");
        app.start(0);
        Thread.sleep(500);
        // Paused at 0.5 s, the test then sleeps 1 s more; had the clock kept moving, a would have
        // begun.
        app.pause();
        Thread.sleep(1000);
        states(app, "a", WAITING);
        long resumed = System.currentTimeMillis();
        app.start(0);
        await(app, "a", RUNNING);
        assertTrue("the 0.5 s it had left", System.currentTimeMillis() - resumed < 1000);
        app.destroy();
    }
}
