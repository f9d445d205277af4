/*
 * Passes the stored error parcel to the onFailed method of each ConnectionCallback it receives.
 */
package unnamed;

public final class ConsumerAdapter implements Consumer2
{
    public final AdErrorParcel target;

    public ConsumerAdapter(AdErrorParcel target) { this.target = target; }

    @Override
    public final void accept(Object value) { ((ConnectionCallback)value).onFailed(target); }
}
