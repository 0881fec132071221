/*
 * Handles the edit-box dialog's cancel button: it removes the dialog, then tells the engine under
 * game.lock, and reports any engine exception through reportError.
 */
package app.market;

import android.content.DialogInterface;

public class EditBoxCancelListener implements DialogInterface.OnClickListener {
    public final GameActivity game;
    public final String startText;

    public EditBoxCancelListener(GameActivity game, String startText) {
        this.game = game;
        this.startText = startText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This is the same id, dialogIdBase + 2001, that EditBoxOkListener removes, so either
        // button closes the one dialog.
        game.activity.removeDialog(AppConstants.dialogIdBase + 2001);
        synchronized (game.lock) {
            try {
                // Passes the start text given at construction, not the typed text.
                game.engine.JniOnCancelOnEditBox(startText);
            } catch (Exception e) {
                game.reportError(e.toString());
            }
        }
    }
}
