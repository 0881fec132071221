package app.market;

import app.ui.ProfileLoader;

/**
 * Carries the activity state for the profile loader and adds no behaviour of its own.
 */
public class ListenerHolder implements ProfileLoader.ListenerCallback {
    public final ActivityState host;

    public ListenerHolder(ActivityState host) {
        this.host = host;
    }
}
