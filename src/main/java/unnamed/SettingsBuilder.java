/*
 * Builder for EcKeyParams messages, started from EcKeyParams' shared default instance.
 */
package unnamed;

public final class SettingsBuilder extends ProtoBuilder<EcKeyParams, SettingsBuilder> implements Injectable {
    public SettingsBuilder(EcKeyParamsToken token) {
        super(EcKeyParams.getDefaultInstance());
    }
}
