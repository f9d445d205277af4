package unnamed;

/** The version of the band's resource pack; -1 while unknown. */
public class OtherVersion {
    public int version = -1;

    public OtherVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }
}
