/*
 * Interface whose DEFAULT constant refers to the shared default instance in SentinelImpl.
 */
package unnamed;

/**
 * 提供默认实例的接口
 */
public interface Sentinel 
{
	Sentinel DEFAULT = SentinelImpl.DEFAULT_INSTANCE;
}
