package app.market;

import util.CodecUtil;

public class ShowAlertDialogTask implements Runnable {
    public final GameActivity game;
    public final String message;

    public ShowAlertDialogTask(GameActivity game, String message) {
        this.game = game;
        this.message = message;
    }

    @Override
    public void run() {
        // Shows message as the alert text. EmptyCallback makes closing the alert do nothing.
        CodecUtil.showAlert(game.activity, AppConstants.notificationTitle, message, new EmptyCallback(game));
    }
}
