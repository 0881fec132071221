package app.market;

public class ScheduledLoad implements Runnable {
    public final NativeEngine engine;
    public final String key;
    public final boolean overwrite;

    public ScheduledLoad(NativeEngine eng, String key, boolean overwrite) {
        this.engine = eng;
        this.key = key;
        this.overwrite = overwrite;
    }

    @Override
    public void run() {
        // The load always passes true as its third argument; overwrite goes only to the
        // CheckItemCallback.
        engine.loader.load(engine.activity, key, true, new CheckItemCallback(engine, overwrite));
    }
}
