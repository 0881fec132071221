package app.market;

import android.content.DialogInterface;

public class EditMsgCancelListener implements DialogInterface.OnClickListener {
    public final GameActivity game;
    public final String message;

    public EditMsgCancelListener(GameActivity game, String message) {
        this.game = game;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Uses the same id as EditMsgOkListener.
        game.activity.removeDialog(AppConstants.dialogIdBase + 2002);
        synchronized (game.lock) {
            try {
                // Passes the message given at construction, not the typed text.
                game.engine.JniOnCancelOnEditMsg(message);
            } catch (Exception e) {
                game.reportError(e.toString());
            }
        }
    }
}
