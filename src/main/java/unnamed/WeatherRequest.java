package unnamed;

import java.util.HashMap;

/** Where the weather is asked for: coordinates, or a city id for the city provider. */
public class WeatherRequest {
    public HashMap<String, String> params = new HashMap<>();
    public float latitude;
    public float longitude;
    public int cityId;

    public WeatherRequest(float latitude, float longitude, int cityId) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.cityId = cityId;
    }

    public float getLat() {
        return latitude;
    }

    public float getLon() {
        return longitude;
    }
}
