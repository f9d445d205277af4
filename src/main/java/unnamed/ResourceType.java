/*
 * Lists resource kinds, each tagged with a one-byte code that getCode returns.
 */
package unnamed;

public enum ResourceType
{
    FIRMWARE((byte) (0x00)),
    FONT((byte) (0x01)),
    FONT_LATIN((byte) (0x0B)),
    RESOURCE((byte) (0x02)),
    /**
     * A cast such as (byte) 0x82 wraps to a negative value: 0x82 is -126, 0x80 is -128, 0xfe is -2
     * and 0xff is -1. Compare codes as bytes, or mask them with 0xff first.
     */
    RESOURCE_COMPRESS((byte) (0x82)),
    RESOURCE_BASE((byte) (0x83)),
    FIRMWARE_GPS((byte) (0x03)),
    FIRMWARE_GPS_CEP((byte) (0x04)),
    FIRMWARE_GPS_ALM((byte) (0x05)),
    FIRMWARE_GPS_NMEA((byte) (0x06)),
    FIRMWARE_AS7000((byte) (0x07)),
    FIRMWARE_DIAL((byte) (0x08)),
    FIRMWARE_NB((byte) (0x0C)),

    FIRMWARE_BOOTLOADER((byte) (0xfe)),
    FIRMWARE_QUERY((byte) (0xff)),
    INVALID((byte) (0x80));

    public byte code;

    ResourceType(byte code)
    {
        this.code = code;
    }

    public byte getCode()
    {
        return code;
    }
}
