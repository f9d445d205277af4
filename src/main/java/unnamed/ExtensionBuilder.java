/*
 * Builder seeded with a fresh ExtensionMessage.create() instance; the source argument is not read.
 */
package unnamed;

public final class ExtensionBuilder extends ProtoBuilderBase<ExtensionMessage, ExtensionBuilder>
        implements Injectable {
    public ExtensionBuilder(ExtensionSource source) {
        super(ExtensionMessage.create());
    }
}
