package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Step 2: the profile kept in the app's SharedPreferences named "profile": the data files
 * installed so far (none on the first run).
 */
public class ProfileLoader implements ProfileStore {

    /** Hears the installed data files once the profile is loaded. */
    public interface ProfileListener {
        void onProfileLoaded(Set<String> installed);
    }

    public final Activity activity;

    public ProfileLoader(Activity activity) {
        this.activity = activity;
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("profile", Context.MODE_PRIVATE);
    }

    @Override
    public Set<String> load() {
        return new HashSet<>(prefs().getStringSet("installed", new HashSet<String>()));
    }

    @Override
    public void markInstalled(Collection<String> files) {
        Set<String> installed = load();
        installed.addAll(files);
        prefs().edit().putStringSet("installed", installed).apply();
    }
}
