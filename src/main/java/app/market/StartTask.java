package app.market;

/**
 * Starts the engine with the handle read when run executes, not at construction.
 */
public class StartTask implements Runnable {
    public final GameActivity engine;

    public StartTask(GameActivity eng) {
        this.engine = eng;
    }

    @Override
    public void run() {
        engine.start(engine.appContext);
    }
}
