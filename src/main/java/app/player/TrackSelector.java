package app.player;

import java.util.List;

public interface TrackSelector {

    /**
     * The constructor is public, so the player in app.cdn.player can create tracks.
     */
    class AudioTrack {

        private final String id;
        private final boolean current;

        public AudioTrack(String id, boolean current) {
            this.id = id;
            this.current = current;
        }

        public String getId() {
            return id;
        }

        public boolean isCurrent() {
            return current;
        }

        @Override
        public String toString() {
            return "AudioTrack[id=" + id
                    + ", current=" + current
                    + "]";
        }

    }

    /**
     * Returns the available audio tracks.
     */
    List<AudioTrack> getTracks();

    /**
     * Returns whether audio tracks are available for selection.
     */
    boolean hasTracks();

    /**
     * Selects an audio track.
     */
    void selectTrack(int group);
}
