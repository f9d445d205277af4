package unnamed;

/**
 * Adapts a {@link DelayedAction} to the {@link Job} interface.
 */
public final class TaskWrapper implements Job {
    public final DelayedAction delegate;

    /**
     * Returns a new wrapper on every call.
     */
    public static Job wrap(DelayedAction delayedAction) {
        return new TaskWrapper(delayedAction);
    }

    public TaskWrapper(DelayedAction delayedAction) {
        this.delegate = delayedAction;
    }

    /**
     * Each call runs the wrapped action's perform once.
     */
    @Override
    public final void execute() {
        delegate.perform();
    }
}
