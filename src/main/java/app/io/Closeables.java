/*
 * Closes an InputStream, ignoring null and logging an IOException at WARNING instead of throwing
 * it; runtime exceptions from close still propagate.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class Closeables {
    static final Logger LOGGER = Logger.getLogger(Closeables.class.getName());

    public static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException e) {
            LOGGER.logp(Level.WARNING, "com.google.common.io.Closeables", "close",
                    "IOException thrown while closing Closeable.", e);
        }
    }
}
