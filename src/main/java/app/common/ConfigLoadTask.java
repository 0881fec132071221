package app.common;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Runs step 1 on the main thread and hands the settings to the callback, which advances the
 * sequence.
 */
public class ConfigLoadTask implements Runnable {

    public final ConfigSource source;
    public final ConfigLoader.ConfigListener callback;

    public ConfigLoadTask(ConfigSource source, ConfigLoader.ConfigListener callback) {
        this.source = source;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            callback.onConfigLoaded(source.load());
        } catch (IOException e) {
            // The settings file ships with the app; without it nothing can start.
            throw new UncheckedIOException(e);
        }
    }
}
