package app.common;

import java.util.List;

/**
 * Step 3: fetches the data files before the game starts.
 */
public interface Downloader {

    /** Hears when every data file is on disk. */
    interface DownloadListener {
        void onDownloaded(List<String> files);
    }
}
