/*
 * Puts a held Bundle into a target Bundle under the key content_info; any target other than a
 * Bundle fails the cast.
 */
package unnamed;

import android.os.Bundle;

public final class ContentInfoWriter implements ExperimentWriter {
    public final Bundle contentBundle;

    @Override
    public final void applyTo(Object obj) {
        ((Bundle) obj).putBundle("content_info", contentBundle);
    }

    public ContentInfoWriter(Bundle bundle) {
        contentBundle = bundle;
    }
}
