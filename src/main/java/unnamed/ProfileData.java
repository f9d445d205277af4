package unnamed;

/**
 * One weight profile, a row of the weight_profile table (WeightProfileDB). The birthday month is
 * 1-based, as DatePreference writes it.
 */
public class ProfileData
{
    public int id;
    public String name;
    public int gender;
    /** Height in cm. */
    public int height;
    public int birthDay;
    public int birthMonth;
    public int birthYear;

    public ProfileData(int id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public ProfileData(int id, String name, int gender, int height, int birthDay, int birthMonth, int birthYear)
    {
        this.id = id;
        this.name = name;
        this.gender = gender;
        this.height = height;
        this.birthDay = birthDay;
        this.birthMonth = birthMonth;
        this.birthYear = birthYear;
    }
}
