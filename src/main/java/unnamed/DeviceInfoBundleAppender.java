/*
 * Puts a fixed memory-info bundle under "android_mem_info" inside the target's "device"
 * sub-bundle, then stores that sub-bundle back under "device" so the entry lands in the target
 * bundle.
 */
package unnamed;

import android.os.Bundle;

public final class DeviceInfoBundleAppender implements ExperimentWriter {
    public final Bundle infoBundle;

    public DeviceInfoBundleAppender(Bundle bundle) {
        this.infoBundle = bundle;
    }

    @Override
    public final void write(Object obj) {
        Bundle bundle = (Bundle) obj;
        Bundle bundle2 = BundleUtils.getBundle(bundle, "device");
        bundle2.putBundle("android_mem_info", this.infoBundle);
        bundle.putBundle("device", bundle2);
    }
}
