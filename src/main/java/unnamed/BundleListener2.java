/*
 * Narrows ExperimentWriter to Bundle values and adds no members.
 */
package unnamed;

import android.os.Bundle;

public interface BundleListener2 extends ExperimentWriter<Bundle> {
}
