package unnamed;

/**
 * What the connected band says of itself: model, hardware, firmware and resource versions. A value of
 * -1 (or null) means unknown.
 */
public class FirmwareVersion {
    public boolean isValid;
    public int deviceType = -1;
    public int versionCode = -1;
    /** The firmware version as text, "a.b.c.d". */
    public String versionName;
    public int firmwareVersion = -1;
    public int profileVersion = -1;
    public int hardwareVersion = -1;
    public int hardwareRevision = -1;
    public int feature;
    public int appearance;
    public boolean newHardware;
    public OtherVersion otherVersion;

    public String getVersionString() {
        return versionName;
    }

    public boolean isNewHardware() {
        return newHardware;
    }

    /** Classifies a file picked for flashing by its header; null data is INVALID. */
    public static ResourceType detectType(byte[] data) {
        // TODO(gap): the file headers that tell firmware, watch face, font and resource apart come with the firmware issue.
        return ResourceType.INVALID;
    }
}
