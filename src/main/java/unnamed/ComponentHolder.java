/*
 * Gives callers access to one storage source and one settings source.
 */
package unnamed;

public interface ComponentHolder {
	StorageSource getStorage();

	SettingsSource getSettings();
}
