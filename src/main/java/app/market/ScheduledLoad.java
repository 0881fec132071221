/*
 * Runs a billing item check for key on the game's activity, handing the result to a
 * CheckItemCallback that carries the overwrite flag.
 */
package app.market;

public class ScheduledLoad implements Runnable {
    public final GameActivity engine;
    public final String key;
    public final boolean overwrite;

    public ScheduledLoad(GameActivity eng, String key, boolean overwrite) {
        this.engine = eng;
        this.key = key;
        this.overwrite = overwrite;
    }

    @Override
    public void run() {
        engine.billing.checkItem(engine.activity, key, true, new CheckItemCallback(engine, overwrite));
    }
}
