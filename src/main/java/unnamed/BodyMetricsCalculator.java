package unnamed;

/**
 * Body values from one scale reading and the person's height, age and sex. All formulas are plain
 * published estimates; none of them is a medical measurement.
 *
 * Fat-free mass (FFM) comes from the bioimpedance index height^2 / impedance with the NHANES III
 * equations of Sun et al. (2003):
 *   men    FFM = -10.678 + 0.652 H^2/R + 0.262 W + 0.015 R
 *   women  FFM =  -9.529 + 0.696 H^2/R + 0.168 W + 0.016 R
 * (H height in cm, R impedance in ohms, W weight in kg). Without an impedance the fat rate comes
 * from the BMI instead (Deurenberg 1991: fat% = 1.2 BMI + 0.23 age - 10.8 sex - 5.4).
 * From the FFM: fat rate = (W - FFM) / W; body water = 73% of the FFM; bone mass = 5% of the FFM;
 * muscle mass = FFM - bone mass. Basal metabolism is the Mifflin-St Jeor equation.
 *
 * Level limits (each the exclusive upper end of a level):
 *   BMI: 18.5 low, 25 normal, 30 slight obesity (WHO classes).
 *   Fat rate (ACE classes): men 6 / 14 / 18 / 25 %, women 14 / 21 / 25 / 32 %.
 *   Water: men 50 / 65 %, women 45 / 60 %.
 *   Bone mass: 90% / 110% of a reference that depends on sex and weight.
 *   Muscle mass: the muscle a body of this weight carries at the top and at the bottom of the
 *   healthy fat levels.
 *   Visceral fat rating (1..59): 10 high, 15 very high.
 *   Basal metabolism goal: the basal metabolism at the weight of a BMI of 22.
 */
public class BodyMetricsCalculator
{
    public float weight;
    public int height;
    public int age;
    /** 1 male, 0 female. */
    public int sex;
    public int impedance;

    public float fatFreeMass;

    public BodyMetricsCalculator(float weight, int height, int age, int sex, int impedance)
    {
        this.weight = weight;
        this.height = height;
        this.age = age;
        this.sex = sex;
        this.impedance = impedance;

        if (impedance > 0)
        {
            float index = height * height / (float) impedance;
            if (sex == 1) fatFreeMass = -10.678f + 0.652f * index + 0.262f * weight + 0.015f * impedance;
            else fatFreeMass = -9.529f + 0.696f * index + 0.168f * weight + 0.016f * impedance;
        }
        else
        {
            float fat = 1.2f * getBmi() + 0.23f * age - 10.8f * sex - 5.4f;
            fatFreeMass = weight * (1f - fat / 100f);
        }
        fatFreeMass = Math.max(0f, Math.min(weight, fatFreeMass));
    }

    public float getBmi()
    {
        float meters = height / 100f;
        return weight / (meters * meters);
    }

    public float[] getBmiRange()
    {
        return new float[]{ 18.5f, 25f, 30f };
    }

    public float getFatPercentage()
    {
        return (weight - fatFreeMass) / weight * 100f;
    }

    public float[] getFatLevels()
    {
        if (sex == 1) return new float[]{ 6f, 14f, 18f, 25f };
        return new float[]{ 14f, 21f, 25f, 32f };
    }

    public float getWaterPercentage()
    {
        return 0.73f * fatFreeMass / weight * 100f;
    }

    public float[] getWaterRange()
    {
        if (sex == 1) return new float[]{ 50f, 65f };
        return new float[]{ 45f, 60f };
    }

    public float getBoneMass()
    {
        return 0.05f * fatFreeMass;
    }

    public float[] getBoneMassRange()
    {
        float reference;
        if (sex == 1) reference = weight < 65f ? 2.65f : (weight <= 95f ? 3.29f : 3.69f);
        else reference = weight < 50f ? 1.95f : (weight <= 75f ? 2.40f : 2.95f);
        return new float[]{ reference * 0.9f, reference * 1.1f };
    }

    public float getMuscleMass()
    {
        return fatFreeMass - getBoneMass();
    }

    public float[] getMuscleRange()
    {
        float[] fatLevels = getFatLevels();
        return new float[]{ 0.95f * weight * (1f - fatLevels[3] / 100f), 0.95f * weight * (1f - fatLevels[1] / 100f) };
    }

    /**
     * A rating from 1 to 59 that grows by 1 for each 2 points of fat rate above the middle of the
     * healthy fat levels and by 1 for each 10 years above 20, starting from 5.
     */
    public int getVisceralFat()
    {
        float[] fatLevels = getFatLevels();
        float healthyMiddle = (fatLevels[1] + fatLevels[3]) / 2f;
        int rating = Math.round(5f + (getFatPercentage() - healthyMiddle) / 2f + (age - 20) / 10f);
        return Math.max(1, Math.min(59, rating));
    }

    public int[] getVisceralFatRange()
    {
        return new int[]{ 10, 15 };
    }

    public int getBasalMetabolism()
    {
        return mifflinStJeor(weight);
    }

    public int getBasalMetabolismGoal()
    {
        float meters = height / 100f;
        return mifflinStJeor(22f * meters * meters);
    }

    public int mifflinStJeor(float kg)
    {
        return Math.round(10f * kg + 6.25f * height - 5f * age + (sex == 1 ? 5f : -161f));
    }
}
