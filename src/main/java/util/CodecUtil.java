package util;

/**
 * The app's shared helpers: managed dialogs, data codecs and the shop's crypto.
 */
public class CodecUtil {

    // ---------------------------------------------------------------- dialogs

    // ---------------------------------------------------------------- data codecs

    // ---------------------------------------------------------------- engine text

    // ---------------------------------------------------------------- shop
}
