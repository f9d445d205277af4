/*
 * Callback that receives a single ResultData through onResult.
 */
package unnamed;

public interface ResultListener {
    void onResult(ResultData result);
}
