/*
 * Collects version strings from a configured list of mediation adapters and returns them as a
 * future AdapterVersionSignal. provide() either completes at once with an empty Bundle or hands
 * the work to the executor, which builds one nested Bundle per adapter name. The shared
 * CollectorState limits collection to a single run: it is set before the task is submitted, so any
 * later call gets the empty result.
 */
package unnamed;

import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public final class AdapterVersionCollector implements ProviderInterface<AdapterVersionSignal> {
    public final ApplicationConfig executor;
    public final AdapterFactory adapterFactory;
    public final AdapterConfig config;
    public final CollectorState state;

    public AdapterVersionCollector(ApplicationConfig executor, AdapterFactory adapterFactory, AdapterConfig config, CollectorState state) {
        this.executor = executor;
        this.adapterFactory = adapterFactory;
        this.config = config;
        this.state = state;
    }

    @Override // unnamed.ProviderInterface
    public final ResultFuture<AdapterVersionSignal> provide() {
        ConfigFlag<String> flag = ConfigFlags.adapterList;
        // Any one of three conditions gives the empty signal: no adapter list in the flag store,
        // collection already done, or collection disabled in config.
        if (StringUtil.isEmpty(FlagStore.getInstance().get(flag)) || this.state.isCollected() || !this.config.isEnabled()) {
            return FutureUtil.completed(new AdapterVersionSignal(new Bundle(), null));
        }
        this.state.setCollected(true);
        return this.executor.submit(() -> {
            ConfigFlag<String> adapterFlag = ConfigFlags.adapterList;
            // The flag is read again inside the task and split on semicolons, so "a;b" yields two
            // names and two nested bundles keyed "a" and "b".
            List<String> adapterNames = Arrays.asList(FlagStore.getInstance().get(adapterFlag).split(";"));
            Bundle bundle = new Bundle();
            for (String adapterName : adapterNames) {
                try {
                    // A failure while creating or preparing an adapter skips that name entirely. A
                    // failure reading one version below still keeps the other key.
                    MediationAdapter adapter = this.adapterFactory.createAdapter(adapterName, new JSONObject());
                    adapter.prepare();
                    Bundle versions = new Bundle();
                    try {
                        VersionInfo sdkVersion = adapter.getSdkVersion();
                        if (sdkVersion != null) {
                            versions.putString("sdk_version", sdkVersion.toString());
                        }
                    } catch (AdapterException ignored) {
                    }
                    try {
                        VersionInfo adapterVersion = adapter.getAdapterVersion();
                        if (adapterVersion != null) {
                            versions.putString("adapter_version", adapterVersion.toString());
                        }
                    } catch (AdapterException ignored) {
                    }
                    bundle.putBundle(adapterName, versions);
                } catch (AdapterException ignored) {
                }
            }
            return new AdapterVersionSignal(bundle, null);
        });
    }
}
