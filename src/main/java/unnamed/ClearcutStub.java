/*
 * Turns a binder into an IClearcutService: a null binder gives null, a same-process implementation
 * is returned as is, and anything else is wrapped in a ClearcutProxy.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public abstract class ClearcutStub extends BinderBase implements IClearcutService {

    //获取代理
    public static IClearcutService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }

        // A non-null result here means the binder's implementation lives in this process.
        IInterface iInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.clearcut.IClearcut");

        if (iInterface instanceof IClearcutService) {
            return (IClearcutService) iInterface;
        }

        return new ClearcutProxy(iBinder);
    }

    protected ClearcutStub() {
        super(null);
    }

}
