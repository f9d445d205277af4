/*
 * Builds an ads signal request by first collecting a signals Bundle as a pipeline stage and then
 * joining it with a token future into a RequestParcel. The constructor stores the app, package, ad
 * unit and device details that become parcel fields. buildRequestParcel calls buildSignalsBundle
 * itself, so each call collects a fresh Bundle.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.android.gms.ads.internal.util.zzg;

import java.util.List;

public final class SignalRequestFactory
{
    public final TaskPipeline executor;
    public final SignalSource signalSource;
    public final ApplicationInfo applicationInfo;
    public final String adUnitId;
    public final List<String> testDeviceIds;
    public final PackageInfo packageInfo;
    public final ValueProvider<ListenableFuture<String>> tokenSupplier;
    public final String userAgent;
    public final SignalCollector<Bundle> bundleSupplier;

    public final ListenableFuture<RequestParcel> buildRequestParcel()
    {
        ListenableFuture<Bundle> bundleFuture = buildSignalsBundle();
        // The bundle future and the token future are both passed to combine under the
        // REQUEST_PARCEL stage before the parcel is built.
        return executor.combine(TaskStage.REQUEST_PARCEL, bundleFuture, tokenSupplier.get()).then(() ->
        {
            // The same bundleFuture instance given to combine is read here, so the parcel carries
            // the bundle that stage was built on; the last two constructor arguments are passed as
            // null.
            return new RequestParcel(bundleFuture.get(), signalSource, applicationInfo, adUnitId, testDeviceIds, packageInfo, tokenSupplier.get().get(), userAgent, null, null);
        }).build();
    }
    public final ListenableFuture<Bundle> buildSignalsBundle()
    {
        // Hands a new empty Bundle to the collector and wraps the result as a SIGNALS stage on the
        // shared executor.
        return(TaskChain.start(bundleSupplier.collect(new Bundle()), TaskStage.SIGNALS, executor).build());
    }

    public SignalRequestFactory(TaskPipeline executor, SignalSource signalSource, ApplicationInfo applicationInfo, String adUnitId, List<String> testDeviceIds, PackageInfo packageInfo, ValueProvider<ListenableFuture<String>> tokenSupplier, zzg util, String userAgent, SignalCollector<Bundle> supplier)
    {
        this.executor = executor;
        this.signalSource = signalSource;
        this.applicationInfo = applicationInfo;
        this.adUnitId = adUnitId;
        this.testDeviceIds = testDeviceIds;
        this.packageInfo = packageInfo;
        this.tokenSupplier = tokenSupplier;
        this.userAgent = userAgent;
        this.bundleSupplier = supplier;
    }
}
