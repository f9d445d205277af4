/*
 * Captures an operation code and two long values so that, when run, it calls
 * HandlerHolder.getRunner on the stored holder and then passes them to
 * OperationScheduler.schedule.
 */
package unnamed;

public final class DeferredRunnable implements Runnable {

  public final HandlerHolder runner;

  public final int op;

  public final long delay;

  public final long delta;

  public DeferredRunnable(HandlerHolder r, int op, long size, long tag) {
    this.runner = r;
    this.op = op;
    this.delay = size;
    this.delta = tag;
  }

  @Override
  public final void run() {
    HandlerHolder.getRunner(runner);
    OperationScheduler.schedule(op, delay, delta);
  }
}
