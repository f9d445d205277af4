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

    /** The CRC32 of the file last picked on the watch-face screen (ChooseWatchfaceActivity). */
    public static long watchfaceCrc32;

    /**
     * Classifies a file picked for flashing by what the code knows of file contents: the CRC32s that the
     * firmware server gave for the latest firmware, resource and font (and the known font's), and the
     * watch face picked on the watch-face screen. The file headers that would tell any other firmware,
     * watch face, font or resource apart are not in the code, so such a file (and null or empty data)
     * is INVALID.
     */
    public static ResourceType detectType(byte[] data) {
        if (data == null || data.length == 0) return ResourceType.INVALID;
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(data);
        long value = crc.getValue();
        if (value == FirmwareUpdater.firmwareCrc32) return ResourceType.FIRMWARE;
        if (value == watchfaceCrc32) return ResourceType.FIRMWARE_DIAL;
        if (value == FirmwareUpdater.resourceCrc32) {
            return evmero.mibandmaster.MainService.bandManager.isMiBand4OrLater() ? ResourceType.RESOURCE_COMPRESS : ResourceType.RESOURCE;
        }
        if (value == FirmwareUpdater.fontCrc32 || value == 803475907L) return ResourceType.FONT;
        return ResourceType.INVALID;
    }
}
