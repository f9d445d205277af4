package unnamed;

/**
 * One scale measurement, a row of the weight table (WeightDatabase). The record is keyed by its
 * time in seconds. Weights and masses are in kg. The limit fields hold the level limits computed for
 * this record's body values (WeightUtil.calculateBodyMetrics); -1 means not computed yet.
 */
public class WeightRecord
{
    public int time;
    public float weight;
    public int impedance;
    public int profileId;

    public float moisture;
    public float muscle;
    public float boneMass;
    public int visceralFat;
    public float fatRate;
    public float bmi;
    public int bmr;

    public float moistureInsufficientMax = -1;
    public float moistureNormalMax = -1;
    public float muscleInsufficientMax = -1;
    public float muscleNormalMax = -1;
    public float boneMassInsufficientMax = -1;
    public float boneMassNormalMax = -1;
    public float fatRateVeryLowMax = -1;
    public float fatRateLowMax = -1;
    public float fatRateNormalMax = -1;
    public float fatRateAboveAverageMax = -1;
    public int visceralFatNormalMax = -1;
    public int visceralFatHighMax = -1;
    public int bmrGoal = -1;
    public float bmiLowMax = -1;
    public float bmiNormalMax = -1;
    public float bmiSlightObesityMax = -1;
}
