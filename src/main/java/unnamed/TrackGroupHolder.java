/*
 * Holds a non-empty selection of formats from one TrackFormatGroup, sorted by
 * TrackFormatComparator, together with each format's index in that group. Equality and hashing use
 * the group's identity and the index array. The hash is computed once and cached.
 */
package unnamed;

import java.util.Arrays;
import java.util.Objects;

/**
 * 保存一个格式组中被选中的格式及其索引
 */
public class TrackGroupHolder
{

	public final TrackFormatGroup factory;
	public final int size;
	public final TrackFormat[] groups;
	//各格式在组中的索引，用于 equals 和 hashCode 方法
	public final int[] groupIndices;

	public int hashCodeCache;

	public TrackGroupHolder(TrackFormatGroup factory, int[] groupIndices, int type) {
		Checks.check(groupIndices.length > 0);
		this.factory = Objects.requireNonNull(factory);
		this.size = groupIndices.length;
		// Formats are looked up by the given indices and sorted. The indices are then rebuilt from
		// the sorted formats with indexOf, so groupIndices follows the sorted order rather than
		// the caller's order.
		groups = new TrackFormat[size];
		for (int i = 0; i < groupIndices.length; i++) {
			groups[i] = factory.getFormat(groupIndices[i]);
		}
		Arrays.sort(groups, TrackFormatComparator.INSTANCE);
		this.groupIndices = new int[size];
		for (int i = 0; i < size; i++) {
			this.groupIndices[i] = factory.indexOf(groups[i]);
		}
	}

	/**
	 * 按索引返回排序后的格式
	 * @param index
	 * @return
	 */
	public final TrackFormat getGroup(int index) {
		return groups[index];
	}
	
	public final int getFirstGroupIndex(int type) {
		return groupIndices[0];
	}
	
	@Override
	public final boolean equals(Object obj) 
	{
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		TrackGroupHolder other = (TrackGroupHolder) obj;
		return factory == other.factory && Arrays.equals(groupIndices, other.groupIndices);
	}

	@Override
	public final int hashCode() 
	{
		// 0 marks the cache as empty, so a hash that really is 0 is recomputed on every call.
		// identityHashCode matches equals, which compares the group by reference.
		if (hashCodeCache == 0) 
		{
			int result = System.identityHashCode(factory);
			result = 31 * result + Arrays.hashCode(groupIndices);
			hashCodeCache = result;
		}
		return hashCodeCache;
	}

	public final TrackFormatGroup getFactory() {
		return factory;
	}

	public final int size() {
		return groupIndices.length;
	}

}
