/*
 * An IOException that carries a firmware error message, optionally with its underlying cause.
 */
package unnamed;

import java.io.IOException;

public class FirmwareIOException extends IOException {

    public FirmwareIOException(String message) {
        super(message);
    }

    public FirmwareIOException(String message, Throwable cause) {
        super(message, cause);
    }

}
