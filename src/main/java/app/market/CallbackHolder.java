package app.market;

import app.common.ConfigLoader;

/**
 * Carries the activity state for the config loader and adds no behaviour of its own.
 */
public class CallbackHolder implements ConfigLoader.ProgressCallback {
    public final LaunchSequence host;

    public CallbackHolder(LaunchSequence host) {
        this.host = host;
    }
}
