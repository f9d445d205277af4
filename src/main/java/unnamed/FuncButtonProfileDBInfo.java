/*
 * Carries one func_button_profile row between FuncButtonProfileDb and its callers. The id is read
 * back from the database, is left out of inserts so SQLite assigns it, and keys updates. An id of
 * -1 marks an object that has not been stored yet.
 */
package unnamed;

/**
 * One row of the function-button profile table. The int flags are 1 for on and 0 for off.
 */
public class FuncButtonProfileDBInfo {
    /**
     * Never written by toContentValues, so setting it has no effect on insert; updateProfile uses
     * it to pick the row.
     */
    public int id;
    public String name;
    /**
     * Stored as text; createDefaultRow fills it with Constants.NO_PLAYER_PACKAGE.
     */
    public String playerPackage;
    public int timeInterval;
    public int headsetConnect;
    public int headsetDisconnect;
    public int callConnect;
    public int lowLatencyAlways;
    public int showTrackName;
    public int trackNameTranslit;
    public int longTapEndCall;

    public FuncButtonProfileDBInfo(int id, String name, String playerPackage, int timeInterval, int headsetConnect,
                                   int headsetDisconnect, int callConnect, int lowLatencyAlways, int showTrackName,
                                   int trackNameTranslit, int longTapEndCall) {
        this.id = id;
        this.name = name;
        this.playerPackage = playerPackage;
        this.timeInterval = timeInterval;
        this.headsetConnect = headsetConnect;
        this.headsetDisconnect = headsetDisconnect;
        this.callConnect = callConnect;
        this.lowLatencyAlways = lowLatencyAlways;
        this.showTrackName = showTrackName;
        this.trackNameTranslit = trackNameTranslit;
        this.longTapEndCall = longTapEndCall;
    }
}
