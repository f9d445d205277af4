/*
 * Pairs a future with a deadline fixed once at construction as clock.now() plus the timeout.
 * isExpired is true only strictly after that instant, not at it.
 */
package unnamed;

public final class TimedFuture<S extends ExperimentWriter<?>> {
    public final ListenableFuture<S> future;
    public final Clock2 clock;
    public final long expiryTime;

    public TimedFuture(ListenableFuture<S> future, long timeoutDuration, Clock2 clock) {
        this.future = future;
        this.clock = clock;
        this.expiryTime = clock.now() + timeoutDuration;
    }

    public final boolean isExpired() {
        return this.expiryTime < this.clock.now();
    }
}
