/*
 * Stand-in for a sound device. Java Sound finds no mixer on a machine without one, so MicroEmulator's
 * players (javax.microedition.media.SampledAudioPlayer asks for a Clip, MidiAudioPlayer's software
 * synthesizer for a SourceDataLine) get no line. This provider, registered in
 * META-INF/services/javax.sound.sampled.spi.MixerProvider, offers one silent mixer whose lines consume
 * their data in real time.
 */
package speaker;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public final class SpeakerProvider extends MixerProvider {
    private static final SpeakerMixer MIXER = new SpeakerMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { SpeakerMixer.INFO };
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != null && !info.equals(SpeakerMixer.INFO))
            throw new IllegalArgumentException("no mixer " + info);
        return MIXER;
    }
}
