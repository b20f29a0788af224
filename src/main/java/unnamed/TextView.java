/*
 * Widget that lays out its TextValue, after template expansion, into lines wrapped to the region's
 * width. It draws them with the font, colour and alignment read from its attributes. setText(null)
 * rebuilds the layout, and paintOverlay draws the lines offset by the scroll position, adding a
 * scroll bar when they are taller than the region.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextView extends Widget {
    public Font font;
    public Vector lines;
    public int color;
    public int alignment;

    public TextView(ExecActor parent) {
        super(parent);
    }

    public static int parseFontFace(String name) {
        String lower = name.toLowerCase();
        if (lower.equals("monospace")) return Font.FACE_MONOSPACE;
        if (lower.equals("proportional")) return Font.FACE_PROPORTIONAL;
        return Font.FACE_SYSTEM;
    }

    public static int parseFontStyle(String name) {
        String lower = name.toLowerCase();
        int style = Font.STYLE_PLAIN;
        // Style words combine: "Bold Italic" gives STYLE_BOLD | STYLE_ITALIC, and no match gives
        // plain.
        if (lower.indexOf("bold") != -1) style |= Font.STYLE_BOLD;
        if (lower.indexOf("italic") != -1) style |= Font.STYLE_ITALIC;
        if (lower.indexOf("underline") != -1) style |= Font.STYLE_UNDERLINED;
        return style;
    }

    public static int parseFontSize(String name) {
        String lower = name.toLowerCase();
        if (lower.equals("small")) return Font.SIZE_SMALL;
        if (lower.equals("large")) return Font.SIZE_LARGE;
        return Font.SIZE_MEDIUM;
    }

    public String getText() {
        String text = registry.getAttribute("TextValue").trim();
        // Expands every template kind (variables, menu indexes, XPaths) in the trimmed TextValue.
        return registry.expandTemplate(text, this, null);
    }

    public void reset() {
        super.reset();
        lines = null;
        font = null;
    }

    public void onShow() {
        // The layout is rebuilt only if one existed, so a view cleared by reset stays empty until
        // setText runs.
        if (lines != null) {
            setText(null);
            updateClip();
        }
        disposed = false;
    }

    public void setText(String attr) {
        if (attr == null) {
            font = Font.getFont(parseFontFace(registry.getAttribute("FontFamily")),
                    parseFontStyle(registry.getAttribute("FontStyle")),
                    parseFontSize(registry.getAttribute("FontSize")));
            color = registry.getHexAttribute("LinePaint");
            // An absent or unreadable LinePaint draws black.
            if (color == -1)
                color = 0;
            alignment = WrappedText.alignFromName(registry.getAttribute("Alignment"));
            lineHeight = font.getHeight();
            Vector wrapped = new Vector(4);
            String text = getText();
            int start = 0;
            int newline;
            // Each line break starts a new paragraph; an empty paragraph still yields one empty
            // line, so blank lines are kept.
            while ((newline = text.indexOf('\n', start)) != -1) {
                wrapParagraph(text.substring(start, newline), wrapped);
                start = newline + 1;
            }
            wrapParagraph(text.substring(start), wrapped);
            lines = wrapped;
        }
        super.setText(attr);
    }

    // greedy word wrap to the region's width; a word wider than the region keeps a line of its own
    private void wrapParagraph(String paragraph, Vector out) {
        int width = owner.bounds.values[2];
        StringBuffer line = new StringBuffer();
        int length = paragraph.length();
        int pos = 0;
        while (pos < length) {
            int space = paragraph.indexOf(' ', pos);
            if (space == -1)
                space = length;
            String word = paragraph.substring(pos, space);
            if (line.length() > 0) {
                // Words are split at single spaces: with room for "aa bb" but not "aa bb cc", the
                // text "aa bb cc" gives the lines "aa bb" and "cc".
                if (font.stringWidth(line.toString() + " " + word) > width) {
                    out.addElement(line.toString());
                    line.setLength(0);
                } else
                    line.append(' ');
            }
            line.append(word);
            pos = space + 1;
        }
        out.addElement(line.toString());
    }

    public void paintOverlay(Graphics g) {
        int[] b = owner.bounds.values;
        if (disposed) {
            Widget.drawLoadingText(g, b[0] + 2, b[1] + 2);
            return;
        }
        int x = b[0];
        // The alignment anchor moves x: centre adds half the width, right the full width.
        if (alignment == Graphics.HCENTER)
            x += b[2] / 2;
        else if (alignment == Graphics.RIGHT)
            x += b[2];
        g.setFont(font);
        g.setColor(color);
        int count = lines.size();
        for (int i = 0; i < count; i++) {
            // index is the scroll offset in pixels: with lineHeight 16 and index 32 the third line
            // sits at the top. A line is drawn only if its top lies inside the region.
            int y = b[1] + i * lineHeight - index;
            if (y >= b[1] && y < b[1] + b[3])
                g.drawString((String) lines.elementAt(i), x, y, Graphics.TOP | alignment);
        }
        int height = count * lineHeight;
        // The bar appears only when the full text is taller than the region.
        if (scrollBar != null && height > b[3])
            scrollBar.paintScrollbar(b[1] + height, b[3], g, true);
    }
}
