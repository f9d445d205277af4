/*
 * Ad event callbacks: click, load and failure carry session data, close carries nothing, and mute
 * and visibility pass a flag.
 */
package unnamed;

public interface AdEventListener {
    void onAdClicked(SessionData sessionData);

    void onAdClosed();

    void onAdFailed(SessionData sessionData);

    void onAdLoaded(SessionData sessionData);

    void onMuteChanged(boolean z);

    void onVisibilityChanged(boolean z);
}
