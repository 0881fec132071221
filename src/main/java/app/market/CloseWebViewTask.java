package app.market;

public class CloseWebViewTask implements Runnable {
    public final GameActivity game;

    public CloseWebViewTask(GameActivity game) {
        this.game = game;
    }

    @Override
    public void run() {
        if (game.webPanel != null) {
            game.webPanel.destroy();
            // Nulled so a later OpenWebViewTask is allowed to build a new panel.
            game.webPanel = null;
        }
    }
}
