/*
 * On the name dialog's button, reads nameEdit, cuts the text to at most 16 chars and sends it to
 * the engine under game.lock.
 */
package app.market;

import android.content.DialogInterface;

public class PlayerNameDialogListener implements DialogInterface.OnClickListener {
    public final GameActivity game;

    public PlayerNameDialogListener(GameActivity game) {
        this.game = game;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String result = game.nameEdit.getText().toString();
        // For example, a 20-char name keeps its first 16, while names of 16 or fewer pass
        // unchanged.
        if (result.length() > 16) {
            result = result.substring(0, 16);
        }

        synchronized (game.lock) {
            try {
                game.engine.JniOnEndInputName(2, result);
            } catch (Exception e) {
                game.reportError(e.toString());
            }
        }
    }
}
