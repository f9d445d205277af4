/*
 * Holds a byte array and a length. The only constructor always sets offset to 0.
 */
package unnamed;

/**
 * 用于存储数据的工具类
 */
public final class Blob
{

	public final byte[] bytes;
	public final int offset;
	public final int length;

	public Blob(byte[] bytes, int length) 
	{
		this.bytes = bytes;
		this.offset = 0;
		this.length = length;
	}
}
