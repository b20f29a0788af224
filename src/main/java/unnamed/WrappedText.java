/*
 * Shows a registry text attribute word-wrapped to the owner's width, with an optional icon at the
 * top. setText builds the wrapped lines and their glyph-index arrays only when no lines exist yet.
 * paintOverlay draws them aligned, offset by index and with a scrollbar when they overflow. onShow
 * throws the lines away to force a rebuild. Lines that sit beside the icon are narrowed by its
 * width until the text passes the icon's height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WrappedText extends Widget {
    public BitmapFont font;
    public Vector lines;
    public int[][] lineGlyphs;
    /**
     * Holds 1, 4 or 8, the same values as Graphics.HCENTER, LEFT and RIGHT.
     */
    public int alignment;
    private Image icon;
    /**
     * The width of one space in the current font, used both as the gap after the icon and between
     * words.
     */
    private int iconGap = 0;

    public WrappedText(ExecActor parent) {
        super(parent);
    }

    public final void reset() {
        super.reset();
        // Calls removeAllElements on lines, so reset needs setText to have built them.
        lines.removeAllElements();
        lineGlyphs = null;
        lines = null;
        font = null;
        icon = null;
    }

    /**
     * Matching ignores case, and unknown names fall back to left.
     */
    static int alignFromName(String name) {
        String lower = name.toLowerCase();
        if (lower.equals("right")) return 8;
        if (lower.equals("left")) return 4;
        if (lower.equals("center")) return 1;
        return 4;
    }

    public final void onShow() {
        if (lines != null) {
            lines.removeAllElements();
            lines = null;
            // Clearing lines first lets setText(null) rebuild from the current attributes.
            setText(null);
            updateClip();
        }
        disposed = false;
    }

    public final void setText(String text) {
        // A non-null text skips the rebuild and goes straight to super.setText.
        if (text == null && lines == null) {
            String fullText = resolveText();

            String iconPath = registry.getAttribute("ListImage").trim();
            if (iconPath != null && !iconPath.equals("")) {
                icon = loadImage(iconPath);
            }

            String fontName = registry.getAttribute("FontFamily");
            font = FontManager.getInstance().getFont(fontName);
            // Needs at least one font loaded in FontManager, because getFont returns null
            // otherwise.
            lineHeight = font.fontHeight;

            iconGap = font.stringWidth(" ");

            String remaining = fullText;
            Vector paragraphs = new Vector(3);

            int newlinePos;
            // Splitting on newlines turns "a\nb\n" into "a", "b" and ""; the empty paragraph
            // becomes a blank line.
            while ((newlinePos = remaining.indexOf("\n")) != -1) {
                paragraphs.addElement(remaining.substring(0, newlinePos));
                remaining = remaining.substring(newlinePos + 1);
            }
            paragraphs.addElement(remaining);

            int maxWidth = owner.bounds.values[2];
            int paraCount = paragraphs.size();
            lines = new Vector(3);

            int iconWidth = 0;
            int iconHeight = 0;
            int currentY = 0;

            if (icon != null) {
                iconWidth = icon.getWidth() + iconGap;
                iconHeight = icon.getHeight();
            }

            StringBuffer lineBuilder = new StringBuffer();

            for (int i = 0; i < paraCount; i++) {
                // The icon column is dropped once the text is below the icon or when the icon is
                // wider than the box. wrapLine and paintOverlay apply the same test.
                if (currentY > iconHeight || maxWidth - iconWidth < 0) {
                    iconWidth = 0;
                }

                String paragraph = (String) paragraphs.elementAt(i);
                // The returned y is carried into the next paragraph so the icon test follows the
                // whole text.
                currentY = wrapLine(lineBuilder, lines, paragraph, maxWidth, iconWidth, iconHeight, currentY);
                lineBuilder.delete(0, lineBuilder.length());
            }

            // Glyph indices are computed once here so painting does not convert strings on every
            // frame.
            lineGlyphs = new int[lines.size()][];
            for (int i = 0; i < lines.size(); i++) {
                lineGlyphs[i] = font.toCharIndices((String) lines.elementAt(i));
            }

            String alignStr = registry.getAttribute("Alignment");
            alignment = alignFromName(alignStr);

            paragraphs.removeAllElements();
        }
        super.setText(text);
    }

    /**
     * Spaces at the very start are skipped when looking for a break. In " a b" the result is 2, so
     * the first word is " a".
     */
    private static int indexOfSpace(String text) {
        int prevIndex = 0;
        int length = text.length();
        int spaceIndex = text.indexOf(" ");
        while (spaceIndex == prevIndex && prevIndex < length - 1) {
            prevIndex++;
            spaceIndex = text.indexOf(" ", prevIndex);
        }
        return spaceIndex;
    }

    private int wrapLine(StringBuffer buffer, Vector output, String input, int maxWidth, int iconOffset, int iconHeight, int startY) {
        Vector wordList = new Vector();

        String remainingInput = input;
        int spacePos;
        // A run of spaces leaves the extra spaces on the following word; "a  b" gives "a" and "
        // b".
        while ((spacePos = indexOfSpace(remainingInput)) != -1) {
            wordList.addElement(remainingInput.substring(0, spacePos));
            remainingInput = remainingInput.substring(spacePos + 1, remainingInput.length());
        }
        wordList.addElement(remainingInput);

        int lineWidth = 0;
        short wordCount = (short) wordList.size();

        for (short i = 0; i < wordCount; i++) {
            if (startY > iconHeight || maxWidth - iconOffset < 0) {
                iconOffset = 0;
            }

            String word = (String) wordList.elementAt(i);
            int wordWidth = font.stringWidth(word);

            // The first word on a line is always placed, even when it is wider than the space
            // available.
            if (lineWidth == 0) {
                buffer.append(word);
                lineWidth = wordWidth;
            } else if (lineWidth + iconGap + wordWidth <= maxWidth - iconOffset) {
                buffer.append(" ").append(word);
                lineWidth += iconGap + wordWidth;
            } else {
                output.addElement(buffer.toString());
                startY += lineHeight;
                buffer.delete(0, buffer.length());
                buffer.append(word);
                lineWidth = wordWidth;
            }
        }

        // The last line is always emitted, so each paragraph yields at least one line.
        output.addElement(buffer.toString());
        startY += lineHeight;
        return startY;
    }

    public final void paintOverlay(Graphics g) {
        int[] bounds = owner.bounds.values;
        if (!disposed) {
            int totalLines = lines.size();
            int lineY = bounds[1];

            int drawX;
            switch (alignment) {
                case 1:
                    // This x places only the icon, at the left edge, centre or right edge with a
                    // TOP|LEFT anchor. Each line recomputes its own x below.
                    drawX = bounds[0] + bounds[2] / 2;
                    break;
                case 4:
                    drawX = bounds[0];
                    break;
                case 8:
                    drawX = bounds[0] + bounds[2];
                    break;
                default:
                    drawX = bounds[0];
                    break;
            }

            int originX = drawX;
            int childY = bounds[1];
            int iconWidth = 0;
            int iconHeight = 0;

            if (icon != null) {
                iconWidth = icon.getWidth() + iconGap;
                iconHeight = icon.getHeight();
                // index acts as a pixel scroll offset; the icon is drawn shifted up by it until it
                // has scrolled fully out.
                if (index <= iconHeight) {
                    g.drawImage(icon, originX, lineY - index, Graphics.TOP | Graphics.LEFT);
                }
            }

            for (int i = 0; i < totalLines; i++) {
                int wordWidth = 0;
                if (lineY - bounds[1] > iconHeight) {
                    iconWidth = 0;
                } else if (bounds[2] - iconWidth < 0) {
                    iconWidth = 0;
                    while (lineY - bounds[1] < iconHeight) {
                        lineY += lineHeight;
                    }
                    childY = lineY;
                }

                if (lineY - bounds[1] >= index && childY - bounds[1] < bounds[3]) {
                    wordWidth = font.stringWidth((String) lines.elementAt(i));

                    switch (alignment) {
                        case 1:
                            drawX = bounds[0] + iconWidth + (bounds[2] - iconWidth - wordWidth) / 2;
                            break;
                        case 4:
                            drawX = bounds[0] + iconWidth;
                            break;
                        case 8:
                            drawX = bounds[0] + (bounds[2] - iconWidth) - wordWidth;
                            break;
                        default:
                            drawX = bounds[0] + iconWidth;
                            break;
                    }

                    font.drawGlyphs(g, lineGlyphs[i], drawX, childY);
                    childY += lineHeight;
                }

                lineY += lineHeight;
            }

            // The scrollbar appears only when the total text height exceeds the box height.
            if (scrollBar != null && lineY - bounds[1] > bounds[3]) {
                scrollBar.paintScrollbar(lineY, bounds[3], g, true);
            }
        } else {
            // A disposed widget shows the loading placeholder instead of its lines.
            Widget.drawLoadingText(g, bounds[0] + 2, bounds[1] + 2);
        }
    }

    private String resolveText() {
        // TextValue is trimmed before template expansion.
        String rawText = registry.getAttribute("TextValue").trim();
        return registry.expandTemplate(rawText, this, null);
    }
}
