/*
 * Handles the edit-box dialog's OK button: it converts the typed text with CodecUtil.convertInput,
 * removes the dialog and hands the result to the engine under game.lock.
 */
package app.market;

import android.content.DialogInterface;
import android.widget.EditText;
import util.CodecUtil;

public class EditBoxOkListener implements DialogInterface.OnClickListener {
    public final GameActivity game;
    public final EditText input;

    public EditBoxOkListener(GameActivity game, EditText input) {
        this.game = game;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String result = CodecUtil.convertInput(input.getText().toString());
        game.activity.removeDialog(AppConstants.dialogIdBase + 2001);
        synchronized (game.lock) {
            try {
                game.engine.JniOnOkOnEditBox(result);
            } catch (Exception e) {
                // An engine exception is reported here instead of escaping the click handler.
                game.reportError(e.toString());
            }
        }
    }
}
