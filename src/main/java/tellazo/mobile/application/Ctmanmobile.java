/*
 * A MIDlet that creates an AppContext and fills it from the binary resource "/Ctmanmobile.jmm"
 * before calling controller.init(this). The resource has a format byte, a header that goes to
 * setHeader, and a size field. After these comes a run of tagged sections, each turned into string
 * groups and passed to the controller's font, view, colour, style or text loader. The lifecycle
 * callbacks pass straight through to the controller. If an IOException stops loading, init is
 * never called.
 */
package tellazo.mobile.application;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import unnamed.AppContext;

public final class Ctmanmobile extends MIDlet
{
    /**
     * Markers compared against UTF strings read from the resource. _EFP ends a section's value
     * list, each *_I tag opens a new group, and the plain tags choose which loader receives a
     * section.
     */
    public String endTag = "_EFP";
    private String endDataTag = "_EOD";
    public String fontIndexTag = "_FNT_I";
    public String viewIndexTag = "_V_I";
    public String colorIndexTag = "_C_I";
    public String styleIndexTag = "_S_I";
    public String textIndexTag = "_T_I";
    public String fontTag = "_FNT";
    public String viewTag = "_V";
    public String colorTag = "_C";
    public String styleTag = "_S";
    public String textTag = "_T";
    /**
     * Assigned before anything that can throw, so the lifecycle callbacks always find it set.
     */
    private AppContext controller;
    /**
     * The first text section goes to initTexts and every later one to addTexts.
     */
    private boolean firstRun = true;
    

    public Ctmanmobile() {
        initialize();
    }

    public final void destroyApp(boolean unconditional) {
        controller.destroy();
        System.gc();
    }

    public final void pauseApp() {
        controller.pause();
    }

    public final void startApp() {
        controller.start(0);
    }

    public final byte[] getResource(int id) {
        return null;
    }

    public final int findResFromName(String resName) {
        return -1;
    }

    private void initialize() {
        controller = new AppContext();
        try {
            loadResources();
            controller.init(this);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadResources() throws IOException {
        InputStream in = getClass().getResourceAsStream("/Ctmanmobile.jmm");
        DataInputStream dis = new DataInputStream(in);
        int formatVersion = dis.readByte();
        readHeader(dis);
        int totalSize = dis.readInt();

        String dataType;
        // Each section is a UTF type tag, an int byte length and that many bytes. A stream that
        // runs out before the _EOD tag throws EOFException, which initialize catches.
        while (!(dataType = dis.readUTF()).equals(endDataTag)) {
            int dataSize = dis.readInt();
            // Reading the whole section into its own buffer keeps the outer stream on the next
            // section's tag, however much of the chunk loadSection consumes or fails on.
            byte[] chunk = new byte[dataSize];
            dis.readFully(chunk);
            ByteArrayInputStream bais = new ByteArrayInputStream(chunk);
            DataInputStream dis2 = new DataInputStream(bais);
            loadSection(dis2, dataType);
            dis2.close();
            bais.close();
        }
        in.close();
    }

    /**
     * The reads must follow the file's layout exactly: a version byte, width and height shorts, a
     * background colour byte, an int of flags, then the UTF app name.
     */
    private void readHeader(DataInputStream dis) throws IOException {
        int version = dis.readByte();
        short width = dis.readShort();
        short height = dis.readShort();
        byte bgColor = dis.readByte();
        int flags = dis.readInt();
        String appName = dis.readUTF();
        controller.setHeader(width, height, bgColor, flags, appName);
    }

    /**
     * Builds one String[] per group. For example, _C_I a b _C_I c _EFP becomes {{a,b},{c}}. The
     * section must open with an index tag; a value before it meets a null group, and the caught
     * exception drops the whole section.
     */
    private void loadSection(DataInputStream dis, String dataType) {
        try {
            String value = dis.readUTF();
            Vector groups = new Vector(10);
            Vector currentGroup = null;
            // Each index tag starts a new group; other values belong to the current group.
            for (; !value.equals(endTag); value = dis.readUTF()) {
                if (!(value.equals(colorIndexTag) || value.equals(styleIndexTag) || value.equals(textIndexTag) || value.equals(viewIndexTag) || value.equals(fontIndexTag))) {
                    currentGroup.addElement(value);
                } else {
                    if (currentGroup != null) {
                        groups.addElement(currentGroup);
                    }
                    currentGroup = new Vector(5);
                }
            }
            groups.addElement(currentGroup);

            int groupCount = groups.size();
            if (groupCount <= 0) return;

            String[][] data = new String[groupCount][];
            for (int i = 0; i < groupCount; i++) {
                Vector group = (Vector) groups.elementAt(i);
                String[] entries = new String[group.size()];
                group.copyInto(entries);
                data[i] = entries;
            }

            // Fonts go to the static AppContext.loadFonts, while the other types go to the
            // controller instance. An unknown tag prints a blank line and the section is ignored.
            if (dataType.equals(fontTag)) {
                AppContext.loadFonts(data);
            } else if (dataType.equals(viewTag)) {
                controller.loadViews(data);
            } else if (dataType.equals(colorTag)) {
                controller.loadColors(data);
            } else if (dataType.equals(styleTag)) {
                controller.loadStyles(data);
            } else if (dataType.equals(textTag)) {
                if (firstRun) {
                    controller.initTexts(data, null);
                    firstRun = false;
                } else {
                    controller.addTexts(data);
                }
            } else {
                System.out.println(" ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void notifyAppDestroyed() {
        notifyDestroyed();
    }
}
