/*
 * A Vector of ItemBase entries keyed by their type field. addOrReplace keeps one entry per type in
 * its existing slot, moveToEnd reorders entries, and lookups work by type name or by position.
 */
package unnamed;

import java.util.Vector;

public final class NamedList extends Vector {

    public NamedList() {
        super(4);
    }

    public final ItemBase addOrReplace(ItemBase item) {
        // Replacing keeps the old slot, so [A(x), B(y)] plus C(x) gives [C, B].
        ItemBase existing = findByName(item.type);
        if (existing != null) {
            setElementAt(item, indexOf(existing));
        } else
        addElement(item);
        return item;
    }

    public final void moveToEnd(ItemBase item) {
        int idx = indexOf(item);
        // An item not yet present is simply appended.
        if (idx != -1)
            removeElementAt(idx);
        addElement(item);
    }

    public final ItemBase findByName(String name) {
        int idx = indexWhere(name);
        if (idx == -1)
            return null;
        return (ItemBase) elementAt(idx);
    }

    private int indexWhere(Object target) {
        for (int i = 0; i < size(); i++) {
            // equals is called on the searched name, so a null name throws NullPointerException,
            // while items with a null type never match.
            if (target.equals(((ItemBase) elementAt(i)).type))
                return i;
        }
        return -1;
    }

    public final ItemBase getItem(int idx) {
        try {
            return (ItemBase) elementAt(idx);
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }
}
