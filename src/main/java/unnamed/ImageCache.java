package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache {
    private static Hashtable images = new Hashtable(8);

    // src is a resource name, with or without the "resource:" prefix; null when it can't be read
    public static Image loadImage(String src) {
        if (src.startsWith("resource:"))
            src = src.substring(9);
        Image image = (Image) images.get(src);
        if (image == null) {
            try {
                image = Image.createImage(src);
                images.put(src, image);
            } catch (IOException e) {
                return null;
            }
        }
        return image;
    }
}
