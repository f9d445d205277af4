/*
 * Each get call builds a new ViewModule from five lazily supplied parts: settings, context, data,
 * view and event sink. Three of the providers are reached through concrete module types instead of
 * the Lazy interface.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public final class ViewModuleFactory implements ValueSupplier {
    public final Lazy<ModuleSettings> settingsProvider;
    public final Lazy<Context> contextProvider;
    public final Lazy<ModuleData> dataProvider;
    public final Lazy<View> viewProvider;
    public final Lazy<ModuleEvents> eventProvider;

    public ViewModuleFactory(Lazy<ModuleSettings> settingsProvider, Lazy<Context> contextProvider, Lazy<ModuleData> dataProvider, Lazy<View> viewProvider, Lazy<ModuleEvents> eventProvider) {
        this.settingsProvider = settingsProvider;
        this.contextProvider = contextProvider;
        this.dataProvider = dataProvider;
        this.viewProvider = viewProvider;
        this.eventProvider = eventProvider;
    }

    @Override
    public final Object get() {
        // The settings, context and view providers are cast to concrete classes and called through
        // their own methods. Each must really be that class, or a ClassCastException is thrown
        // here.
        ModuleSettings settings = ((SettingsFactory) this.settingsProvider).get();
        Context context = ((ContextModule) this.contextProvider).provideContext();
        ModuleData data = this.dataProvider.get();
        View view = ((ViewProviderModule) this.viewProvider).provideView();
        ModuleEvents event = this.eventProvider.get();
        // Arguments are passed in the order of the ViewModule constructor, so if that
        // constructor's parameters change, this call must change with them.
        return new ViewModule(settings, context, data, view, event);
    }
}
