/*
 * A data element that loads an XML document with kXML and caches it. Each instance registers in
 * context.dataById under its ID, and the first one created also becomes context.firstData.
 * getDocument fills the cache from the expanded "FileName" attribute: a "resource:" path is parsed
 * at once, while an http or https address goes to the document's httpLoader. onShow and
 * releaseIfFree drop the cache so the next getDocument loads again.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;

public final class XmlData extends ParameterElement implements ScreenListener {
    public Document xmlDocument;

    public XmlData(AppContext context, String id) {
        super(context, "XmlData");
        setAttribute("ID", id);

        // Only the instance that creates the table becomes firstData; a later instance with the
        // same ID replaces the earlier one in the table.
        if (context.dataById == null) {
            context.dataById = new Hashtable(1);
            context.firstData = this;
        }
        context.dataById.put(id, this);
    }

    public final Document getDocument(ScreenListener listener) {
        if (xmlDocument == null) {
            InputStream in = null;
            String fileName = getAttribute("FileName").trim();
            String expanded = expandTemplate(fileName, this, null);

            // "resource:/data.xml" reads "/data.xml" from the application's own resources.
            if (expanded.startsWith("resource:")) {
                String resourcePath = expanded.substring("resource:".length());
                in = getClass().getResourceAsStream(resourcePath);
            } else if (expanded.startsWith("http://") || expanded.startsWith("https://")) {
                try {
                    if (document.httpLoader == null) {
                        document.initHttpLoader();
                    }
                    // For network addresses in stays null, so this call returns without a
                    // document, after notifying the listener through onHide.
                    listener.onHide();
                    document.httpLoader.fetch(this, listener, expanded);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // parse ignores a null stream, so an unrecognised scheme leaves the cache empty and
            // every later call tries again.
            parse(in);
        }
        return xmlDocument;
    }

    /**
     * On any parse error the previous document is kept. The reader is closed in all cases, and a
     * garbage collection is requested after closing.
     */
    public final void parse(InputStream in) {
        if (in != null) {
            InputStreamReader stream = null;
            try {
                stream = new InputStreamReader(in);
                KXmlParser parser = new KXmlParser();
                parser.setInput(stream);
                Document parsed = new Document();
                parsed.parse(parser);
                xmlDocument = parsed;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                        System.gc();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public final void onShow() {
        // Clearing the cache makes the next getDocument read the source again.
        xmlDocument = null;
    }

    public final void onHide() {
    }

    /**
     * The document is dropped only when the memoryManager attribute is exactly "free".
     */
    public final void releaseIfFree() {
        String memoryManager = getAttribute("memoryManager");
        if ((memoryManager != null) && (memoryManager.equals("free")))
            xmlDocument = null;
    }
}
