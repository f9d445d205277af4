package unnamed;

import evmero.mibandmaster.MainService;

/** The user's weight as calories and the home screen take it. */
public class WeightData {

    /** The last scale reading (kg) of the main profile, else the weight the user entered. */
    public static float getWeight() {
        float last = WeightDatabase.getLastWeight();
        return last != -1f ? last : MainService.userSettings.userInfoWeight;
    }
}
