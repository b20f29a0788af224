/*
 * Widget that reads its shape kind, colours and corner arcs from the attributes on setText(null)
 * and paints them into the region: fill first, then the outline over it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShapeView extends Widget {
    public static final int RECTANGLE = 0;
    public static final int ROUND_RECTANGLE = 1;
    public static final int ELLIPSE = 2;

    public int shape;
    public int linePaint;
    public int fillPaint;
    public int arcWidth;
    public int arcHeight;

    public ShapeView(ExecActor parent) {
        super(parent);
    }

    private int getArc(String key) {
        int value = registry.getIntAttribute(key);
        // An absent or non-numeric arc, or Integer.MAX_VALUE, falls back to 10.
        return value == -1 || value == Integer.MAX_VALUE ? 10 : value;
    }

    public final void setText(String attr) {
        if (attr == null) {
            // The element type decides the shape, case-insensitively; any type other than ellipse
            // or roundrectangle draws a rectangle.
            String type = registry.type.toLowerCase();
            if (type.equals("ellipse"))
                shape = ELLIPSE;
            else if (type.equals("roundrectangle"))
                shape = ROUND_RECTANGLE;
            else
                shape = RECTANGLE;
            // Each paint is an RRGGBB hex value; -1 (absent or unreadable) means that part is not
            // drawn.
            linePaint = registry.getHexAttribute("LinePaint");
            fillPaint = registry.getHexAttribute("FillPaint");
            arcWidth = getArc("ArcWidth");
            arcHeight = getArc("ArcHeight");
        }
        super.setText(attr);
    }

    public final void paintOverlay(Graphics g) {
        int[] b = owner.bounds.values;
        if (fillPaint != -1) {
            g.setColor(fillPaint);
            // An ellipse is a full 0 to 360 degree arc within the bounds.
            if (shape == ELLIPSE)
                g.fillArc(b[0], b[1], b[2], b[3], 0, 360);
            else if (shape == ROUND_RECTANGLE)
                g.fillRoundRect(b[0], b[1], b[2], b[3], arcWidth, arcHeight);
            else
                g.fillRect(b[0], b[1], b[2], b[3]);
        }
        if (linePaint != -1) {
            g.setColor(linePaint);
            if (shape == ELLIPSE)
                g.drawArc(b[0], b[1], b[2], b[3], 0, 360);
            else if (shape == ROUND_RECTANGLE)
                g.drawRoundRect(b[0], b[1], b[2], b[3], arcWidth, arcHeight);
            else
                g.drawRect(b[0], b[1], b[2], b[3]);
        }
    }
}
