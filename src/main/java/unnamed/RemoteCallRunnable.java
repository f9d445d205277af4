/*
 * Calls the holder's listener and logs any RemoteException as a warning instead of letting it end
 * the running thread.
 */
package unnamed;

import android.os.RemoteException;

public final class RemoteCallRunnable implements Runnable {
   public final AdListenerHolder target;

   public RemoteCallRunnable(AdListenerHolder target) {
      this.target = target;
   }

   @Override
   public final void run() {
      try {
         AdListenerHolder.getListener(this.target).onEvent();
      } catch (RemoteException e) {
         AdLog.warn("#007 Could not call remote method.", e);
      }

   }
}
