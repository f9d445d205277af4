/*
 * Carries a list of fitness DataType objects across a Parcel. CREATOR rebuilds instances, and
 * writeToParcel writes the list as field 1 inside an object header.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.fitness.data.DataType;

import java.util.Collections;
import java.util.List;

public final class DataTypeList extends SafeParcelableBase {
   public static final Parcelable.Creator<DataTypeList> CREATOR = new DataTypeListCreator();
   public final List<DataType> dataTypes;

   public DataTypeList(List<DataType> dataTypes) {
      this.dataTypes = dataTypes;
   }

   public final List<DataType> getDataTypes() {
      // Returns a read-only view without copying it, so later changes to the backing list still
      // show through.
      return Collections.unmodifiableList(this.dataTypes);
   }

   @Override
   public final String toString() {
      return ToStringUtil.helperFor(this).add("dataTypes", this.dataTypes).toString();
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      // The header returned here must be passed to finishObject so the object's length can be
      // completed after the list is written.
      int header = ParcelWriter.beginObject(parcel);
      ParcelWriter.writeTypedList(parcel, 1, Collections.unmodifiableList(this.dataTypes), false);
      ParcelWriter.finishObject(parcel, header);
   }
}
