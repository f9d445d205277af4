/*
 * Contract for a scheduler that creates, looks up, batches and cancels SchedulerRequest objects,
 * posts or delays tasks, and keeps an integer state that callers set and query per value.
 */
package unnamed;

public abstract interface RequestScheduler
{
    public abstract SchedulerRequest createRequest(int i, Object obj);

    public abstract boolean cancelRequest(SchedulerRequest request);

    public abstract void release(Object obj);

    public abstract boolean hasCapability(int i);

    public abstract void setState(int state);

    public abstract boolean isEnabledFor(int state);

    public abstract boolean scheduleDelayed(int delay, long l);

    public abstract SchedulerRequest getRequest(int type);

    public abstract SchedulerRequest createBatch(int states, int length, int state);

    public abstract boolean postTask(Runnable runnable);
}
