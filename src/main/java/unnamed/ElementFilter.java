/*
 * Filters a node list by one XPath predicate and leaves the survivors, in their original order, in
 * matches. A predicate without '=' is a 1-based position. One with '=' compares either an
 * attribute (key starting with '@') or the joined text of a child element of that name.
 */
package unnamed;

import java.util.Vector;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

// an XPath predicate: a position ([2]) or an equality on an attribute
// ([@id='a']) or on a child's text ([name='x'])
public final class ElementFilter {
    public Vector matches = new Vector();

    public ElementFilter(Vector nodes, String predicate) {
        int eq = predicate.indexOf('=');
        if (eq == -1) {
            int position;
            try {
                // A non-numeric predicate, or a position outside 1..size, leaves matches empty;
                // [2] over three nodes keeps the second.
                position = Integer.parseInt(predicate.trim());
            } catch (NumberFormatException e) {
                return;
            }
            if (position >= 1 && position <= nodes.size())
                matches.addElement(nodes.elementAt(position - 1));
            return;
        }

        String key = predicate.substring(0, eq).trim();
        String value = predicate.substring(eq + 1).trim();
        // A leading quote means the first and last characters are both removed, so 'a' becomes a.
        if (value.length() >= 2 && (value.charAt(0) == '\'' || value.charAt(0) == '"'))
            value = value.substring(1, value.length() - 1);

        for (int i = 0; i < nodes.size(); i++) {
            Object node = nodes.elementAt(i);
            // Text and other non-element nodes never match a comparison.
            if (!(node instanceof Element))
                continue;
            Element element = (Element) node;
            if (key.startsWith("@")) {
                // Attributes are looked up in the empty namespace.
                if (value.equals(element.getAttributeValue("", key.substring(1))))
                    matches.addElement(element);
            } else if (hasChildText(element, key, value)) {
                matches.addElement(element);
            }
        }
    }

    private static boolean hasChildText(Element element, String name, String value) {
        for (int i = 0; i < element.getChildCount(); i++) {
            if (element.getType(i) == Node.ELEMENT) {
                Element child = (Element) element.getChild(i);
                if (name.equals(child.getName()) && value.equals(textOf(child)))
                    return true;
            }
        }
        return false;
    }

    // the text children of a node joined
    public static String textOf(Node node) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < node.getChildCount(); i++) {
            String s = node.getText(i);
            if (s != null)
                text.append(s);
        }
        return text.toString();
    }
}
