package unnamed;

import java.util.Vector;

// an XPath predicate: a position ([2]) or an equality on an attribute
// ([@id='a']) or on a child's text ([name='x'])
public final class ElementFilter {
    public Vector matches = new Vector();

    public ElementFilter(Vector nodes, String predicate) {
        int eq = predicate.indexOf('=');
        if (eq == -1) {
            int position;
            try {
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
        if (value.length() >= 2 && (value.charAt(0) == '\'' || value.charAt(0) == '"'))
            value = value.substring(1, value.length() - 1);

        for (int i = 0; i < nodes.size(); i++) {
            Object node = nodes.elementAt(i);
            if (!(node instanceof ConfigNode))
                continue;
            ConfigNode element = (ConfigNode) node;
            if (key.startsWith("@")) {
                if (value.equals(element.lookupExtra("", key.substring(1))))
                    matches.addElement(element);
            } else if (hasChildText(element, key, value)) {
                matches.addElement(element);
            }
        }
    }

    private static boolean hasChildText(ConfigNode element, String name, String value) {
        for (int i = 0; i < element.size(); i++) {
            if (element.getType(i) == 2) {
                ConfigNode child = (ConfigNode) element.getItem(i);
                if (name.equals(child.label) && value.equals(child.getText()))
                    return true;
            }
        }
        return false;
    }
}
