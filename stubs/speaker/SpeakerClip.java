/*
 * Stand-in for a sound device's Clip (see SpeakerProvider and SpeakerLine): it keeps the length of the
 * data it is opened with, plays through it in real time, loops as loop() asks, and reports STOP at
 * the end. flush() discards nothing (a clip keeps its data).
 */
package speaker;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Clip;

final class SpeakerClip extends SpeakerLine implements Clip {
    private int length;
    private int loops;

    SpeakerClip() {
        super(Clip.class);
    }

    public synchronized void open(AudioFormat format, byte[] data, int offset, int bufferSize) {
        this.format = format;
        length = bufferSize / format.getFrameSize();
        frames = 0;
        loops = 0;
        open = true;
    }

    public void open(AudioInputStream stream) throws IOException {
        byte[] buffer = new byte[4096];
        int size = 0;
        int n;
        while ((n = stream.read(buffer)) != -1)
            size += n;
        open(stream.getFormat(), null, 0, size);
    }

    public void open() {
        throw new IllegalArgumentException("a clip opens with its data");
    }

    protected boolean play(long count) {
        frames += count;
        while (frames >= length) {
            if (loops == 0 || length == 0) {
                frames = length;
                return false;
            }
            if (loops > 0)
                loops--;
            frames -= length;
        }
        return true;
    }

    public synchronized void loop(int count) {
        loops = count;
        start();
    }

    public int getFrameLength() {
        return length;
    }

    public long getMicrosecondLength() {
        return (long) (length * 1e6 / format.getFrameRate());
    }

    public synchronized void setFramePosition(int position) {
        frames = position;
    }

    public synchronized void setMicrosecondPosition(long microseconds) {
        frames = (long) (microseconds * format.getFrameRate() / 1e6);
    }

    public void setLoopPoints(int start, int end) {
    }

    public void drain() {
    }

    public void flush() {
    }

    public int getBufferSize() {
        return length * format.getFrameSize();
    }

    public int available() {
        return 0;
    }
}
