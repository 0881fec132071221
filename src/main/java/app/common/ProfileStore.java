package app.common;

import java.util.Collection;
import java.util.Set;

/**
 * The player's profile as step 2 and step 3 use it: which data files are already installed.
 */
public interface ProfileStore {

    /** The data files installed so far; none on the first run. */
    Set<String> load();

    /** Records data files as installed once step 3 has fetched them. */
    void markInstalled(Collection<String> files);
}
