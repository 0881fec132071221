package app.market;

import app.ui.ConfigLoader;

/**
 * Carries the activity state for the config loader and adds no behaviour of its own.
 */
public class CallbackHolder implements ConfigLoader.ProgressCallback {
    public final ActivityState host;

    public CallbackHolder(ActivityState host) {
        this.host = host;
    }
}
