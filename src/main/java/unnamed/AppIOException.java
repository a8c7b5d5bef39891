/*
 * A final IOException subclass that carries only a message.
 */
package unnamed;

import java.io.IOException;

public final class AppIOException
        extends IOException
{
    public AppIOException(String message) {
        super(message);
    }

}
