package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;

import tellazo.mobile.application.Ctmanmobile;

/** Timeline, keys, focus, actions and life cycle (jobs 1, 2, 12-15): the sample as the MIDlet plays it, then the rules on small trees. */
public class TimelineTest {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5; // MicroEmulator's key codes
    static final int NEW = 0, WAITING = 1, RUNNING = 2, STOPPED = 3;

    @BeforeClass
    public static void device() {
        Emulator.start();
    }

    static TimedStep step(AppContext app, String id) {
        return (TimedStep) app.steps.get(id);
    }

    static BaseWidget view(AppContext app, String id) {
        return app.findElement(id).currentElement;
    }

    static String value(AppContext app, String var) {
        return app.findElement(var).attributes.getAttribute("value");
    }

    static void keys(AppContext app, int... codes) {
        for (int code : codes)
            app.canvas.keyPressed(code);
    }

    static void sleep(int ms) throws InterruptedException {
        Thread.sleep(ms);
    }

    static void states(AppContext app, String ids, int... states) {
        String[] id = ids.split(",");
        for (int i = 0; i < id.length; i++)
            assertEquals(id[i], states[i], step(app, id[i]).state);
    }

    static void shown(AppContext app, String ids, boolean... shown) {
        String[] id = ids.split(",");
        for (int i = 0; i < id.length; i++)
            assertEquals(id[i], shown[i], view(app, id[i]) != null && app.canvas.containsWidget(view(app, id[i])));
    }

    /** A presentation of its own from _V entries whose strings are split at '|'. */
    static AppContext load(String... entries) {
        AppContext app = new AppContext();
        app.canvas = new WidgetCanvas(app);
        String[][] data = new String[entries.length][];
        for (int i = 0; i < entries.length; i++)
            data[i] = entries[i].split("\\|", -1);
        app.loadViews(data);
        return app;
    }

    /** Presses FIRE while standard output is captured; what was printed within a second. */
    static String printed(AppContext app, String expected) throws InterruptedException {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            keys(app, FIRE);
            for (int i = 0; i < 50 && buffer.toString().indexOf(expected) == -1; i++)
                sleep(20);
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    // ---- the jobs, through the sample

    @Test
    public void startLoadsEverySectionAndPlaysTheRoot() {
        AppContext app = Emulator.app();
        assertEquals(0xDDE6F0, app.backgroundColor); // the header's colour index 0
        assertTrue(app.canvas.background != null); // bg.png, named by the root
        assertEquals(0, app.canvas.offsetX);
        assertTrue(FontManager.getInstance().getFont("Plain") != null);
        assertEquals("bold", app.findElement("s1t").attributes.getAttribute("FontStyle")); // style "title"
        assertTrue(app.findElement("body").attributes.getAttribute("TextValue").startsWith("A TextView"));
        assertTrue(app.findElement("ftext").attributes.getAttribute("TextValue").startsWith("Bitmap font")); // 2nd _T
        assertSame(app.canvas, Display.getDisplay(Emulator.start()).getCurrent());
        assertEquals(RUNNING, app.root.state);
        assertTrue(app.canvas.containsWidget((Widget) view(app, "bar")));
    }

    @Test
    public void theReelShowsItsStepsOnTimeAndTheShapesTwice() throws Exception {
        AppContext app = Emulator.app();
        keys(app, '1'); // (re)starts scene 1 and its reel
        sleep(300);
        shown(app, "logo1,rect", true, false);
        sleep(1900); // 2.2 s: the shapes, 0.2 s into their first round
        shown(app, "logo1,rect,round", false, true, false);
        sleep(1500); // 3.7 s: 0.2 s into their second round
        shown(app, "rect,round,btext", true, false, false);
        states(app, "r2,round", RUNNING, WAITING);
    }

    @Test
    public void boundKeysSwitchScenesAndTheSoftKeysGiveExitWhileNoneIsBound() throws Exception {
        AppContext app = Emulator.app();
        keys(app, '2');
        states(app, "s1,s2", STOPPED, RUNNING);
        assertTrue(app.canvas.containsWidget((Widget) view(app, "body")));
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector shown = (Vector) commands.invoke(app.canvas);
        assertEquals("Exit", ((Command) shown.elementAt(0)).getLabel());
        app.canvas.registerMenu("-7", step(app, "s1"));
        assertEquals(0, ((Vector) commands.invoke(app.canvas)).size());
        keys(app, -7);
        states(app, "s1,s2", RUNNING, STOPPED);
        app.canvas.unregisterMenu("-7");
        assertEquals(shown, commands.invoke(app.canvas));
    }

    @Test
    public void menuItemsTakeFocusAndFireAndTheFlowMenuMovesByNeighbours() {
        AppContext app = Emulator.app();
        keys(app, '3', DOWN);
        assertSame(view(app, "count"), app.canvas.focusedWidget);
        keys(app, DOWN);
        assertSame(view(app, "add"), app.canvas.focusedWidget);
        assertTrue(((Widget) view(app, "add")).highlighted);
        int before = Integer.parseInt(value(app, "count"));
        keys(app, FIRE);
        assertEquals(before + 1, Integer.parseInt(value(app, "count")));

        keys(app, '4'); // the FlowMenu focuses its first item
        assertSame(view(app, "bimg"), app.canvas.focusedWidget);
        keys(app, RIGHT, FIRE);
        assertSame(view(app, "bfont"), app.canvas.focusedWidget);
        states(app, "pimg,pfont", STOPPED, RUNNING);
    }

    @Test
    public void menuActionsSetTheVariableSendAnSmsAndSwitchTheScene() throws Exception {
        AppContext app = Emulator.app();
        keys(app, '3', DOWN, DOWN, DOWN); // "Double it"
        app.findElement("count").attributes.setAttribute("value", "5");
        keys(app, FIRE);
        assertEquals("10", value(app, "count"));
        assertEquals("SMS text: count is 10", ((TextView) view(app, "echo")).lines.elementAt(0));
        keys(app, DOWN);
        assertTrue(printed(app, "count is 10").indexOf("SMS to sms://+5550100: count is 10") != -1);
        keys(app, DOWN, FIRE);
        states(app, "s3,s5", STOPPED, RUNNING);
    }

    @Test
    public void pauseShowsTheOverlayHoldsTheViewsAndIgnoresKeysUntilStart() {
        AppContext app = Emulator.app();
        Ctmanmobile midlet = Emulator.start();
        keys(app, '1');
        midlet.pauseApp();
        try {
            assertTrue(app.overlayActive);
            assertEquals(4, view(app, "logo1").state);
            keys(app, '2');
            assertEquals(RUNNING, step(app, "s1").state);
        } finally {
            midlet.startApp();
        }
        assertFalse(app.overlayActive);
        assertEquals(RUNNING, view(app, "logo1").state);
    }

    // ---- the rules

    @Test
    public void anEmptyOrUnknownEntryIsSkippedAndTheColoursMayFollowTheHeader() {
        AppContext app = new AppContext();
        app.setHeader(176, 176, 1, 0, "x");
        app.loadColors(new String[][] {{"112233"}, {"445566"}});
        assertEquals(0x445566, app.backgroundColor);
        app.loadViews(new String[][] {{}, {"Blob", "b"}, {"ref", "a", "", "0", "100", "1", ""}, {"ref", "c", "a"}});
        assertSame(step(app, "a"), app.root);
        assertEquals(1, app.steps.size());
    }

    @Test
    public void parBeginsChildrenAtTheirOffsetsAndEndsThemAfterTheirPeriods() throws Exception {
        String[] tree = {"par|p||0|800|1|", "ref|a|p|0|400|1|", "ref|b|p|200|indefinite|1|"};
        AppContext app = load(tree);
        app.root.scheduleStart(0);
        sleep(100);
        states(app, "a,b", RUNNING, WAITING);
        sleep(200);
        states(app, "a,b", RUNNING, RUNNING);
        sleep(200);
        states(app, "p,a,b", RUNNING, STOPPED, RUNNING);
        sleep(400);
        states(app, "p,a,b", STOPPED, STOPPED, STOPPED);

        app = load(tree);
        app.root.scheduleStart(500); // begun part-way: a is over already
        states(app, "a,b", NEW, RUNNING);
    }

    @Test
    public void seqStartsTheNextChildAfterTheLastRoundAndRepeatsAsAWhole() throws Exception {
        AppContext app = load("seq|s||0|600|2|", "ref|a|s|0|200|2|", "ref|b|s|0|200|1|");
        app.root.scheduleStart(0);
        sleep(100);
        states(app, "a,b", RUNNING, NEW);
        sleep(200); // a's second round
        states(app, "a,b", RUNNING, NEW);
        sleep(200);
        states(app, "a,b", STOPPED, RUNNING);
        sleep(200); // the seq's second round
        states(app, "s,a,b", RUNNING, RUNNING, STOPPED);
        sleep(600);
        states(app, "s,a,b", STOPPED, STOPPED, STOPPED);
    }

    @Test
    public void exclShowsOneChildAndKeepsTheSwitchedOneForItsRestart() {
        AppContext app = load("excl|e||0|indefinite|1|", "ref|x|e|0|indefinite|1|",
                "ref|y|e|indefinite|indefinite|1|", "ref|go|e|indefinite|indefinite|1|Switch:y");
        app.root.scheduleStart(0);
        states(app, "x,y", RUNNING, NEW);
        step(app, "go").runActions(1);
        states(app, "x,y", STOPPED, RUNNING);
        app.root.stop();
        app.root.scheduleStart(0);
        states(app, "x,y", STOPPED, RUNNING);
        assertTrue(app.exclusiveItems.contains(step(app, "y")));
    }

    @Test
    public void keysGoToHandlersThenTheFocusedViewThenBoundKeysThenTheMenu() {
        AppContext app = load("par|p||0|indefinite|1|KeyMap:49=inc", "Var|n|0,0,1,1,0|type:1;value:0",
                "Rectangle|r|0,0,10,10,0|", "ref|r|p|0|indefinite|1|MenuItem:true;SetVar:n;VarOp:11;VarValue:10",
                "ref|inc|p|indefinite|indefinite|1|SetVar:n;VarOp:11;VarValue:1");
        app.root.scheduleStart(0);
        final int[] got = {0, 0};
        app.canvas.registerHandler("49", new IntCallback() {
            public void onIndex(int key) {
                got[0] = key;
            }
        });
        keys(app, '1');
        assertEquals(49, got[0]);
        app.canvas.unregisterHandler("49");
        ExecActor actor = app.findElement("r");
        app.canvas.focusedWidget = new Widget(actor) {
            public boolean handleKey(int action) {
                return true;
            }

            public void activate() {
                got[1]++;
            }
        };
        keys(app, '1');
        assertEquals(1, got[1]);
        app.canvas.focusedWidget = null;
        keys(app, '1');
        assertEquals("1", value(app, "n"));
        keys(app, DOWN, FIRE);
        assertEquals("11", value(app, "n"));
    }

    @Test
    public void focusMovesThroughTheMenuItemsAndOffAtBothEnds() {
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
        assertEquals(-1, app.canvas.focusIndex);
        keys(app, UP); // from none up: the last
        assertSame(b, app.canvas.focusedWidget);
        keys(app, UP, UP); // past the first: none
        assertNull(app.canvas.focusedWidget);
        keys(app, DOWN);
        step(app, "a").stop(); // a focused item that ends takes its focus with it
        assertNull(app.canvas.focusedWidget);
        assertEquals(-1, app.canvas.focusIndex);
    }

    @Test
    public void flowMenuMovesLinearlyWithWrapOrByNeighbours() {
        String a = "Rectangle|a|0,0,10,10,0|", b = "Rectangle|b|20,0,10,10,0|", c = "Rectangle|c|40,0,10,10,0|";
        AppContext app = load("par|f||0|indefinite|1||VK_LEFT;VK_RIGHT;VK_ENTER", a, b, c,
                "Var|n|0,0,1,1,0|type:1;value:0", "ref|a|f|0|indefinite|1|MenuItem:true",
                "ref|b|f|0|indefinite|1|MenuItem:true", "ref|c|f|0|indefinite|1|MenuItem:true;SetVar:n;VarOp:12;VarValue:3");
        app.root.scheduleStart(0);
        assertSame(view(app, "a"), app.canvas.focusedWidget);
        keys(app, RIGHT);
        assertSame(view(app, "b"), app.canvas.focusedWidget);
        keys(app, LEFT, LEFT); // wraps to the last
        assertSame(view(app, "c"), app.canvas.focusedWidget);
        keys(app, FIRE);
        assertEquals("3", value(app, "n"));
        assertTrue(app.runningItems.contains(app.root));
        app.root.stop();
        assertFalse(app.runningItems.contains(app.root));

        app = load("par|g||0|indefinite|1||VK_UP;VK_DOWN;VK_LEFT;VK_RIGHT;VK_ENTER", a, b,
                "ref|a|g|0|indefinite|1|MenuItem:true;Right:b", "ref|b|g|0|indefinite|1|MenuItem:true;Left:a");
        app.root.scheduleStart(0);
        keys(app, RIGHT);
        assertSame(view(app, "b"), app.canvas.focusedWidget);
        keys(app, RIGHT, DOWN); // no neighbour there: it stays
        assertSame(view(app, "b"), app.canvas.focusedWidget);
        keys(app, LEFT);
        assertSame(view(app, "a"), app.canvas.focusedWidget);
    }

    @Test
    public void smsGoesOutOnItsOwnThreadAndExitDestroysBeforeItEnds() throws Exception {
        AppContext app = load("par|p||0|indefinite|1|", "Var|n|0,0,1,1,0|type:1;value:7",
                "ref|sms|p|0|indefinite|1|MenuItem:true;SmsTo:sms://+123;SmsText:n={$n}",
                "ref|bye|p|indefinite|indefinite|1|Exit:true");
        app.root.scheduleStart(0);
        keys(app, DOWN);
        assertTrue(printed(app, "n=7").indexOf("SMS to sms://+123: n=7") != -1);

        final TimedStep root = app.root;
        final Vector calls = new Vector();
        MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        MIDletContext context = MIDletBridge.getMIDletContext();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        calls.addElement(m.getName() + (root.state == STOPPED ? " after destroy" : ""));
                        return null;
                    }
                }));
        MIDletBridge.setThreadMIDletContext(new MIDletContext()); // the MIDlet shared by the tests stays
        app.midlet = Emulator.start();
        try {
            step(app, "bye").runActions(4);
        } finally {
            MIDletBridge.setMicroEmulator(emulator);
            MIDletBridge.setThreadMIDletContext(context);
            Field destroyed = MIDlet.class.getDeclaredField("destroyed");
            destroyed.setAccessible(true);
            destroyed.setBoolean(app.midlet, false);
        }
        assertEquals(STOPPED, root.state);
        assertNull(app.timer);
        assertEquals("notifyDestroyed after destroy", calls.elementAt(0));
    }

    @Test
    public void pauseHoldsTheClockAndStartGoesOnWhereItWas() throws Exception {
        AppContext app = load("par|p||0|indefinite|1|", "ref|a|p|0|400|1|", "ref|b|p|200|indefinite|1|");
        app.start(0);
        sleep(100);
        app.pause();
        sleep(500);
        states(app, "a,b", RUNNING, WAITING);
        app.start(0);
        sleep(200); // 300 ms of the clock
        states(app, "a,b", RUNNING, RUNNING);
        sleep(200);
        states(app, "a,b", STOPPED, RUNNING);
    }
}
