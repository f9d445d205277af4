/*
 * Defers a sync: run posts a callback to zzr.zza with a 10000 ms delay, and that callback passes
 * the stored request and listener to the executor. The constructor sets these three fields once.
 */
package unnamed;

import com.google.android.gms.ads.internal.util.zzr;

public final class DelayedTask implements DelayedAction {

    public final Executor2 executor;
    public final SyncRequest request;
    public final StatusListener callback;

    // hands the request to the executor after ten seconds
    @Override
    public final void run() {
        zzr.zza.postDelayed(() -> this.executor.execute(this.request, this.callback), 10000L);
    }

    public DelayedTask(Executor2 executor, SyncRequest request, StatusListener callback) {
        this.executor = executor;
        this.request = request;
        this.callback = callback;
    }
}
