/*
 * Builds a ModuleInfo asynchronously. zza submits a task to scheduler, and that task reads app
 * info and context from contextProvider when it runs, together with the value of zzs.zzm().zzk().
 */
package unnamed;

import com.google.android.gms.ads.internal.zzs;

public final class ModuleProvider implements ProviderInterface<ModuleInfo>
{
	public final ApplicationConfig scheduler;
	public final ContextHolder contextProvider;

	@Override
    public final FutureValue<ModuleInfo> zza()
	{
		return scheduler.submit(() -> new ModuleInfo(contextProvider.getAppInfo(), contextProvider.getContext(), zzs.zzm().zzk()));
	}

	public ModuleProvider(ApplicationConfig scheduler, ContextHolder contextProvider)
	{
		this.scheduler = scheduler;
		this.contextProvider = contextProvider;
	}
}
