/*
 * Callbacks for start, response, success, failure, cancel and finish events.
 */
package unnamed;

public interface TripleArgSink {
    void onCancel();

    void onFailure();

    void onFinish();

    void onResponse(AdRequestKey adRequestKey, String str, String str2);

    void onStart();

    void onSuccess();
}
