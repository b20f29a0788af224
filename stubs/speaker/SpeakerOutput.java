/*
 * Stand-in for a sound device's SourceDataLine (see SpeakerProvider and SpeakerLine), what Java's
 * software MIDI synthesizer writes to: write() blocks while the buffer is full, and the started
 * line empties the buffer in real time. It has no end, so it never reports STOP.
 */
package speaker;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.SourceDataLine;

final class SpeakerOutput extends SpeakerLine implements SourceDataLine {
    private int bufferSize;
    private int queued;

    SpeakerOutput() {
        super(SourceDataLine.class);
    }

    public synchronized void open(AudioFormat format, int bufferSize) {
        this.format = format;
        this.bufferSize = bufferSize - bufferSize % format.getFrameSize();
        queued = 0;
        frames = 0;
        open = true;
    }

    public void open(AudioFormat format) {
        open(format, (int) format.getFrameRate() / 2 * format.getFrameSize());
    }

    public void open() {
        throw new IllegalArgumentException("a source line opens with a format");
    }

    protected boolean play(long count) {
        long bytes = Math.min(queued, count * format.getFrameSize());
        queued -= bytes;
        frames += bytes / format.getFrameSize();
        notifyAll();
        return true;
    }

    public synchronized int write(byte[] data, int offset, int length) {
        int written = 0;
        while (written < length && open) {
            int n = Math.min(length - written, bufferSize - queued);
            if (n > 0) {
                queued += n;
                written += n;
            } else {
                try {
                    wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        return written;
    }

    public synchronized void drain() {
        while (queued > 0 && open && isRunning()) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public synchronized void flush() {
        queued = 0;
        notifyAll();
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public synchronized int available() {
        return bufferSize - queued;
    }
}
