/*
 * Builder seeded with the default ServiceOptions instance through ProtoBuilderBase.
 */
package unnamed;

public final class OptionsBinding extends ProtoBuilderBase<ServiceOptions, OptionsBinding>
    implements Injectable {

  public OptionsBinding(ModuleHolder moduleHolder) {
    super(ServiceOptions.getDefaultInstance());
  }
}
