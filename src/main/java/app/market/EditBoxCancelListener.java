package app.market;

import android.content.DialogInterface;

public class EditBoxCancelListener implements DialogInterface.OnClickListener {
    public final GameActivity game;
    public final String message;

    public EditBoxCancelListener(GameActivity game, String message) {
        this.game = game;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Uses the same id as EditBoxOkListener.
        game.activity.removeDialog(AppConstants.dialogIdBase + 2001);
        synchronized (game.lock) {
            try {
                // Passes the message given at construction, not the typed text.
                game.engine.JniOnCancelOnEditBox(message);
            } catch (Exception e) {
                game.reportError(e.toString());
            }
        }
    }
}
