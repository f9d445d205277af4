/*
 * Factory whose get returns what the settings provider yields, after casting the delegate to
 * ServiceSettingsProvider.
 */
package unnamed;

/**
 * 从提供者处取得对象的工厂对象
 */
public final class SupplierAdapter implements FactoryInterface
{
	public final ValueProvider<ServiceSettings> delegate;

	public SupplierAdapter(ValueProvider<ServiceSettings> delegate) 
	{
		this.delegate = delegate;
	}

	@Override
	public final Object get() 
	{
		return ((ServiceSettingsProvider)delegate).get();
	}
}
