/*
 * Passes ad-click events on to a remote listener that can be swapped at any time. Both methods
 * lock on this, so a click never sees a half-set delegate, and a null delegate turns clicks into a
 * no-op.
 */
package unnamed;

import android.os.RemoteException;

import javax.annotation.concurrent.GuardedBy;

public final class AdClickListener implements AdClickCallback
{
    @GuardedBy("this")
    public RemoteAdClickListener delegate;

    @Override
    public final synchronized void onAdClicked()
    {
        if (null != this.delegate)
        {
            try
            {
                delegate.onAdClicked();
            }
            catch (RemoteException e)
            {
                // The RemoteException is logged and swallowed, so a failing remote side does not
                // reach the caller that reported the click.
                AdLogger.logException("Remote Exception at onAdClicked.", e);
            }
        }
    }

    public final synchronized void setDelegate(RemoteAdClickListener delegate)
    {
        this.delegate = delegate;
    }
}
