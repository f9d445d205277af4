/*
 * Callback contract for player events: tracks, loading, state, metadata, readiness, errors and
 * generic events.
 */
package unnamed;

public interface PlayerEventListener {
    void onTracksChanged(TrackGroups info, TrackSelections payload);

    void onLoadingChanged(boolean state);

    void onStateChanged(boolean zeroIndex, int reason);

    void onMetadata(Scale log);

    void onReady();

    void onError(PlaybackError error);

    void onEvent(SourceInfo eventTime, Object message);
}
