package unnamed;

public final class LiteRegistrar implements ModuleProvider2<EntryType> {
}
