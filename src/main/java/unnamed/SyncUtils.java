package unnamed;

import java.util.Locale;

import evmero.mibandmaster.MainService;

/**
 * One weight reading parsed from a scale packet (WeightUtil.parseWeightData and
 * parseWeightDataBodyFat), live or from the scale's history.
 *
 * The control byte of a packet carries the unit bits, the "stabilized" bit and the "weight removed"
 * bit. The weight is kept in kg whatever unit the scale used; displayWeight shows it in the unit of
 * the app's settings.
 *
 * The 16-bit impedance field: 0 while no impedance was measured, IMPEDANCE_MEASURING while the scale
 * is still measuring it, IMPEDANCE_FAILED when the measurement failed (no skin contact), otherwise
 * the body impedance in ohms.
 */
public class SyncUtils
{
    /** Unit bits of the control byte: 0 kg, 0x01 lbs, 0x10 catty (jin). */
    public static final int UNIT_MASK = 0x11;
    /** Set while the reading is stable. */
    public static final int STABILIZED_MASK = 0x20;
    /** Set when the weight was taken off the scale. */
    public static final int WEIGHT_REMOVED_MASK = 0x80;
    /** Catty unit bit of the second control byte of a body-fat packet. */
    public static final int ALT_UNIT_MASK = 0x40;

    public static final int UNIT_KG = 0;
    public static final int UNIT_LBS = 1;
    public static final int UNIT_CATTY = 16;

    public static final int IMPEDANCE_MEASURING = 0xFFFE;
    public static final int IMPEDANCE_FAILED = 0xFFFF;

    public int unit;
    /** Weight in kg. */
    public float weight;
    /** Time of the reading, seconds since the epoch. */
    public int timestamp;
    public boolean stabilized;
    public boolean weightRemoved;
    public boolean fromHistory;
    public int impedance;
    /** The weight in the settings' unit (kg, or lbs when distanceUnit is 1), two decimals. */
    public String displayWeight;

    public SyncUtils(int unit, float weight, int timestamp, boolean stabilized, boolean weightRemoved)
    {
        this.unit = unit;
        if (unit == UNIT_LBS) weight = weight * 0.45359237f;
        else if (unit == UNIT_CATTY) weight = weight / 2f;
        this.weight = weight;
        this.timestamp = timestamp;
        this.stabilized = stabilized;
        this.weightRemoved = weightRemoved;

        float shown = weight;
        if (MainService.userSettings != null && MainService.userSettings.distanceUnit == 1) shown = weight / 0.45359237f;
        displayWeight = String.format(Locale.US, "%.2f", shown);
    }

    public void setImpedance(int impedance)
    {
        this.impedance = impedance;
    }

    /** A stable reading that carries a body impedance: the measurement is complete. */
    public boolean isFinished()
    {
        return stabilized && hasImpedance(impedance);
    }

    public boolean isMeasuringImpedance()
    {
        return impedance == IMPEDANCE_MEASURING;
    }

    public boolean isImpedanceFailed()
    {
        return isImpedanceFailed(impedance);
    }

    public static boolean isImpedanceFailed(int impedance)
    {
        return impedance == IMPEDANCE_FAILED;
    }

    public static boolean hasImpedance(int impedance)
    {
        return impedance > 0 && impedance < IMPEDANCE_MEASURING;
    }
}
