package unnamed;

import java.io.IOException;
import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

// the pull parser (kXML 2) under the names the XML nodes call
public final class MarkupReader {
    private KXmlParser parser = new KXmlParser();

    public final void read(Reader in) throws ParseException {
        try {
            parser.setInput(in);
        } catch (XmlPullParserException e) {
            throw new ParseException(null, this, e);
        }
    }

    public final void open(int type, String namespace, String name) throws IOException, ParseException {
        try {
            parser.require(type, namespace, name);
        } catch (XmlPullParserException e) {
            throw new ParseException(null, this, e);
        }
    }

    public final void endElement(int type, String namespace, String name) throws IOException, ParseException {
        open(type, namespace, name);
    }

    public final int readXmlDecl() throws IOException, ParseException {
        return nextTag();
    }

    public final int nextTag() throws IOException, ParseException {
        try {
            return parser.nextToken();
        } catch (XmlPullParserException e) {
            throw new ParseException(null, this, e);
        }
    }

    public final Object checkProperty(String property) {
        return parser.getProperty(property);
    }

    public final int getEventType() throws ParseException {
        try {
            return parser.getEventType();
        } catch (XmlPullParserException e) {
            throw new ParseException(null, this, e);
        }
    }

    public final boolean isEmpty() throws ParseException {
        try {
            return parser.isEmptyElementTag();
        } catch (XmlPullParserException e) {
            throw new ParseException(null, this, e);
        }
    }

    public final int elementCount() {
        return parser.getDepth();
    }

    public final int attrStart(int depth) {
        return parser.getNamespaceCount(depth);
    }

    public final String attrName(int i) {
        return parser.getNamespacePrefix(i);
    }

    public final String attrValue(int i) {
        return parser.getNamespaceUri(i);
    }

    public final int rawEntryCount() {
        return parser.getAttributeCount();
    }

    public final String keyAt(int i) {
        return parser.getAttributeNamespace(i);
    }

    public final String valueAt(int i) {
        return parser.getAttributeName(i);
    }

    public final String extraAt(int i) {
        return parser.getAttributeValue(i);
    }

    public final String getName() {
        return parser.getName();
    }

    public final String getNamespace() {
        return parser.getNamespace();
    }

    public final String getText() {
        return parser.getText();
    }

    public final String position() {
        return parser.getPositionDescription();
    }
}
