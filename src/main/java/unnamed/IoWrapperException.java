/*
 * IOException subtype that wraps another IOException as its cause, optionally with a message.
 */
package unnamed;

import java.io.IOException;

public final class IoWrapperException extends IOException
{
    public IoWrapperException(IOException cause) { super(cause); }
    public IoWrapperException(String message, IOException cause) { super(message, cause); }
}
