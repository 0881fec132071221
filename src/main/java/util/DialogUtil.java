/*
 * Builds one- or two-button alert dialogs as DialogFragments whose texts travel in the argument
 * Bundle. Every button press and every dismissal without confirming goes to the single static
 * CodecUtil.dialogListener, read when the event happens, so whichever listener was set last is the
 * one told.
 */
package util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Dialogs kept by the fragment manager. Their buttons tell CodecUtil.dialogListener, which the
 * caller sets before show().
 */
public class DialogUtil {

    public interface ButtonListener {
        void onConfirm();
        /** The dialog closed without confirming. */
        void onCancel();
    }

    /** One button. */
    public static DialogFragment createDialog(String title, String message, String ok) {
        // Passing null as the negative text leaves the dialog with only a positive button.
        return createConfirmDialog(title, message, ok, null);
    }

    public static DialogFragment createConfirmDialog(String title, String message, String yes, String no) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("yes", yes);
        args.putString("no", no);
        ButtonDialog dialog = new ButtonDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Reads its texts from getArguments rather than from fields, so a copy recreated by the
     * fragment manager shows the same dialog.
     */
    public static class ButtonDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(args.getString("title"))
                    .setMessage(args.getString("message"))
                    .setPositiveButton(args.getString("yes"), (d, which) -> CodecUtil.dialogListener.onConfirm());
            if (args.getString("no") != null) {
                builder.setNegativeButton(args.getString("no"), (d, which) -> CodecUtil.dialogListener.onCancel());
            }
            return builder.create();
        }

        /**
         * A back press or outside tap makes the same listener call as the negative button.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            CodecUtil.dialogListener.onCancel();
        }
    }
}
