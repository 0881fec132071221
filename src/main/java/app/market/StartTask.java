package app.market;

/**
 * Starts the engine when run executes, not at construction.
 */
public class StartTask implements Runnable {
    public final GameActivity game;

    public StartTask(GameActivity game) {
        this.game = game;
    }

    @Override
    public void run() {
        game.startEngine();
    }
}
