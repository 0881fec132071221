package app.market;

import util.CodecUtil;

public class ResourceLoadRunnable implements Runnable {
    public final GameActivity game;
    public final String key;

    public ResourceLoadRunnable(GameActivity game, String key) {
        this.game = game;
        this.key = key;
    }

    @Override
    public void run() {
        // Shows key as the alert text. EmptyCallback makes closing the alert do nothing.
        CodecUtil.showAlert(game.activity, AppConstants.notificationTitle, key, new EmptyCallback(game));
    }
}
