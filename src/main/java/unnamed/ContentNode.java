package unnamed;

import java.io.IOException;
import java.util.Vector;

public class ContentNode {
    private Vector items;
    private StringBuffer types;

    public ConfigNode createElement(String namespace, String name) {
        ConfigNode element = new ConfigNode();
        element.name = namespace;
        element.label = name;
        return element;
    }

    public void insertTyped(int index, int type, Object obj) {
        if (items == null) {
            items = new Vector();
            types = new StringBuffer();
        }
        if (type == 2)
            ((ConfigNode) obj).parent = this;
        items.insertElementAt(obj, index);
        types.insert(index, (char) type);
    }

    public final void appendItem(int type, Object obj) {
        insertTyped(size(), type, obj);
    }

    public final int size() {
        return items == null ? 0 : items.size();
    }

    public final int getType(int i) {
        return types.charAt(i);
    }

    public final Object getItem(int i) {
        return items.elementAt(i);
    }

    // the text of a text, CDATA or whitespace child, else null (also when there is none)
    public final String getText(int i) {
        int type = i < size() ? getType(i) : 0;
        if (type == 4 || type == 5 || type == 7)
            return (String) items.elementAt(i);
        return null;
    }

    // the text children joined
    public final String getText() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < size(); i++) {
            String s = getText(i);
            if (s != null)
                text.append(s);
        }
        return text.toString();
    }

    public void parseContent(MarkupReader reader) throws IOException, ParseException {
        int type;
        while ((type = reader.getEventType()) != 1 && type != 3) {
            if (type == 2) {
                ConfigNode child = createElement(reader.getNamespace(), reader.getName());
                appendItem(2, child);
                child.parseContent(reader);
            } else {
                String text = reader.getText();
                if (text != null)
                    appendItem(type == 6 ? 4 : type, text);
                reader.nextTag();
            }
        }
    }
}
