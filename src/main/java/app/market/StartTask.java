package app.market;

/**
 * Starts the engine when run executes, not at construction.
 */
public class StartTask implements Runnable {
    public final GameActivity engine;

    public StartTask(GameActivity eng) {
        this.engine = eng;
    }

    @Override
    public void run() {
        engine.startEngine();
    }
}
