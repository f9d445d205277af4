/*
 * Writes the string form of each JSON object that is present into a Bundle passed as a generic
 * target.
 */
package unnamed;

import android.os.Bundle;

import javax.annotation.Nullable;

import org.json.JSONObject;

public final class BundleJsonWriter implements ExperimentWriter {
   @Nullable
   public final JSONObject primaryJson;
   @Nullable
   public final JSONObject secondaryJson;

   public BundleJsonWriter(@Nullable JSONObject primary, @Nullable JSONObject secondary) {
      this.primaryJson = primary;
      this.secondaryJson = secondary;
   }

   @Override
   public final void write(Object target) {
      // The target must be a Bundle, otherwise the cast throws ClassCastException.
      Bundle bundle = (Bundle)target;
      // A null object is skipped, so either, both or neither may be written.
      if(this.primaryJson != null) {
         bundle.putString("", this.primaryJson.toString());
      }

      if(this.secondaryJson != null) {
         bundle.putString("", this.secondaryJson.toString());
      }
   }
}
