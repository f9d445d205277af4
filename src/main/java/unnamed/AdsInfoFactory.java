/*
 * Supplies one shared Callable that, on each call, builds a fresh AdsInfo from two values read
 * through zzs.zzm().
 */
package unnamed;

import com.google.android.gms.ads.internal.zzs;

import java.util.concurrent.Callable;

public final class AdsInfoFactory implements Callable {

    public static final Callable FACTORY = new AdsInfoFactory();

    @Override
    public final Object call() {
        return new AdsInfo(zzs.zzm().zzi(), zzs.zzm().zzm());
    }
}
