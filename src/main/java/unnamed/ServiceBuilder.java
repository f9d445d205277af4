/*
 * Fluent builder that writes a consumer, handler, observer and callback into one ServiceConfig
 * through its static setters, returning itself so calls chain. The token argument is accepted but
 * not stored.
 */
package unnamed;

public final class ServiceBuilder {
    public final ServiceConfig target;

    public ServiceBuilder(ServiceConfig target, ServiceBuilderToken token) {
        this.target = target;
    }

    public final ServiceBuilder withConsumer(EventPayload payload) {
        ServiceConfig.setConsumer(target, payload);
        return this;
    }

    public final ServiceBuilder withHandler(EventHandler handler) {
        ServiceConfig.setHandler(target, handler);
        return this;
    }

    public final ServiceBuilder withObserver(EventObserver observer) {
        ServiceConfig.setObserver(target, observer);
        return this;
    }

    public final ServiceBuilder withCallback(EventCallback callback) {
        ServiceConfig.setCallback(target, callback);
        return this;
    }
}
