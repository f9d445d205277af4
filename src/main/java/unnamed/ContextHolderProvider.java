/*
 * Factory that wraps the lazily supplied Context in a new ContextHolder on each get.
 */
package unnamed;

import android.content.Context;

public final class ContextHolderProvider implements FactoryInterface {
    public final Lazy<Context> contextProvider;

    @Override
    public final Object get() {
        // The lazy must be a ContextProvider, or the cast fails.
        Context context = ((ContextProvider) this.contextProvider).getContext();
        return new ContextHolder(context);
    }

    public ContextHolderProvider(Lazy<Context> lazy) {
        this.contextProvider = lazy;
    }
}
