package unnamed;

import java.util.TimerTask;

/**
 * Aborts a Band 1 history transfer that stalls.
 */
public class SyncTimeoutTask extends TimerTask {
    public final ActivityDataSync owner;

    public SyncTimeoutTask(ActivityDataSync owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.abort();
    }
}
