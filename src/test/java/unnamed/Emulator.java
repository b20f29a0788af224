package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

import tellazo.mobile.application.Ctmanmobile;

/** Starts the real MIDlet once in MicroEmulator's Headless host, for the tests to share; and what the tests do with it. */
public final class Emulator {
    private static Ctmanmobile midlet;
    private static AppContext sample;

    public static synchronized Ctmanmobile start() {
        if (midlet == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    Ctmanmobile.class.getName()});
            midlet = (Ctmanmobile) MIDletBridge.getCurrentMIDlet();
            while (Display.getDisplay(midlet).getCurrent() == null)
                Thread.yield();
            sample = ((WidgetCanvas) Display.getDisplay(midlet).getCurrent()).app;
        }
        return midlet;
    }

    /** The sample presentation that the MIDlet plays. */
    public static AppContext app() {
        start();
        return sample;
    }

    /** Shows the sample's canvas again once a test has shown another, and waits until it is shown. */
    static void showSample() throws InterruptedException {
        Display display = Display.getDisplay(start());
        display.setCurrent(sample.canvas);
        await(sample, () -> display.getCurrent() == sample.canvas);
    }

    /** A presentation of its own, on a canvas of its own, from _V entries whose strings are split at '|'. */
    static AppContext load(String... entries) {
        AppContext app = new AppContext();
        app.midlet = start();
        app.canvas = new WidgetCanvas(app);
        String[][] data = new String[entries.length][];
        for (int i = 0; i < entries.length; i++)
            data[i] = entries[i].split("\\|", -1);
        app.loadViews(data);
        return app;
    }

    /** Loads the entries under a running par that has a step of each entry's ID. */
    static AppContext play(String... entries) {
        String[] all = new String[entries.length * 2 + 1];
        all[0] = "par|p||0|indefinite|1|";
        for (int i = 0; i < entries.length; i++) {
            all[i + 1] = entries[i];
            all[entries.length + i + 1] = "ref|" + entries[i].split("\\|")[1] + "|p|0|indefinite|1|";
        }
        AppContext app = load(all);
        app.start(0);
        return app;
    }

    static TimedStep step(AppContext app, String id) {
        return (TimedStep) app.steps.get(id);
    }

    static BaseWidget view(AppContext app, String id) {
        return app.findElement(id).currentElement;
    }

    static boolean shown(AppContext app, String id) {
        return view(app, id) != null && app.canvas.containsWidget(view(app, id));
    }

    static void keys(AppContext app, int... codes) {
        for (int code : codes)
            app.canvas.keyPressed(code);
    }

    /** Waits up to 10 s for the condition, tested under the presentation's lock, under which its clock moves. */
    static void await(AppContext app, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(5)) {
            synchronized (app) {
                if (condition.getAsBoolean())
                    return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** The canvas's pixels as it paints them, RGB. */
    static int[] paint(AppContext app, int width, int height) {
        Image image = Image.createImage(width, height);
        app.canvas.paint(image.getGraphics());
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, 0, 0, width, height);
        for (int i = 0; i < rgb.length; i++)
            rgb[i] &= 0xFFFFFF;
        return rgb;
    }

    static Vector commands(Displayable d) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        return (Vector) commands.invoke(d);
    }

    /** Chooses the command of that label, as the phone's soft key does. */
    static void command(Displayable d, String label) throws Exception {
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        for (Object c : commands(d))
            if (((Command) c).getLabel().equals(label)) {
                ((CommandListener) listener.invoke(d)).commandAction((Command) c, d);
                return;
            }
        fail("no command " + label);
    }

    /** Serves a resource of the MIDlet's on this machine, as its content type, for as long as the tests run; its url. */
    static String serve(final String resource, final String type) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = Emulator.class.getResourceAsStream(resource).readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + resource;
    }
}
