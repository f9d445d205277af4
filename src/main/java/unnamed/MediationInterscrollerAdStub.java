/*
 * Server-side binder stub for the mediation interscroller ad interface. asInterface returns the
 * local implementation when the binder is in the same process and wraps any other binder in a
 * proxy. dispatchTransaction maps transaction codes to the abstract methods and writes their
 * replies.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class MediationInterscrollerAdStub extends BinderBase implements MediationInterscrollerAdApi {
   public MediationInterscrollerAdStub() {
      super("com.google.android.gms.ads.internal.mediation.client.IMediationInterscrollerAd");
   }

   public static MediationInterscrollerAdApi asInterface(IBinder binder) {
      IInterface result;
      // A null binder yields a null interface rather than a proxy.
      if(binder == null) {
         result = null;
      } else {
         result = binder.queryLocalInterface("com.google.android.gms.ads.internal.mediation.client.IMediationInterscrollerAd");
         if(result instanceof MediationInterscrollerAdApi) {
            result = (MediationInterscrollerAdApi)result;
         } else {
            // A proxy is used when queryLocalInterface finds nothing of this type, meaning the
            // implementation lives in another process.
            result = new MediationInterscrollerAdProxy(binder);
         }
      }

      return (MediationInterscrollerAdApi)result;
   }

   @Override
   public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      boolean result;
      boolean handled;
      dispatch: {
         switch(code) {
         case 1:
            AdObject view = this.getView();
            // The no-exception marker must come before the value, because the reading side expects
            // that order.
            reply.writeNoException();
            ParcelUtils.writeInterface(reply, view);
            break;
         case 2:
            boolean delay = this.shouldDelayRendering();
            reply.writeNoException();
            ParcelUtils.writeBoolean(reply, delay);
            break;
         // An unknown code, for example 3, breaks out of the labeled block before handled is set
         // to true, so false is returned and the transaction is reported as unhandled.
         default:
            handled = false;
            break dispatch;
         }

         handled = true;
      }

      result = handled;
      return result;
   }
}
