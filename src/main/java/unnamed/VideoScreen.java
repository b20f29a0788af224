/*
 * An AudioView that shows the player's video on the document canvas. setReady obtains the
 * VideoControl, binds it to the canvas in direct-video mode and places it at the owner's bounds.
 * markReady makes the video visible, and markDone hides it and removes this widget from the canvas
 * before the parent's teardown.
 */
package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

public final class VideoScreen extends AudioView {
    public VideoControl videoControl;

    public VideoScreen(ExecActor parent) {
        super(parent);
    }

    public final void setReady(boolean visible) throws MediaException {
        int[] bounds = owner.bounds.values;
        // Per MMAPI, getControl throws IllegalStateException on an unrealized or closed player, so
        // the player must be realized first.
        videoControl = (VideoControl) player.getControl("VideoControl");
        videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, owner.document.canvas);
        int width = bounds[2];
        int height = bounds[3];
        // Only the position is converted from canvas to screen coordinates; width and height are
        // used unchanged.
        videoControl.setDisplayLocation(owner.document.canvas.toScreenX(bounds[0]), owner.document.canvas.toScreenY(bounds[1]));
        videoControl.setDisplaySize(width, height);
        videoControl.setVisible(visible);
    }

    public final void markReady() {
        try {
            super.markReady();
            // The parent's markReady runs first, and the video is shown only if it completes
            // without throwing.
            videoControl.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void markDone() {
        try {
            // Any exception, for example a null control when setReady never ran, silently skips
            // the remaining steps, including super.markDone.
            videoControl.setVisible(false);
            int[] bounds = owner.bounds.values;
            owner.document.canvas.removeWidget(this, bounds[0], bounds[1], bounds[2], bounds[3]);
            super.markDone();
        } catch (Exception e) {
        }
    }

}
