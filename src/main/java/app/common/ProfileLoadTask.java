package app.common;

/**
 * Runs step 2 on the main thread and hands the profile to the listener, which advances the
 * sequence.
 */
public class ProfileLoadTask implements Runnable {

    public final ProfileStore store;
    public final ProfileLoader.ProfileListener listener;

    public ProfileLoadTask(ProfileStore store, ProfileLoader.ProfileListener listener) {
        this.store = store;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onProfileLoaded(store.load());
    }
}
