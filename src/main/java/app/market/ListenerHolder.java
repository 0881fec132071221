package app.market;

import java.util.Set;

import app.common.ProfileLoader;
import jp.co.talrovo.vaanigemalib.downloader.DownloadController;

/**
 * Leaves the downloader only the data files the profile does not hold as installed, and advances
 * the sequence.
 */
public class ListenerHolder implements ProfileLoader.ListenerCallback {
    public final LaunchSequence host;

    public ListenerHolder(LaunchSequence host) {
        this.host = host;
    }

    @Override
    public void onProfileLoaded(Set<String> installed) {
        ((DownloadController) host.downloader).files.removeAll(installed);
        host.advance();
    }
}
