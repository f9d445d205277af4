/*
 * Collects a DeviceSignals snapshot on the given executor and returns it as a future. The task
 * reads the instant-app flag from the package wrapper, the request's value, the app's target SDK,
 * and the results of several ads helper and DynamiteModule calls on the same context, then packs
 * them into one DeviceSignals.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.android.gms.ads.internal.util.zzac;
import com.google.android.gms.ads.internal.util.zzr;
import com.google.android.gms.ads.internal.zzs;
import com.google.android.gms.dynamite.DynamiteModule;

public final class ConfigProvider implements ProviderInterface<DeviceSignals> {
    public final Context context;
    public final ApplicationConfig executor;
    public final RequestInfo requestInfo;

    public ConfigProvider(ApplicationConfig applicationConfig, Context context, RequestInfo requestInfo) {
        this.executor = applicationConfig;
        this.context = context;
        this.requestInfo = requestInfo;
    }

    @Override
    public final ListenableFuture<DeviceSignals> provide() {
        // All of these reads happen when the executor runs the task, not when provide is called.
        return this.executor.submit(() -> {
            boolean instantApp = PackageWrappers.of(this.context).isInstantApp();
            zzs.zzc();
            boolean zzH = zzr.zzH(this.context);
            String value = this.requestInfo.value;
            zzs.zze();
            boolean zzu = zzac.zzu();
            zzs.zzc();
            ApplicationInfo applicationInfo = this.context.getApplicationInfo();
            // A null ApplicationInfo gives a target SDK of 0.
            int targetSdkVersion = applicationInfo == null ? 0 : applicationInfo.targetSdkVersion;
            return new DeviceSignals(instantApp, zzH, value, zzu, targetSdkVersion, DynamiteModule.c(this.context, "com.google.android.gms.ads.dynamite"), DynamiteModule.a(this.context, "com.google.android.gms.ads.dynamite"));
        });
    }
}
