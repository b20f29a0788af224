/*
 * A process-wide singleton that holds BitmapFonts by name. loadFonts replaces the whole set, and
 * getFont looks a name up and falls back to some loaded font when the name is missing.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

public final class FontManager {

    private static FontManager instance = new FontManager();

    private final Hashtable fonts = new Hashtable(5);

    public static FontManager getInstance() {
        return instance;
    }

    public final void loadFonts(String[][] fontPaths) {
        fonts.clear();
        for (int i = 0; i < fontPaths.length; i++) {
            BitmapFont font = new BitmapFont();
            try {
                // Only the first entry of each group is used; {"arial", ...} loads "/arial.jmf". A
                // font that fails to load is logged and left out of the table.
                font.load("/" + fontPaths[i][0] + ".jmf");
                fonts.put(fontPaths[i][0], font);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final BitmapFont getFont(String fontName) {
        Object font = fonts.get(fontName);

        // An unknown name yields whichever font the Hashtable enumerates first, and the result is
        // null only when no fonts are loaded.
        if ((font == null) && (fonts.size() > 0)) {
            font = fonts.elements().nextElement();
        }

        return (BitmapFont) font;
    }

    public final void clear() {
        fonts.clear();
    }
}
