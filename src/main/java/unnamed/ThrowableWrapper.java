/*
 * Exception that wraps any Throwable by handing it to the WrappingException constructor.
 */
package unnamed;

/**
 * 直接用于throwable子类的wrapper
 */
public final class ThrowableWrapper extends WrappingException
{
	
    /**
     * @param throwable 被包装的对象
     */
    public ThrowableWrapper(Throwable throwable)
    {
        super(throwable);
    }

}
