/*
 * Widget that draws the image named by its FileName attribute at the region's top-left corner, and
 * shows loading text while disposed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageView extends Widget {
    public Image image;

    public ImageView(ExecActor parent) {
        super(parent);
    }

    public final void reset() {
        super.reset();
        image = null;
    }

    public final void onShow() {
        // Reloads only when an image was already loaded, so after reset cleared it nothing is
        // loaded here.
        if (image != null) {
            setText(null);
            updateClip();
        }
        disposed = false;
    }

    public final void setText(String attr) {
        if (attr == null)
            image = loadImage(registry.getAttribute("FileName").trim());
        super.setText(attr);
    }

    public final void paintOverlay(Graphics g) {
        int[] b = owner.bounds.values;
        if (disposed)
            Widget.drawLoadingText(g, b[0] + 2, b[1] + 2);
        else if (image != null)
            g.drawImage(image, b[0], b[1], Graphics.TOP | Graphics.LEFT);
    }
}
