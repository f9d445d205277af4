/*
 * Runs when loading a new engine fails. Under the manager's lock it sets the manager state to 1,
 * logs through zze.zza and marks the given engine destroyable.
 */
package unnamed;

import com.google.android.gms.ads.internal.util.zze;

public final class EngineLoadFailureHandler implements CompletionCallback {
    public final EngineManager manager;
    public final EngineHolder engine;

    public EngineLoadFailureHandler(EngineManager manager, EngineHolder engine) {
        this.manager = manager;
        this.engine = engine;
    }

    @Override // unnamed.CompletionCallback
    public final void onComplete() {
        synchronized (EngineManager.getLock(this.manager)) {
            EngineManager.setState(this.manager, 1);
            zze.zza("Failed loading new engine. Marking new engine destroyable.");
            this.engine.markDestroyable();
        }
    }
}
