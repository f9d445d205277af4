package unnamed;

/** A weather answer that could not be read. */
public class WeatherException extends Exception {
    public WeatherException(Throwable cause) {
        super(cause);
    }
}
