package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/** The views (jobs 3-8, 11): each built by ExecActor from its attributes and painted as WidgetCanvas does. */
public class ViewsTest {
    private AppContext app;

    @Before
    public void setUp() {
        Emulator.start();
        app = new AppContext();
        app.canvas = new WidgetCanvas(app); // a canvas of its own: the keys reach only this test's views
    }

    private BaseWidget view(String type, String params, String rect) {
        ExecActor actor = new ExecActor(app);
        actor.attributes = type.equals("DynamicMenu") ? new DynamicMenu(app) : new ParameterElement(app, type);
        actor.attributes.parseParameters(params);
        actor.bounds = new RectSpec(rect);
        BaseWidget view = actor.getElement();
        view.setText(null);
        if (view instanceof Widget)
            ((Widget) view).screen = app.canvas;
        return view;
    }

    private static int[] paint(Widget w, int width, int height) {
        Image image = Image.createImage(width, height);
        w.paintWithClip(image.getGraphics());
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, 0, 0, width, height);
        for (int i = 0; i < rgb.length; i++)
            rgb[i] &= 0xFFFFFF;
        return rgb;
    }

    /** {leftmost, rightmost} column holding a pixel of the colour, or {-1, -1}. */
    private static int[] columns(int[] rgb, int width, int color) {
        int[] span = {-1, -1};
        for (int i = 0; i < rgb.length; i++)
            if (rgb[i] == color) {
                int x = i % width;
                if (span[0] == -1 || x < span[0]) span[0] = x;
                if (x > span[1]) span[1] = x;
            }
        return span;
    }

    @Test
    public void textWrapsToItsRegionInItsColourAndAlignment() {
        TextView v = (TextView) view("Text", "TextValue:aaaa bbbb cccc dddd\nee;LinePaint:0000FF", "0,0,60,40,0");
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < v.lines.size() - 1; i++) {
            String line = (String) v.lines.elementAt(i);
            assertTrue(line, v.font.stringWidth(line) <= 60);
            joined.append(i > 0 ? " " : "").append(line);
        }
        assertTrue(v.lines.size() > 2);
        assertEquals("aaaa bbbb cccc dddd", joined.toString());
        assertEquals("ee", v.lines.lastElement());

        String[] names = {"Left", "Center", "Right"};
        for (int i = 0; i < 3; i++) {
            int[] span = columns(paint((Widget) view("Text", "TextValue:ee;LinePaint:0000FF;Alignment:" + names[i],
                    "0,0,60,20,0"), 60, 20), 60, 0x0000FF);
            int middle = (span[0] + span[1]) / 2;
            assertTrue(names[i] + " " + middle, i == 0 ? span[0] <= 2 : i == 1 ? Math.abs(middle - 30) <= 2 : span[1] >= 56);
        }

        v.onHide();
        assertEquals("Loading... while its data is away", -1, columns(paint(v, 60, 40), 60, 0x0000FF)[0]);
        assertTrue(columns(paint(v, 60, 40), 60, 0xFF0000)[0] != -1);
        v.onShow();
        assertTrue(columns(paint(v, 60, 40), 60, 0x0000FF)[0] != -1);
    }

    @Test
    public void textScrollsWithTheKeysBetweenItsEnds() {
        TextView v = (TextView) view("Text", "TextValue:1\n2\n3\n4\n5;VScroll:true", "0,0,60,30,0");
        int h = v.originY;
        paint(v, 61, 30);
        app.canvas.keyPressed(50);
        assertEquals(0, v.index);
        for (int i = 0; i < 9; i++) {
            app.canvas.keyPressed(56);
            paint(v, 61, 30);
        }
        assertTrue("stops at the last line: " + v.index, v.index % h == 0 && Math.abs(v.index - (5 * h - 30)) < h);
        for (int i = 0; i < 9 && v.index > 0; i++) {
            app.canvas.keyPressed(50);
            paint(v, 61, 30);
        }
        app.canvas.keyPressed(50);
        assertEquals(0, v.index);
    }

    @Test
    public void imageShowsItsFileLoadedOnce() {
        ImageView v = (ImageView) view("Image", "FileName:resource:/logo.png", "10,10,40,30,0");
        assertSame(v.image, ImageCache.loadImage("/logo.png"));
        assertNull(ImageCache.loadImage("/missing.png"));
        int[] rgb = paint(v, 60, 50);
        assertEquals(0xFFFFFF, rgb[5 * 60 + 5]);
        assertTrue(rgb[25 * 60 + 12] != 0xFFFFFF);
    }

    @Test
    public void shapesOfEachKindWithLineAndFill() {
        String[] types = {"Rectangle", "RoundRectangle", "Ellipse"};
        for (int i = 0; i < 3; i++) {
            int[] rgb = paint((Widget) view(types[i], "LinePaint:FF0000;FillPaint:00FF00", "0,0,40,20,0"), 41, 21);
            assertEquals(types[i], i == 0 ? 0xFF0000 : 0xFFFFFF, rgb[0]);
            assertEquals(types[i], 0x00FF00, rgb[10 * 41 + 20]);
            assertEquals(types[i], 0xFF0000, rgb[20]);
        }
        int[] rgb = paint((Widget) view("Ellipse", "LinePaint:FF0000", "0,0,40,20,0"), 41, 21);
        assertEquals("no fill", 0xFFFFFF, rgb[10 * 41 + 20]);
    }

    private DynamicMenuView menu(String params, String rect) {
        new XmlData(app, "shop").setAttribute("FileName", "resource:/data.xml");
        return (DynamicMenuView) view("DynamicMenu", "name:m;nodeSet:/shop/section[1]/item;"
                + "cellWidth:30;cellHeight:12;cellSpacing:2;cellFillPaint:00FF00;FcellFillPaint:0000FF;" + params, rect);
    }

    @Test
    public void menuCellsTakeTheirPlacesInEachLayout() {
        int[] rgb = paint(menu("layoutType:Vertical", "0,0,40,50,0"), 100, 50);
        for (int i = 0; i < 3; i++)
            assertEquals("cell " + i, i == 0 ? 0x0000FF : 0x00FF00, rgb[(14 * i + 1) * 100 + 1]);
        assertEquals("spacing", 0xFFFFFF, rgb[12 * 100 + 1]);
        rgb = paint(menu("layoutType:Horizontal", "0,0,100,14,0"), 100, 14);
        for (int i = 0; i < 3; i++)
            assertEquals("cell " + i, i == 0 ? 0x0000FF : 0x00FF00, rgb[100 + 32 * i + 1]);
        rgb = paint(menu("layoutType:Table;visibleCols:2", "0,0,100,50,0"), 100, 50);
        assertEquals(0x00FF00, rgb[100 + 33]);
        assertEquals(0x00FF00, rgb[15 * 100 + 1]);
        assertEquals(0xFFFFFF, rgb[15 * 100 + 33]);
    }

    @Test
    public void menuFocusMovesWithTheKeysAndScrollsAtBothEnds() {
        DynamicMenuView v = menu("layoutType:Vertical", "0,0,40,28,0");
        DynamicMenu m = (DynamicMenu) v.registry;
        int down = app.canvas.getKeyCode(Canvas.DOWN), up = app.canvas.getKeyCode(Canvas.UP);
        v.onTimer(0, 0);
        app.canvas.keyPressed(down);
        assertEquals(1, v.focusedIndex);
        assertEquals("2", m.getAttribute("index"));
        app.canvas.keyPressed(down);
        assertEquals(2, v.focusedIndex);
        assertEquals("scrolled to the last cell", 0x0000FF, paint(v, 40, 28)[15 * 40 + 1]);
        app.canvas.keyPressed(down);
        assertEquals("wraps to the first", 0, v.focusedIndex);
        assertEquals(0x0000FF, paint(v, 40, 28)[40 + 1]);
        app.canvas.keyPressed(up);
        assertEquals(2, v.focusedIndex);
        assertEquals(0x0000FF, paint(v, 40, 28)[15 * 40 + 1]);
        v.markDone();
        app.canvas.keyPressed(down);
        assertEquals("keys released", 2, v.focusedIndex);
    }

    @Test
    public void bitmapTextWrapsNarrowerBesideItsIcon() {
        if (FontManager.getInstance().getFont("Plain") == null)
            FontManager.getInstance().loadFonts(new String[][] {{"Plain"}});
        WrappedText v = (WrappedText) view("BitmapText",
                "FontFamily:Plain;ListImage:/icon.png;TextValue:ab ab ab ab ab ab ab ab ab ab ab ab ab ab ab ab", "0,0,50,60,0");
        int beside = 50 - 12 - v.font.stringWidth(" ");
        for (int i = 0; i < v.lines.size() - 1; i++) {
            int next = v.font.stringWidth(" ab");
            int width = v.font.stringWidth((String) v.lines.elementAt(i));
            int room = i * v.font.fontHeight <= 12 ? beside : 50;
            assertTrue("line " + i, width <= room && width + next > room);
        }
        assertTrue(paint(v, 50, 60)[3 * 50 + 3] != 0xFFFFFF);
    }

    @Test
    public void audioLoopsAtItsEndAndPausesWithTheMidlet() throws Exception {
        AudioView v = (AudioView) view("Audio", "FileName:resource:/beep.wav", "0,0,0,0,0");
        v.markReady();
        v.onTimer(0, 0);
        Thread.sleep(700);
        long t = v.player.getMediaTime();
        assertTrue("looped " + t, t < 500000);
        v.markPaused();
        Thread.sleep(200);
        assertEquals(t, v.player.getMediaTime(), 30000);
        v.markActive();
        Thread.sleep(200);
        assertTrue(v.player.getMediaTime() > t + 100000 || v.player.getMediaTime() < t);
        v.markDone();
        long end = v.player.getMediaTime();
        Thread.sleep(100);
        assertEquals("stopped at its end", end, v.player.getMediaTime());
    }

    @Test
    public void videoGetsAControlInItsRegion() {
        VideoScreen v = (VideoScreen) view("Video", "FileName:resource:/clip.mpg", "0,0,40,30,0");
        v.markReady();
        assertNotNull(v.videoControl);
        assertEquals(Player.STARTED, v.player.getState());
    }
}
