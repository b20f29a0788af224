/*
 * Stand-in for a sound device's mixer (see SpeakerProvider): it hands out a new SpeakerClip for each
 * Clip and a new SpeakerOutput for each SourceDataLine asked for, in any format, and has no controls.
 */
package speaker;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

final class SpeakerMixer implements Mixer {
    static final Mixer.Info INFO = new Mixer.Info("Speaker", "stand-in", "silent speaker, plays in real time", "1") {
    };
    private static final Line.Info[] SOURCES = { new DataLine.Info(Clip.class, null),
            new DataLine.Info(SourceDataLine.class, null) };
    private boolean open;

    public Mixer.Info getMixerInfo() {
        return INFO;
    }

    public Line.Info[] getSourceLineInfo() {
        return SOURCES;
    }

    public Line.Info[] getTargetLineInfo() {
        return new Line.Info[0];
    }

    public Line.Info[] getSourceLineInfo(Line.Info info) {
        return isLineSupported(info) ? new Line.Info[] { info } : new Line.Info[0];
    }

    public Line.Info[] getTargetLineInfo(Line.Info info) {
        return new Line.Info[0];
    }

    public boolean isLineSupported(Line.Info info) {
        return info.getLineClass() == Clip.class || info.getLineClass() == SourceDataLine.class;
    }

    public Line getLine(Line.Info info) throws LineUnavailableException {
        if (info.getLineClass() == Clip.class)
            return new SpeakerClip();
        if (info.getLineClass() == SourceDataLine.class)
            return new SpeakerOutput();
        throw new IllegalArgumentException("no line " + info);
    }

    public int getMaxLines(Line.Info info) {
        return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    /**
     * Open lines are never tracked here, so this is always empty, unlike a real Mixer, which lists
     * the source lines open to it.
     */
    public Line[] getSourceLines() {
        return new Line[0];
    }

    public Line[] getTargetLines() {
        return new Line[0];
    }

    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("no synchronization");
    }

    public void unsynchronize(Line[] lines) {
    }

    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    public Line.Info getLineInfo() {
        return new Line.Info(Mixer.class);
    }

    public void open() {
        open = true;
    }

    public void close() {
        open = false;
    }

    public boolean isOpen() {
        return open;
    }

    public Control[] getControls() {
        return new Control[0];
    }

    public boolean isControlSupported(Control.Type type) {
        return false;
    }

    public Control getControl(Control.Type type) {
        throw new IllegalArgumentException("no control " + type);
    }

    /**
     * Listeners are dropped, so open() and close() send no OPEN or CLOSE events, unlike a real
     * Mixer.
     */
    public void addLineListener(LineListener listener) {
    }

    public void removeLineListener(LineListener listener) {
    }
}
