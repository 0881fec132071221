package util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The app's shared helpers: managed dialogs, data codecs and the shop's crypto.
 */
public class CodecUtil {

    // ---------------------------------------------------------------- dialogs

    // ---------------------------------------------------------------- data codecs

    public static String urlEncode(String string) throws UnsupportedEncodingException {
        return URLEncoder.encode(string, "utf-8");
    }

    // ---------------------------------------------------------------- engine text

    /** Edit box text for the engine: full-width ASCII forms and the ideographic space become ASCII. */
    public static String convertInput(String text) {
        StringBuilder converted = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\uFF01' && c <= '\uFF5E') {
                c = (char) (c - 0xFEE0);
            } else if (c == '\u3000') {
                c = ' ';
            }
            converted.append(c);
        }
        return converted.toString();
    }

    /** Chat text for the engine: characters outside the Basic Multilingual Plane (emoji) are dropped. */
    public static String filterText(String text) {
        StringBuilder filtered = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isSurrogate(c)) {
                filtered.append(c);
            }
        }
        return filtered.toString();
    }

    // ---------------------------------------------------------------- shop
}
