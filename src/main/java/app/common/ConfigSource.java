package app.common;

import java.io.IOException;
import java.util.Properties;

/**
 * Where step 1 reads the app's settings from.
 */
public interface ConfigSource {

    /** Reads the settings and applies the app-wide ones; returns them all for the other steps. */
    Properties load() throws IOException;
}
