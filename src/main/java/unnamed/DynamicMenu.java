/*
 * A named parameter element that registers itself in the document's menuByName table. It collects
 * listener objects through handle, and setIndex stores the new index, calls onShow on each
 * collected item and repaints the canvas.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class DynamicMenu extends ParameterElement {
    public Vector items;

    public DynamicMenu(AppContext context) {
        super(context, "DynamicMenu");
    }

    public final void parseParameters(String paramStr) {
        super.parseParameters(paramStr);
        // The table is created lazily; a later menu with the same name replaces the earlier entry.
        if (document.menuByName == null)
            document.menuByName = new Hashtable(1);
        document.menuByName.put(getAttribute("name"), this);
    }

    public final void handle(Object item) {
        if (items == null)
            items = new Vector(2);
        // Duplicates are skipped so each item is refreshed only once per index change.
        if (!items.contains(item))
            items.addElement(item);
    }

    private void refreshItems() {
        if (items != null) {
            int count = items.size();
            for (int i = 0; i < count; i++) {
                ((ScreenListener) items.elementAt(i)).onShow();
            }
            document.canvas.repaint();
        }
    }

    public final void setIndex(int index) {
        setAttribute("index", "" + index);
        refreshItems();
    }
}
