package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * Shared JSON codecs. The stream converter uses only toString, so it accepts any object and always
 * encodes as UTF-8.
 */
public final class JsonCodecs {
    /**
     * The UTF-8 encoding.
     */
    public static final Charset UTF8 = Charset.forName("UTF-8");

    public static final TypedCallback<JSONObject> JSON_SERIALIZER = new JsonSerializer();

    /**
     * Converts an object's string form into a UTF-8 byte stream.
     */
    public static final OutputConverter<InputStream> JSON_STREAM_CONVERTER = object ->
            new ByteArrayInputStream(object.toString().getBytes(UTF8));
}
