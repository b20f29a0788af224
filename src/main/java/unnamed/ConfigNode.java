package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class ConfigNode extends ContentNode {
    public Vector attributes;
    public Vector entries;
    public ContentNode parent;
    public String name;
    public String label;

    public final ConfigNode createElement(String elementName, String nodeName) {
        if (parent == null)
            return super.createElement(elementName, nodeName);
        return parent.createElement(elementName, nodeName);
    }

    private int entryCount() {
        if (entries == null)
            return 0;
        return entries.size();
    }

    private String entryKey(int idx) {
        return ((String[]) entries.elementAt(idx))[0];
    }

    private String entryValue(int idx) {
        return ((String[]) entries.elementAt(idx))[1];
    }

    private String entryExtra(int idx) {
        return ((String[]) entries.elementAt(idx))[2];
    }

    public final String lookupExtra(String key, String value) {
        for (int i = 0; i < entryCount(); i++) {
            if (value.equals(entryValue(i))) {
                if (key == null || (key != null && key.equals(entryKey(i))))
                    return entryExtra(i);
            }
        }
        return null;
    }

    public final void parseContent(MarkupReader reader) throws IOException, ParseException {
        for (int i = reader.attrStart(reader.elementCount() - 1); i < reader.attrStart(reader.elementCount()); i++) {
            addAttribute(reader.attrName(i), reader.attrValue(i));
        }

        for (int i = 0; i < reader.rawEntryCount(); i++) {
            putEntry(reader.keyAt(i), reader.valueAt(i), reader.extraAt(i));
        }

        if (reader.isEmpty()) {
            reader.nextTag();
        } else {
            reader.nextTag();
            super.parseContent(reader);
            if (size() == 0) {
                appendItem(7, "");
            }
        }
        reader.endElement(3, name, label);
        reader.nextTag();
    }

    private void putEntry(String key, String value, String extra) {
        if (entries == null)
            entries = new Vector();

        if (key == null)
            key = "";

        for (int i = entries.size() - 1; i >= 0; i--) {
            String[] entry = (String[]) entries.elementAt(i);
            if (entry[0].equals(key) && entry[1].equals(value)) {
                if (extra == null) {
                    entries.removeElementAt(i);
                } else {
                    entry[2] = extra;
                }
                return;
            }
        }
        entries.addElement(new String[]{key, value, extra});
    }

    private void addAttribute(String attrName, String attrValue) {
        if (attributes == null)
            attributes = new Vector();
        attributes.addElement(new String[]{attrName, attrValue});
    }
}
