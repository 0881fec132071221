package fonts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.provider.FontsContract;
import android.util.TypedValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads font resources through {@link Resources#getFont} and keeps them by file and style.
 */
public final class FontResourceLoader {
    private static final Map<String, Typeface> cache = new HashMap<>();

    /**
     * Loads the font resource {@code id}, filling {@code value} with it. With
     * {@code isCachedOnly} only an already loaded font is returned (else null). A callback, if
     * given, is told the result on {@code handler} (the main thread when null). A missing or
     * unloadable resource throws {@link Resources.NotFoundException}.
     * {@code isRequestFromLayoutInflator} is not used: framework fonts load at once.
     */
    public static Typeface loadFont(Context context, int id, TypedValue value, int style,
            final FontRequestCallback callback, Handler handler,
            boolean isRequestFromLayoutInflator, boolean isCachedOnly) {
        final Resources res = context.getResources();
        res.getValue(id, value, true);
        final String key = value.string + "-" + style;
        Typeface typeface = cache.get(key);
        if (typeface == null && !isCachedOnly) {
            typeface = Typeface.create(res.getFont(id), style);
            cache.put(key, typeface);
        }
        if (callback != null) {
            if (typeface != null) {
                final Typeface loaded = typeface;
                orMain(handler).post(() -> callback.onFontRetrieved(loaded));
            } else {
                callback.failAsync(FontsContract.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR, handler);
            }
        }
        return typeface;
    }

    /** Loads the font resource {@code id}; throws {@link Resources.NotFoundException} if absent. */
    public static Typeface getFont(Context context, int id) {
        return loadFont(context, id, new TypedValue(), Typeface.NORMAL, null, null, false, false);
    }

    static Handler orMain(Handler handler) {
        return handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    /** Told once whether a font was loaded. */
    public abstract static class FontRequestCallback {
        public abstract void onFontRetrieved(Typeface typeface);

        public abstract void onFontRetrievalFailed(int reason);

        /** Reports the failure {@code reason} on {@code handler} (the main thread when null). */
        public final void failAsync(final int reason, Handler handler) {
            orMain(handler).post(() -> onFontRetrievalFailed(reason));
        }
    }
}
