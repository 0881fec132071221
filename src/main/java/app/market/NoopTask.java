/*
 * Runnable whose run only checks that the GameActivity it was given is non-null.
 */
package app.market;

import java.util.Objects;

public class NoopTask implements Runnable {
    public final GameActivity engine;

    public NoopTask(GameActivity eng, String tag, boolean flag) {
        this.engine = eng;
    }

    @Override
    public void run() {
        Objects.requireNonNull(engine);
    }
}
