/*
 * Config value holding a token, a flag, a level and a source. It writes itself to a Parcel, and
 * the ParcelableConfigCreator held in CREATOR reads it back.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 可写入 Parcel 的配置数据
 */
public final class ParcelableConfig extends SafeParcelableBase 
{

	public static final Parcelable.Creator<ParcelableConfig> CREATOR = new ParcelableConfigCreator();
	
	public final String token;
	public final boolean enabled;
	public final int level;
	public final String source;
	
	public ParcelableConfig(String token, boolean enabled, int level, String source) 
	{
		this.token = token;
		this.enabled = enabled;
		this.level = level;
		this.source = source;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) 
	{
		// Fields are written under ids 1 to 4 between beginHeader and finishHeader. finishHeader
		// is passed the position that beginHeader returned.
		int position = ParcelWriter.beginHeader(dest);
		ParcelWriter.writeString(dest, 1, token, false);
		ParcelWriter.writeBoolean(dest, 2, enabled);
		ParcelWriter.writeInt(dest, 3, level);
		ParcelWriter.writeString(dest, 4, source, false);
		ParcelWriter.finishHeader(dest, position);
	}
}
