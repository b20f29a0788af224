/*
 * Builds presentations with play, where each view is a step under a running par, then paints the
 * canvas into an RGB array and checks where given colours land. Empty places are expected to be
 * white, 0xFFFFFF. Menu views read their cells from an XmlData loaded from data.xml. The audio and
 * video tests need beep.wav and clip.mpg among the resources; one serves the WAV over local HTTP,
 * and another writes an AU copy into target/test-classes first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.await;
import static unnamed.Emulator.keys;
import static unnamed.Emulator.load;
import static unnamed.Emulator.paint;
import static unnamed.Emulator.play;
import static unnamed.Emulator.step;
import static unnamed.Emulator.view;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.junit.BeforeClass;
import org.junit.Test;

/** The views (text, bitmap text, image, shapes, audio, video, dynamic menu): each loaded from its _V entry, shown by its step and painted by the canvas. */
public class ViewsTest {
    @BeforeClass
    public static void device() {
        // Starts the shared MIDlet once, so play and load have a MIDlet and display to attach
        // their canvases to.
        Emulator.start();
    }

    /** {leftmost, rightmost} column holding a pixel of the colour in rows y0 to y1, or {-1, -1}. */
    private static int[] columns(int[] rgb, int width, int color, int y0, int y1) {
        // Scans only rows y0 to y1 − 1, with each index i at column i % width; for width 61, i =
        // 2500 is row 40, column 60.
        int[] span = {-1, -1};
        for (int i = y0 * width; i < y1 * width; i++)
            if (rgb[i] == color) {
                int x = i % width;
                // -1 means no match yet, so the first match sets both ends; the right end needs no
                // such check because any x exceeds -1.
                if (span[0] == -1 || x < span[0]) span[0] = x;
                if (x > span[1]) span[1] = x;
            }
        return span;
    }

    @Test
    public void textWrapsToItsRegionInItsColourAndAlignment() {
        // t's text has a newline before ee, so ee must come out as a line of its own.
        AppContext app = play("Text|t|0,0,60,40,0|TextValue:aaaa bbbb cccc dddd\nee;LinePaint:0000FF",
                "Text|l|0,40,60,20,0|TextValue:ee;LinePaint:0000FF;Alignment:Left",
                "Text|c|0,60,60,20,0|TextValue:ee;LinePaint:0000FF;Alignment:Center",
                "Text|r|0,80,60,20,0|TextValue:ee;LinePaint:0000FF;Alignment:Right");
        TextView v = (TextView) view(app, "t");
        StringBuffer joined = new StringBuffer();
        // Every line but the last must fit 60 pixels and, joined with single spaces, give back the
        // first paragraph, so breaks fall only at spaces.
        for (int i = 0; i < v.lines.size() - 1; i++) {
            String line = (String) v.lines.elementAt(i);
            assertTrue(line, v.font.stringWidth(line) <= 60);
            joined.append(i > 0 ? " " : "").append(line);
        }
        assertTrue(v.lines.size() > 2);
        assertEquals("aaaa bbbb cccc dddd", joined.toString());
        assertEquals("ee", v.lines.lastElement());

        int[] rgb = paint(app, 61, 100);
        int[] left = columns(rgb, 61, 0x0000FF, 40, 60), centre = columns(rgb, 61, 0x0000FF, 60, 80),
                right = columns(rgb, 61, 0x0000FF, 80, 100);
        assertTrue(left[0] >= 0 && left[0] <= 2);
        // The midpoint of the blue columns must lie within 2 pixels of 30, the middle of the
        // 60-pixel region.
        assertTrue(Math.abs((centre[0] + centre[1]) / 2 - 30) <= 2);
        assertTrue(right[1] >= 56 && right[1] <= 60);

        // onHide and onShow are called directly so the painting in between can be checked, with
        // red expected in place of the blue text.
        v.onHide();
        assertEquals("Loading... while its data is away", -1, columns(paint(app, 61, 40), 61, 0x0000FF, 0, 40)[0]);
        assertTrue(columns(paint(app, 61, 40), 61, 0xFF0000, 0, 40)[0] != -1);
        v.onShow();
        assertTrue(columns(paint(app, 61, 40), 61, 0x0000FF, 0, 40)[0] != -1);
    }

    @Test
    public void textScrollsWithTheKeysBetweenItsEnds() {
        // Five single-character lines in a 30-pixel region, so only part of the text shows and the
        // rest must scroll.
        AppContext app = play("Text|t|0,0,60,30,0|TextValue:1\n2\n3\n4\n5;VScroll:true");
        TextView v = (TextView) view(app, "t");
        int h = v.lineHeight;
        // The first paint lays the text out; key 50 ('2') at the top then leaves the index at 0.
        paint(app, 61, 30);
        keys(app, 50);
        assertEquals(0, v.index);
        // Nine presses of 56 ('8'), each followed by a paint, are more than the text needs, so the
        // index must stop at the end.
        for (int i = 0; i < 9; i++) {
            keys(app, 56);
            paint(app, 61, 30);
        }
        // The index is in pixels, a multiple of line height h, within one line of 5h − 30, where
        // the last line's bottom meets the region's; h = 13 gives 35, so 39 passes.
        assertTrue("stops at the last line: " + v.index, v.index % h == 0 && Math.abs(v.index - (5 * h - 30)) < h);
        for (int i = 0; i < 9 && v.index > 0; i++) {
            keys(app, 50);
            paint(app, 61, 30);
        }
        keys(app, 50);
        assertEquals(0, v.index);
    }

    @Test
    public void imageShowsItsFileAndAMissingFileNothing() {
        // The logo is at 10,10 and the missing file at 60,10; (5,5) lies outside both and must
        // stay white.
        int[] rgb = paint(play("Image|i|10,10,40,30,0|FileName:/logo.png", "Image|m|60,10,40,30,0|FileName:/missing.png"), 100, 50);
        assertEquals(0xFFFFFF, rgb[5 * 100 + 5]);
        // Pixel (12,25) lies inside the logo's region.
        assertTrue(rgb[25 * 100 + 12] != 0xFFFFFF);
        // Every pixel from column 60 on must be white, because the missing image paints nothing.
        for (int i = 0; i < rgb.length; i++)
            assertTrue(i % 100 < 60 || rgb[i] == 0xFFFFFF);
    }

    @Test
    public void shapesOfEachKindWithLineAndFill() {
        int[] rgb = paint(play("Rectangle|a|0,0,40,20,0|LinePaint:FF0000;FillPaint:00FF00",
                "RoundRectangle|b|0,30,40,20,0|LinePaint:FF0000;FillPaint:00FF00",
                "Ellipse|c|0,60,40,20,0|LinePaint:FF0000;FillPaint:00FF00", "Ellipse|d|0,90,40,20,0|LinePaint:FF0000"), 41, 111);
        for (int i = 0; i < 3; i++) {
            // top is the first pixel of shape i's band, every 30 rows. Its corner is red only for
            // the rectangle; the rounded ones leave it white.
            int top = 30 * i * 41;
            assertEquals("corner " + i, i == 0 ? 0xFF0000 : 0xFFFFFF, rgb[top]);
            // (20,10) is the shape's centre, filled green, and (20,0) is its top edge, drawn red.
            assertEquals("fill " + i, 0x00FF00, rgb[top + 10 * 41 + 20]);
            assertEquals("line " + i, 0xFF0000, rgb[top + 20]);
        }
        // The fourth ellipse has no FillPaint, so its centre at (20,100) stays white.
        assertEquals("no fill", 0xFFFFFF, rgb[100 * 41 + 20]);
    }

    private static AppContext menu(String params, String rect) {
        // Builds a DynamicMenu over the first section's items in data.xml, with 30x12 cells 2
        // apart, green when unfocused and blue when focused; params add the layout and text.
        return play("XmlData|shop|FileName:resource:/data.xml", "DynamicMenu|m|" + rect + "|name:m;nodeSet:/shop/section[1]/item;"
                + "cellWidth:30;cellHeight:12;cellSpacing:2;cellFillPaint:00FF00;FcellFillPaint:0000FF;" + params);
    }

    @Test
    public void menuCellsTakeTheirPlacesInEachLayoutAndTheirTextsFromTheirNodes() throws Exception {
        // Vertical cells step 12 + 2 = 14 rows, so pixel (1, 14i + 1) is blue for the focused
        // first cell and green for the rest.
        AppContext app = menu("layoutType:Vertical;cellTextValue:{$@id}{$@price}", "0,0,40,50,0");
        int[] rgb = paint(app, 100, 50);
        for (int i = 0; i < 3; i++)
            assertEquals("cell " + i, i == 0 ? 0x0000FF : 0x00FF00, rgb[(14 * i + 1) * 100 + 1]);
        // Row 12 falls in the 2-pixel gap between the first two cells.
        assertEquals("spacing", 0xFFFFFF, rgb[12 * 100 + 1]);
        // Each cell's text is read by reflection from the ListCell's private text field.
        Field text = ListCell.class.getDeclaredField("text");
        text.setAccessible(true);
        String texts = "";
        for (Object cell : ((DynamicMenuView) view(app, "m")).cells)
            texts += text.get(cell) + ",";
        assertEquals("a3,b2,c4,", texts);

        // Horizontal cells step 30 + 2 = 32 columns, so pixel (32i + 1, 1) lands in cell i.
        rgb = paint(menu("layoutType:Horizontal", "0,0,100,14,0"), 100, 14);
        for (int i = 0; i < 3; i++)
            assertEquals("cell " + i, i == 0 ? 0x0000FF : 0x00FF00, rgb[100 + 32 * i + 1]);
        // A two-column table puts the second cell at (33,1) and the third on the next row at
        // (1,15); (33,15) stays white because there are only three cells.
        rgb = paint(menu("layoutType:Table;visibleCols:2", "0,0,100,50,0"), 100, 50);
        assertEquals(0x00FF00, rgb[100 + 33]);
        assertEquals(0x00FF00, rgb[15 * 100 + 1]);
        assertEquals(0xFFFFFF, rgb[15 * 100 + 33]);
        rgb = paint(menu("layoutType:Table", "0,0,100,50,0"), 100, 50);
        assertEquals("three a line when no size is given", 0x00FF00, rgb[100 + 65]);
    }

    @Test
    public void menuCellTextIsCentredWhereItStandsLeftOfTheIcon() throws Exception {
        DynamicMenuView v = (DynamicMenuView) view(menu("cellTextValue:{$@id};Alignment:Center-Top", "0,0,40,50,0"), "m");
        Field x = ListCell.class.getDeclaredField("textX");
        x.setAccessible(true);
        // With Center-Top, the text's x inside the cell is (30 − text width) / 2.
        assertEquals((30 - v.font.stringWidth("a")) / 2, x.get(v.cells.elementAt(0)));
    }

    @Test
    public void menuFocusMovesWithTheKeysAndScrollsAtBothEnds() {
        // A 28-pixel-high region shows two 14-pixel rows, so focusing the third cell must scroll.
        AppContext app = menu("layoutType:Vertical", "0,0,40,28,0");
        DynamicMenuView v = (DynamicMenuView) view(app, "m");
        // The key codes come from the canvas's mapping of the DOWN and UP game actions.
        int down = app.canvas.getKeyCode(Canvas.DOWN), up = app.canvas.getKeyCode(Canvas.UP);
        keys(app, down);
        assertEquals(1, v.focusedIndex);
        // The registry's index is one-based: focusedIndex 1 reads as "2".
        assertEquals("2", v.registry.getAttribute("index"));
        keys(app, down);
        assertEquals(2, v.focusedIndex);
        // (1,15) is the second visible row, where the last cell sits after scrolling.
        assertEquals("scrolled to the last cell", 0x0000FF, paint(app, 40, 28)[15 * 40 + 1]);
        keys(app, down);
        assertEquals("wraps to the first", 0, v.focusedIndex);
        assertEquals(0x0000FF, paint(app, 40, 28)[40 + 1]);
        keys(app, up);
        assertEquals(2, v.focusedIndex);
        assertEquals(0x0000FF, paint(app, 40, 28)[15 * 40 + 1]);
        ((XmlData) app.dataById.get("shop")).parse(new ByteArrayInputStream("<shop><section><item/></section></shop>".getBytes()));
        v.onShow(); // one cell now: the focus on it
        assertEquals(0, v.focusedIndex);
        // Once the menu's step is stopped, a key no longer moves its focus.
        step(app, "m").stop();
        keys(app, down);
        assertEquals("keys released", 0, v.focusedIndex);
    }

    @Test
    public void bitmapTextWrapsNarrowerBesideItsIcon() {
        AppContext app = play("BitmapText|b|0,0,50,60,0|FontFamily:Plain;ListImage:/icon.png;"
                + "TextValue:ab ab ab ab ab ab ab ab ab ab ab ab ab ab ab ab ab ab ab ab");
        WrappedText v = (WrappedText) view(app, "b");
        // Lines beside the 12-pixel icon get 50 − 12 − one space's width; lines starting below the
        // icon get the full 50.
        int beside = 50 - 12 - v.font.stringWidth(" "), last = v.lines.size() - 1;
        assertTrue(v.lines.size() > 3);
        for (int i = 0; i < last; i++) {
            int width = v.font.stringWidth((String) v.lines.elementAt(i));
            int room = i * v.font.fontHeight <= 12 ? beside : 50;
            // Each line must fit its room and be full: adding the next " ab" would overflow it.
            assertTrue("line " + i, width <= room && width + v.font.stringWidth(" ab") > room);
        }
        assertTrue(paint(app, 50, 60)[3 * 50 + 3] != 0xFFFFFF); // the icon
        // 130 words in a 10-pixel-wide region must give more than 127 lines, and the last line
        // must still have its glyphs.
        v = (WrappedText) view(play("BitmapText|w|0,0,10,60,0|FontFamily:Plain;TextValue:" + "ab ".repeat(130)), "w");
        assertTrue(v.lines.size() > 127 && v.lineGlyphs[v.lines.size() - 1] != null);
    }

    @Test
    public void audioLoopsPausesWithTheMidletAndPlaysFromAUrl() throws Exception {
        AppContext app = play("Audio|a|0,0,0,0,0|FileName:resource:/beep.wav",
                "Audio|u|0,0,0,0,0|FileName:" + Emulator.serve("/beep.wav", "audio/x-wav"));
        Player p = ((AudioView) view(app, "a")).player;
        long[] t = {0};
        // The lambda stores the new media time and is true once it drops below the previous one,
        // which means the clip has started again.
        await(app, () -> t[0] > (t[0] = p.getMediaTime())); // 0.5 s long: it starts again
        app.pause();
        t[0] = p.getMediaTime();
        Thread.sleep(500);
        // Media time is in microseconds, so the 30000 delta allows 30 ms of drift while paused.
        assertEquals(t[0], p.getMediaTime(), 30000);
        app.start(0);
        await(app, () -> p.getMediaTime() != t[0]);
        AudioView u = (AudioView) view(app, "u");
        // u's player may exist only once the HTTP fetch completes, so the wait first needs it
        // non-null.
        await(app, () -> u.player != null && u.player.getMediaTime() > 0);
        step(app, "a").stop();
        t[0] = p.getMediaTime();
        Thread.sleep(500);
        assertEquals("stopped at its end", t[0], p.getMediaTime());
        app.destroy();
        // Converts the WAV into an AU file on the test classpath so that resource:/beep.au
        // resolves.
        AudioSystem.write(AudioSystem.getAudioInputStream(new File("src/main/resources/beep.wav")), AudioFileFormat.Type.AU,
                new File("target/test-classes/beep.au"));
        AppContext other = play("Audio|au|0,0,0,0,0|FileName:resource:/beep.au"); // a three-letter extension
        AudioView au = (AudioView) view(other, "au");
        await(other, () -> au.player != null && au.player.getMediaTime() > 0);
        other.destroy();
    }

    @Test
    public void videoGetsAControlInItsRegionOnTheScreenHiddenAtItsEnd() throws Exception {
        AppContext app = load("par|p||0|indefinite|1|", "Video|v|10,20,40,30,0|FileName:resource:/clip.mpg",
                "ref|v|p|0|indefinite|1|");
        // The canvas offset 3,4 is added to the region's 10,20, so the control is told 13,24.
        app.canvas.offsetX = 3;
        app.canvas.offsetY = 4;
        app.root.scheduleStart(0);
        VideoScreen v = (VideoScreen) view(app, "v");
        assertEquals(Player.STARTED, v.player.getState());
        assertEquals("13 24 40 30 true ", told(v.videoControl));
        // Stopping the step hides the control and keeps its place and size.
        step(app, "v").stop();
        assertEquals("13 24 40 30 false ", told(v.videoControl));
    }

    /** The place, size and visibility the video control was given. */
    private static String told(Object control) throws Exception {
        // Joins the control's private fields in the order x, y, width, height, visible, each
        // followed by a space.
        String got = "";
        for (String name : new String[] {"x", "y", "width", "height", "visible"}) {
            Field f = control.getClass().getDeclaredField(name);
            f.setAccessible(true);
            got += f.get(control) + " ";
        }
        return got;
    }
}
