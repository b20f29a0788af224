package unnamed;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import tellazo.mobile.application.Ctmanmobile;

/** Starts the real MIDlet once in MicroEmulator's Headless host, for the tests to share. */
public final class Emulator {
    private static Ctmanmobile midlet;

    public static synchronized Ctmanmobile start() {
        if (midlet == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    Ctmanmobile.class.getName()});
            midlet = (Ctmanmobile) MIDletBridge.getCurrentMIDlet();
            while (Display.getDisplay(midlet).getCurrent() == null)
                Thread.yield();
        }
        return midlet;
    }

    public static AppContext app() {
        return ((WidgetCanvas) Display.getDisplay(start()).getCurrent()).app;
    }
}
