/*
 * Runnable that keeps the event dispatcher and event target passed to its constructor in two final
 * fields.
 */
package unnamed;

public final class ChainedRunnable implements Runnable {
    public final EventDispatcher helper;
    public final EventTarget target;

    public ChainedRunnable(EventDispatcher eventDispatcher, EventTarget eventTarget) {
        this.helper = eventDispatcher;
        this.target = eventTarget;
    }

    @Override
    public final void run() {
    }
}
