/*
 * Plays audio held as a byte array with a MIME type through the MIDP Manager. play creates the
 * Player lazily on its first call, or after stop, sets the loop count from the loop flag, realizes
 * and prefetches it, applies the volume, and starts it only for a volume above zero. stop stops,
 * deallocates and closes the Player and clears the field, so the next play builds a new one.
 * setSource changes only what the next created Player will use.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

// Wrapper around a MIDP media Player built from in-memory audio data.
public final class SoundPlayer {
    public static boolean logging = false;

    private byte[] data;
    private String mimeType;
    private boolean looping;
    private Player player;

    public SoundPlayer(byte[] data, String mimeType, boolean loop) {
        setSource(data, mimeType, loop);
    }

    /**
     * An existing Player keeps its old data; call stop first so that play rebuilds from the new
     * source.
     */
    public final void setSource(byte[] audioData, String audioMime, boolean loop) {
        this.data = audioData;
        this.mimeType = audioMime;
        this.looping = loop;
    }

    public final boolean isLooping() {
        return this.looping;
    }

    public final void stop() {
        if (this.player != null) {
            try {
                this.player.stop();
            } catch (Throwable jme) {
                jme.printStackTrace();
            }
            this.player.deallocate();
            this.player.close();
        }
        this.player = null;
    }

    public final void play(int volume, PlayerListener listener) {
        try {
            // If creation fails, Clock.report records it and player stays null, so the playback
            // block below is skipped.
            if (this.player == null && this.data != null) {
                InputStream inputStream = null;
                try {
                    inputStream = new ByteArrayInputStream(this.data);
                    this.player = Manager.createPlayer(inputStream, this.mimeType);
                    this.player.addPlayerListener(listener);
                    // Per MIDP, -1 loops forever and 1 plays once.
                    this.player.setLoopCount(this.looping ? -1 : 1);
                } catch (Throwable oom) {
                    Clock.report(oom, "SoundItem create");
                } finally {
                    try {
                        // The stream is closed in finally whether creation succeeded or not; a
                        // failing close is ignored.
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException ioe) {
                    }
                }
            }

            // A closed Player cannot be realized again, so it is skipped.
            if (this.player != null && this.player.getState() != Player.CLOSED) {
                this.player.realize();
                this.player.prefetch();

                int maxVolume = volume;
                VolumeControl vc;
                // The level is set only when the Player provides a VolumeControl.
                if (this.player != null && (vc = (VolumeControl) this.player.getControl("VolumeControl")) != null) {
                    vc.setLevel(maxVolume);
                }

                // A zero volume only prepares the player without starting it.
                if (volume > 0) {
                    this.player.start();
                }
            }
        } catch (Throwable jme) {
            // Every error from playback is printed here and never thrown to the caller.
            jme.printStackTrace();
        }
    }
}
