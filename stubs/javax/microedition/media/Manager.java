/*
 * Stand-in for MicroEmulator's javax.microedition.media.Manager; being of the same name and earlier on
 * the class path, it is the one loaded. Audio streams go to MicroEmulator's own players as its
 * Manager sends them (wav, au and mp3 to SampledAudioPlayer, midi to MidiAudioPlayer); a locator,
 * for which MicroEmulator has no player, is read through Connector and played as a stream of its
 * content type; video and GIF get a PlainPlayer, which draws nothing.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.InputConnection;

import org.microemu.MIDletBridge;

public final class Manager {
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (type.startsWith("video/") || type.equals("image/gif"))
            return new PlainPlayer(type);
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if (type.equals("audio/midi")) {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        return null;
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        Connection connection = Connector.open(locator);
        String type = connection instanceof ContentConnection ? ((ContentConnection) connection).getType() : null;
        if (type == null)
            throw new MediaException("no content type for " + locator);
        if (type.indexOf(';') != -1)
            type = type.substring(0, type.indexOf(';')).trim();
        return createPlayer(((InputConnection) connection).openInputStream(), type);
    }
}
