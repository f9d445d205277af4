/*
 * Factory that builds a new TimedCache on every get(), from the lazily provided source and clock,
 * passing 10000L.
 */
package unnamed;

public final class TimedCacheFactory implements FactoryInterface {
    public final Lazy<CacheSource> source;
    public final Lazy<Clock2> clock;

    public TimedCacheFactory(Lazy<CacheSource> source, Lazy<Clock2> clock) {
        this.source = source;
        this.clock = clock;
    }

    @Override
    public final Object get() {
        // The source Lazy is cast to CacheSourceFactory, so any other implementation makes get()
        // throw ClassCastException.
        CacheSource source = ((CacheSourceFactory) this.source).get();
        Clock2 pClock = this.clock.get();
        return new TimedCache<>(source, 10000L, pClock);
    }
}
