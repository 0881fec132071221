/*
 * Handles the message dialog's cancel button: it removes the dialog, then tells the engine under
 * game.lock, and reports any engine exception through reportError.
 */
package app.market;

import android.content.DialogInterface;

public class EditMsgCancelListener implements DialogInterface.OnClickListener {
    public final GameActivity game;
    public final String startText;

    public EditMsgCancelListener(GameActivity game, String startText) {
        this.game = game;
        this.startText = startText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Id dialogIdBase + 2002 is the one EditMsgOkListener removes; the edit-box dialog uses
        // 2001.
        game.activity.removeDialog(AppConstants.dialogIdBase + 2002);
        synchronized (game.lock) {
            try {
                // Passes the start text given at construction, not the typed text.
                game.engine.JniOnCancelOnEditMsg(startText);
            } catch (Exception e) {
                game.reportError(e.toString());
            }
        }
    }
}
