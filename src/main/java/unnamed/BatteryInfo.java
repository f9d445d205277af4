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
        // TODO(gap): the band's status codes (which one means charging) come with issue 5.
        return false;
    }

    public GregorianCalendar getLastCharge() {
        return lastCharge;
    }

    public boolean isFullCharged() {
        // TODO(gap): the band's status codes (which one means full) come with issue 5.
        return false;
    }
}
