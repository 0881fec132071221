package app.market;

public class BannerDestroyTask implements Runnable {
    public final GameActivity game;

    public BannerDestroyTask(GameActivity game) {
        this.game = game;
    }

    @Override
    public void run() {
        if (game.webPanel != null) {
            game.webPanel.destroy();
            // Nulled so a later BannerShowTask is allowed to build a new panel.
            game.webPanel = null;
        }
    }
}
