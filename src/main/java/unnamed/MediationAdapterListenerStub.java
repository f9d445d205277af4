/*
 * Receiving side of the Binder interface named by the Google Mobile Ads mediation listener
 * descriptor. dispatchTransaction turns each incoming transaction code into a call on a method the
 * subclass supplies. asInterface does the lookup for callers: it returns a same-process
 * implementation registered under the descriptor, or else an AdapterListenerProxy that forwards
 * calls over the binder. Each case reads its arguments in the order the sender wrote them, so that
 * read order must match the remote side.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class MediationAdapterListenerStub extends BinderStub3 implements AdapterListener
{
    public MediationAdapterListenerStub()
    {
        super("com.google.android.gms.ads.internal.mediation.client.IMediationAdapterListener");
    }

    public static AdapterListener asInterface(IBinder iBinder)
    {
        // A null binder yields null rather than a proxy.
        if(iBinder == null) return null;

        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.mediation.client.IMediationAdapterListener");

        // queryLocalInterface finds an implementation only when the binder lives in this process.
        // A remote binder gets wrapped in a new proxy instead.
        if(queryLocalInterface instanceof AdapterListener) return (AdapterListener) queryLocalInterface;
        else return new AdapterListenerProxy(iBinder);
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException
    {
        ResponseMetadataProxy responseMetadata;
        IInterface queryLocalInterface;

        switch (code)
        {
            case 1: zze(); break;
            case 2: zzf(); break;
            case 3: onErrorCode(parcel.readInt()); break;
            case 4: zzh(); break;
            case 5: zzi(); break;
            case 6: zzj(); break;
            case 7:
            {
                IBinder readStrongBinder = parcel.readStrongBinder();
                // The metadata binder is cast when a local ResponseMetadataProxy is registered,
                // otherwise wrapped in a new one. A null binder stays null.
                if(readStrongBinder == null) responseMetadata = null;
                else
                {
                    queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.ads.internal.mediation.client.IMediationResponseMetadata");
                    if(queryLocalInterface instanceof ResponseMetadataProxy) responseMetadata = (ResponseMetadataProxy) queryLocalInterface;
                    else responseMetadata = new ResponseMetadataProxy(readStrongBinder);
                }
                break;
            }
            case 8: zzk(); break;
            // Java evaluates arguments left to right, so the first string in the parcel becomes
            // the first argument. Case 22 likewise reads the int before the string.
            case 9: onEvent(parcel.readString(), parcel.readString()); break;
            case 10: ClientCallbackHelper.asInterface(parcel.readStrongBinder()); parcel.readString(); break;
            case 11: zzn(); break;
            case 12: parcel.readString(); break;
            case 13: onNotified(); break;
            case 14: onRequest(ParcelUtil2.readParcelable(parcel, RequestParcel.CREATOR)); break;
            case 15: zzq(); break;
            case 16: onAdapterAttached(ParcelableAdapterHelper.asInterface(parcel.readStrongBinder())); break;
            case 17: onStatusCode(parcel.readInt()); break;
            case 18: zzt(); break;
            case 19: ParcelUtil2.readParcelable(parcel, Bundle.CREATOR); break;
            case 20: zzu(); break;
            case 21: onMessage(parcel.readString()); break;
            case 22: onErrorMessage(parcel.readInt(), parcel.readString()); break;
            case 23: onErrorParcel(ParcelUtil2.readParcelable(parcel, AdErrorParcel.CREATOR)); break;
            case 24: onFailureParcel(ParcelUtil2.readParcelable(parcel, AdErrorParcel.CREATOR)); break;
            // Unknown codes return false without touching reply, so the transaction counts as
            // unhandled.
            default: return false;
        }

        // Every handled code ends by writing an empty no-exception header, which the caller reads
        // before any result.
        reply.writeNoException();
        return true;
    }
}
