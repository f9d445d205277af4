/*
 * Holds one delegate reference behind a lock object: getDelegate and setDelegate each synchronize
 * on that lock. Every other override ignores its arguments and throws a RemoteException instead of
 * returning a value. No call order is required, and nothing but the delegate is stored.
 */
package unnamed;

import android.os.RemoteException;

// Only the delegate can be set and read; every other call fails.
public final class AdManagerStub extends AdManagerBase {

    /**
     * Monitor for both delegate accessors; the field is public, so any code that synchronizes on
     * it also blocks getDelegate and setDelegate while it holds it.
     */
    public final Object lock = new Object();

    /**
     * setDelegate writes this under the lock, and volatile makes the latest write visible even to
     * code that reads the public field directly without taking the lock.
     */
    public volatile AdManagerDelegate delegate;

    @Override
    public final AdManagerDelegate getDelegate() throws RemoteException {
        synchronized (this.lock) {
            return this.delegate;
        }
    }

    @Override
    public final void setDelegate(AdManagerDelegate adManagerDelegate) throws RemoteException {
        synchronized (this.lock) {
            this.delegate = adManagerDelegate;
        }
    }

    /**
     * Like each action and query override below, this throws a RemoteException with no message, so
     * a caller must catch it rather than expect a result.
     */
    @Override
    public final void performAction() throws RemoteException {
        throw new RemoteException();
    }

    @Override
    public final void performAlternateAction() throws RemoteException {
        throw new RemoteException();
    }

    @Override
    public final void setEnabled(boolean enabled) throws RemoteException {
        throw new RemoteException();
    }

    @Override
    public final boolean isEnabled() throws RemoteException {
        throw new RemoteException();
    }

    @Override
    public final int getStatus() throws RemoteException {
        throw new RemoteException();
    }

    @Override
    public final float getPrimaryValue() throws RemoteException {
        throw new RemoteException();
    }

    @Override
    public final float getSecondaryValue() throws RemoteException {
        throw new RemoteException();
    }

    @Override
    public final float getRatio() throws RemoteException {
        throw new RemoteException();
    }

    @Override
    public final boolean isFeatureAvailable() throws RemoteException {
        throw new RemoteException();
    }

    @Override
    public final boolean isOptionAvailable() throws RemoteException {
        throw new RemoteException();
    }

    @Override
    public final void performFinalAction() throws RemoteException {
        throw new RemoteException();
    }
}
