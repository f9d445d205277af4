/*
 * Future completed from outside. create makes a new instance, and set, setException and setFuture
 * re-declare the base class's completion methods as public, passing each call through.
 */
package unnamed;

/**
 * 允许调用者完成future的公共对象
 */
public final class SettableFuture2<V> extends AbstractResultFuture<V> 
{

	public static <V> SettableFuture2<V> create() 
	{
		return new SettableFuture2<V>();
	}

	@Override
	public boolean set(V value) {
		return super.set(value);
	}

	@Override
	public boolean setException(Throwable throwable) {
		return super.setException(throwable);
	}

	@Override
	public boolean setFuture(ObservableFuture<? extends V> future) {
		return super.setFuture(future);
	}
	
}
