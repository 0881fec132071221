package app.market;

import app.common.ProfileLoader;

/**
 * Carries the activity state for the profile loader and adds no behaviour of its own.
 */
public class ListenerHolder implements ProfileLoader.ListenerCallback {
    public final LaunchSequence host;

    public ListenerHolder(LaunchSequence host) {
        this.host = host;
    }
}
