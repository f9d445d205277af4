/*
 * Callback for a session's outcome: connected with its info, failed with an error, or closed.
 */
package unnamed;

public interface ConnectionCallback {

    void onConnected(SessionInfo sessionInfo);
    
    void onFailed(AdErrorParcel adError);
    
    void onClosed();
}
