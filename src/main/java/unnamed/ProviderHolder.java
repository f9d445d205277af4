/*
 * Pairs a version number, kept by HolderBase, with a view listener.
 */
package unnamed;

public final class ProviderHolder extends HolderBase {
	public final ViewListener callback;

	public ProviderHolder(int version, ViewListener apk) {
		super(version);
		this.callback = apk;
	}
}
