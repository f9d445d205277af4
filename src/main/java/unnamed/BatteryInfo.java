package unnamed;

import java.util.GregorianCalendar;

/**
 * Battery state reported by the band: level in percent, last charge, charge cycles and status.
 */
public class BatteryInfo {
    public int level;
    public GregorianCalendar lastCharge;
    public int cycles;
    public byte status;
    /** Status byte: 1 on battery, 2 charging, 3 full (both families). */
    public static final byte STATUS_CHARGING = 2, STATUS_FULL = 3;

    public BatteryInfo() {
    }

    public BatteryInfo(byte level, GregorianCalendar lastCharge, int cycles, byte status) {
        this.level = level & 255;
        this.lastCharge = lastCharge;
        this.cycles = cycles;
        this.status = status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPercent() {
        return level;
    }

    public boolean isCharging() {
        return status == STATUS_CHARGING;
    }

    public GregorianCalendar getLastCharge() {
        return lastCharge;
    }

    public boolean isFullCharged() {
        return status == STATUS_FULL;
    }
}
