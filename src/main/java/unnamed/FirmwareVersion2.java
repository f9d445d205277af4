/*
 * Decodes a two-byte version field into a version string.
 */
package unnamed;

public final class FirmwareVersion2 {

    /**
     * Skips 2 bytes. The major is the first byte's upper seven bits. The minor is the first byte's
     * lowest bit moved to bit 5, combined with the second byte's top five bits. Majors other than
     * 4, 5, 7, 8 and 9 give null. For example, 0x08 and 0x50 give major 4, minor 10 and the text
     * ".04.10" after the type prefix.
     */
    public static FirmwareVersion2 parseVersion(ByteReader data){
        data.skip(2);
        String type = "";
        int value1 = data.readByte();
        int value2 = value1>>1;
        int value3 = data.readByte();
        int value = (((value1 & 1) << 5) | (value3 >> 3));
        if((value2 == 4) || (value2 == 5) || (value2 == 7)) {
            type = "";
        }else if(value2 == 8) {
            type = "";
        }else if(value2 == 9){
            type = "";
        }else{
            return null;
        }
        String str = "";
        // Minors below 10 get a leading zero, so 3 prints as 03.
        if(value < 10) {
            str = ".0";
        }else {
            str = ".";
        }
        StringBuilder buffer = new StringBuilder(type.length()+24+str.length());
        buffer.append(type);
        buffer.append(".0");
        buffer.append(value2);
        buffer.append(str);
        buffer.append(value);
        String version = buffer.toString();
        return new FirmwareVersion2(value2,value,version);
    }

    public final String version;
    public FirmwareVersion2(int major, int minor, String version) {
        this.version = version;
    }
}
