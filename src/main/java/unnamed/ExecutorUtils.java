/*
 * Helpers for choosing and wrapping executors. directExecutor returns the shared InlineExecutor
 * instance. wrapExecutorService adapts an executor service into an ObservableExecutorService.
 * withTaskMonitor pairs an executor with a future through FailurePropagatingExecutor.
 */
package unnamed;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 功能类（工具类），用于提供 Executors 的方法
 */
public final class ExecutorUtils
{

	public static Executor directExecutor() 
	{
		return InlineExecutor.INSTANCE;
	}

	public static ObservableExecutorService wrapExecutorService(ExecutorService executorService) 
	{
		// An already observable service is returned unchanged. The scheduled case is tested before
		// the general one, so a ScheduledExecutorService gets ScheduledObservableExecutor.
		if (executorService instanceof ObservableExecutorService) 
		{
			return (ObservableExecutorService) executorService;
		}
		else if (executorService instanceof ScheduledExecutorService) 
		{
			return new ScheduledObservableExecutor((ScheduledExecutorService) executorService);
		}
		else 
		{
			return new ObservableExecutorWrapper(executorService);
		}
	}
	
	public static Executor withTaskMonitor(Executor executor, AbstractTaskFuture<?> future)
	{
		Objects.requireNonNull(executor);
		// The inline executor is compared by identity and returned unwrapped. A null executor
		// throws from requireNonNull before that check.
		return executor == InlineExecutor.INSTANCE ? executor : new FailurePropagatingExecutor(executor, future);
	}

}
