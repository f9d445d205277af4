/*
 * Pairs a name with a byte array, both held in final fields set by the constructor.
 */
package unnamed;

/**
 * 一个简单(String, byte[])的组成数据类
 */
public final class KeyedPayload
{
	public final String name;
	public final byte[] data;
	
	public KeyedPayload(String name, int dataLengh, byte[] data)
	{
		this.name = name;
		this.data = data;
	}
}
