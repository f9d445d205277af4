/*
 * Wraps an IBinder as a BaseBinderProxy under the given auth service interface descriptor.
 */
package unnamed;

import android.os.IBinder;

public final class AuthServiceProxy extends BaseBinderProxy implements AuthService {
    public AuthServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.auth.api.internal.IAuthService");
    }
}
