/*
 * Puts its stored version string into the Bundle passed to apply, under the key "omid_v"; any
 * other argument type fails the cast.
 */
package unnamed;

import android.os.Bundle;

public final class OmidBundleWriter implements ExperimentWriter {
    public final String omidVersion;

    @Override
    public final void apply(Object obj) {
        BundleUtils.putString((Bundle) obj, "omid_v", this.omidVersion);
    }

    public OmidBundleWriter(String str) {
        this.omidVersion = str;
    }
}
