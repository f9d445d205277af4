/*
 * Writes a list of experiment ids into a JSON object as one comma-joined string stored under the
 * "eid" key. If the put fails, it logs a message instead of throwing.
 */
package unnamed;

import android.text.TextUtils;

import com.google.android.gms.ads.internal.util.zze;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ExperimentIdsWriter implements ExperimentWriter {
    public final List<String> experimentIds;

    public ExperimentIdsWriter(List<String> experimentIds) {
        this.experimentIds = experimentIds;
    }

    @Override
    public final void apply(Object jsonObject) {
        JSONObject json = (JSONObject)jsonObject;
        try {
            // For ids [a, b, c] the stored value is "a,b,c"; an empty list stores an empty string.
            json.put("eid", TextUtils.join((CharSequence)",", (Iterable)this.experimentIds));
        }
        catch (JSONException exception) {
            zze.zza("Failed putting experiment ids.");
        }
    }
}
