package app.market;

import java.util.Set;

import app.common.ProfileLoader;
import jp.co.talrovo.vaanigemalib.downloader.DownloadController;

/**
 * Leaves the downloader only the data files the profile does not hold as installed, and advances
 * the sequence.
 */
public class ProfileLoadedCallback implements ProfileLoader.ProfileListener {
    public final LaunchSequence host;

    public ProfileLoadedCallback(LaunchSequence host) {
        this.host = host;
    }

    @Override
    public void onProfileLoaded(Set<String> installed) {
        ((DownloadController) host.downloader).files.removeAll(installed);
        host.advance();
    }
}
