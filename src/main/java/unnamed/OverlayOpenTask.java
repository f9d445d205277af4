/*
 * Runnable that keeps an ad web view and an overlay info parcel; when run, it calls zzs.zzb, then
 * passes the value zzbuc.b gives for the web view, the parcel and true to zzm.zza.
 */
package unnamed;

import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;
import com.google.android.gms.ads.internal.overlay.zzm;
import com.google.android.gms.ads.internal.zzs;
import com.google.android.gms.internal.ads.zzbuc;

public final class OverlayOpenTask implements Runnable {
    public final zzbuc adWebView;
    public final AdOverlayInfoParcel overlayInfo;

    public OverlayOpenTask(zzbuc webView, AdOverlayInfoParcel adOverlayInfoParcel) {
        this.adWebView = webView;
        this.overlayInfo = adOverlayInfoParcel;
    }

    @Override
    public final void run() {
        zzs.zzb();
        zzm.zza(zzbuc.b(this.adWebView), this.overlayInfo, true);
    }
}
