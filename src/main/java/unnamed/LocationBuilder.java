/*
 * Builder for LocationInfo messages, started from LocationInfo's shared default instance.
 */
package unnamed;

public final class LocationBuilder extends ProtoBuilder<LocationInfo, LocationBuilder> implements Injectable {
    public LocationBuilder(LocationInfoToken token) {
        super(LocationInfo.getDefaultInstance());
    }
}
