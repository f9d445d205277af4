/*
 * Holds one forecast day as a nested Info bean that a weather provider fills through setters.
 * getWeatherCode turns the condition text into the band's weather code through
 * YandexWeatherProvider.conditionToCode.
 */
package unnamed;

/** One day of a provider's forecast; index 0 is today. */
public class ForecastItem {
    /**
     * Created together with the item and final, so callers can use info without a null check.
     */
    public final Info info = new Info();

    public static class Info {
        private String city;
        private String country;
        private float temp;
        private float minTemp;
        private float maxTemp;
        private int humidity;
        private String condition;

        public void setCity(String city) {
            this.city = city;
        }

        public String getCity() {
            return city;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setTemp(float temp) {
            this.temp = temp;
        }

        public float getTemp() {
            return temp;
        }

        public void setMinTemp(float minTemp) {
            this.minTemp = minTemp;
        }

        public float getMinTemp() {
            return minTemp;
        }

        public void setMaxTemp(float maxTemp) {
            this.maxTemp = maxTemp;
        }

        public float getMaxTemp() {
            return maxTemp;
        }

        public void setHumidity(int humidity) {
            this.humidity = humidity;
        }

        public int getHumidity() {
            return humidity;
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }

        public String getCondition() {
            return condition;
        }

        /** The band's weather code for the condition; 0 (clear) while there is none. */
        public int getWeatherCode() {
            // The null check keeps conditionToCode from ever receiving null; a day whose condition
            // was never set reports code 0.
            return condition == null ? 0 : YandexWeatherProvider.conditionToCode(condition);
        }
    }
}
