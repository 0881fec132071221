/*
 * Copies the loaded title, server URL and comma-separated data file list into the
 * DownloadController, then advances the LaunchSequence.
 */
package app.market;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import app.common.ConfigLoader;
import jp.co.talrovo.vaanigemalib.downloader.DownloadController;

/**
 * Hands the loaded settings to the downloader (its title, server and files) and advances the
 * sequence.
 */
public class ConfigLoadedCallback implements ConfigLoader.ConfigListener {
    public final LaunchSequence host;

    public ConfigLoadedCallback(LaunchSequence host) {
        this.host = host;
    }

    @Override
    public void onConfigLoaded(Properties settings) {
        // The cast holds only while host.downloader is a DownloadController, as LauncherActivity
        // sets it.
        DownloadController downloader = (DownloadController) host.downloader;
        downloader.title = settings.getProperty("title");
        downloader.serverUrl = settings.getProperty("server_url");
        // A missing data_files falls back to "" and gives an empty list, while "a.zip,b.zip" gives
        // two names with spaces kept.
        downloader.files = new ArrayList<>(Arrays.asList(TextUtils.split(settings.getProperty("data_files", ""), ",")));
        host.advance();
    }
}
