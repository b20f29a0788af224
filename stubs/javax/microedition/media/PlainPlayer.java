/*
 * Stand-in for the phone's video (and GIF) player, which MicroEmulator lacks; made by the Manager
 * stand-in. It goes through the player states, never ends, and is its own VideoControl, which keeps
 * the display mode, place, size and visibility it is given and draws nothing.
 */
package javax.microedition.media;

import javax.microedition.media.control.VideoControl;

final class PlainPlayer implements Player, VideoControl {
    private final String type;
    private int state = UNREALIZED;
    int displayMode;
    Object display;
    int x, y, width, height;
    boolean visible;

    PlainPlayer(String type) {
        this.type = type;
    }

    public void realize() {
        if (state == UNREALIZED)
            state = REALIZED;
    }

    public void prefetch() {
        realize();
        if (state == REALIZED)
            state = PREFETCHED;
    }

    public void start() {
        prefetch();
        state = STARTED;
    }

    public void stop() {
        if (state == STARTED)
            state = PREFETCHED;
    }

    public void deallocate() {
        if (state == PREFETCHED || state == STARTED)
            state = REALIZED;
    }

    public void close() {
        state = CLOSED;
    }

    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return 0;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return type;
    }

    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    public Control[] getControls() {
        return new Control[] { this };
    }

    public Control getControl(String name) {
        return name.equals("VideoControl") ? this : null;
    }

    public Object initDisplayMode(int mode, Object arg) {
        displayMode = mode;
        display = arg;
        return null;
    }

    public void setDisplayLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setDisplaySize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
