/*
 * Stand-in for a sound device's line (see SpeakerProvider): the part a SpeakerClip and a SpeakerOutput
 * share. While started, a clock thread hands the line the frames due since the start, at the
 * format's frame rate; when the line has come to its end it stops and reports a LineEvent STOP to its
 * listeners. stop() pauses without an event: MicroEmulator's SampledAudioPlayer closes itself on STOP,
 * and a paused player must be able to start again.
 */
package speaker;

import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

abstract class SpeakerLine implements DataLine, Runnable {
    protected AudioFormat format;
    protected boolean open;
    protected long frames;
    private final Class<?> lineClass;
    private final Vector<LineListener> listeners = new Vector<LineListener>();
    private Thread clock;

    SpeakerLine(Class<?> lineClass) {
        this.lineClass = lineClass;
    }

    /* Plays count frames' worth of time; false when the line has come to its end. */
    protected abstract boolean play(long count);

    public synchronized void start() {
        if (open && clock == null) {
            clock = new Thread(this, "speaker");
            clock.setDaemon(true);
            clock.start();
        }
    }

    public synchronized void stop() {
        clock = null;
        notifyAll();
    }

    public synchronized void close() {
        open = false;
        stop();
    }

    public void run() {
        Thread me = Thread.currentThread();
        long begin = System.nanoTime();
        long done = 0;
        synchronized (this) {
            while (true) {
                if (clock != me)
                    return;
                long due = (long) ((System.nanoTime() - begin) / 1e9 * format.getFrameRate());
                if (due > done) {
                    if (!play(due - done)) {
                        clock = null;
                        break;
                    }
                    done = due;
                }
                try {
                    wait(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        LineEvent stop = new LineEvent(this, LineEvent.Type.STOP, getLongFramePosition());
        Object[] targets = listeners.toArray();
        for (int i = 0; i < targets.length; i++)
            ((LineListener) targets[i]).update(stop);
    }

    public synchronized boolean isRunning() {
        return clock != null;
    }

    public boolean isActive() {
        return isRunning();
    }

    public boolean isOpen() {
        return open;
    }

    public AudioFormat getFormat() {
        return format;
    }

    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    public synchronized int getFramePosition() {
        return (int) frames;
    }

    public synchronized long getLongFramePosition() {
        return frames;
    }

    public synchronized long getMicrosecondPosition() {
        return (long) (frames * 1e6 / format.getFrameRate());
    }

    public Line.Info getLineInfo() {
        return new DataLine.Info(lineClass, format);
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

    public void addLineListener(LineListener listener) {
        if (!listeners.contains(listener))
            listeners.addElement(listener);
    }

    public void removeLineListener(LineListener listener) {
        listeners.removeElement(listener);
    }
}
