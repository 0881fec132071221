/*
 * Handles the message dialog's OK button: it removes the dialog and passes the typed text to the
 * engine under game.lock.
 */
package app.market;

import android.content.DialogInterface;
import android.widget.EditText;

public class EditMsgOkListener implements DialogInterface.OnClickListener {
    public final GameActivity game;
    public final EditText input;

    public EditMsgOkListener(GameActivity game, EditText input) {
        this.game = game;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text is passed as typed, with no CodecUtil.convertInput step as in
        // EditBoxOkListener.
        String result = input.getText().toString();
        game.activity.removeDialog(AppConstants.dialogIdBase + 2002);
        synchronized (game.lock) {
            try {
                game.engine.JniOnOkOnEditMsg(result);
            } catch (Exception e) {
                // The exception is reported rather than thrown out of the click handler.
                game.reportError(e.toString());
            }
        }
    }
}
