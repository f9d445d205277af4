/*
 * Plain holder pairing a firmware file path with its resource type, plus a sync size.
 */
package unnamed;

public class FirmwareInfo {

     public String firmwarePath;

     public ResourceType firmwareType;

     /**
      * Starts at 1500 for every instance, since the constructor does not set it.
      */
     public int syncSize = 1500;

    public FirmwareInfo(String fwPath, ResourceType fwType) {
        firmwarePath = fwPath;
        firmwareType = fwType;
    }

    public String getFirmwarePath() {
        return firmwarePath;
    }

    public int getSyncSize() {
        return syncSize;
    }

    public ResourceType getFirmwareType() {
        return firmwareType;
    }

    @Override
    public String toString() {
        // Uses the label HMFirmwareInfo and prints all three fields.
        return "HMFirmwareInfo{" +
                "fwPath='" + firmwarePath + '\'' +
                ", fwType=" + firmwareType +
                ", syncSize=" + syncSize +
                '\'' +'}';
    }
}
