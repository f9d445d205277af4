/*
 * Base request whose result is the Status itself, returned after ArgumentChecks.check on the
 * negation of status.h().
 */
package unnamed;

import com.google.android.gms.common.api.Status;

public abstract class StatusResultAdapter extends ResultRequestBase {
    public StatusResultAdapter(ClientContext clientContext) {
        super(clientContext);
    }

    @Override
    public Result resultFromStatus(Status status) {
        ArgumentChecks.check(!status.h());
        return status;
    }
}
