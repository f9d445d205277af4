/*
 * Factory whose get() delegates each call to the module's provideService() and returns the result
 * unchanged.
 */
package unnamed;

public final class ServiceSupplierFactory implements FactoryInterface {


    public final ServiceModule source;
    public ServiceSupplierFactory(ServiceModule source) {
        this.source = source;
    }
    @Override
    public final Object get() {
        return this.source.provideService();
    }


}
