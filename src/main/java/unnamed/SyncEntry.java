/*
 * Immutable holder pairing a SourceInfo with a flags value and a timestamp, all set once in the
 * constructor.
 */
package unnamed;

public final class SyncEntry
{
	public final SourceInfo source;
	public final int flags;
	public final long timestamp;

	public SyncEntry(SourceInfo source, int requestedFlags, long timestamp)
	{
		this.source = source;
		flags = requestedFlags;
		this.timestamp = timestamp;
	}
}
