package app.common;

/**
 * A download that could not be done; reason is the text shown to the player.
 */
public class DownloadException extends Exception {

    public final String reason;

    public DownloadException(String reason) {
        super(reason);
        this.reason = reason;
    }
}
