/*
 * Builds an AppCompat alert from fields the caller sets before showing it, with a positive button
 * and, unless the dialog is OK-only, a negative one. Both buttons go through one handler that
 * records the click before calling the caller's listener. onDismiss reads that record, so the
 * dismiss runnable fires only when the dialog closes without a button.
 */
package com.jalvitro.sussmileandroid;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Message dialog with an OK button, or with OK and No. The caller fills the public fields before
 * show(). onDismissRunnable runs only when the dialog closes without a button, such as by the
 * back key or a touch outside it.
 */
public class CustomAlertDialog extends DialogFragment {
    public String title;
    public String message;
    public DialogInterface.OnClickListener onOkClickListener;
    public DialogInterface.OnClickListener onNoClickListener;
    public DialogInterface.OnCancelListener onCancelListener;
    public Runnable onDismissRunnable;
    private final boolean isOkOnly;
    /**
     * Set by either button; without it the dismiss runnable would also run after every button
     * press.
     */
    private boolean isButtonClicked = false;

    /**
     * Used by the system when it recreates the fragment.
     */
    public CustomAlertDialog() {
        // A dialog recreated by the system is therefore always OK-only.
        this(true);
    }

    public CustomAlertDialog(boolean isOkOnly) {
        this.isOkOnly = isOkOnly;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> onButtonClick(onOkClickListener, dialog, which));
        if (!isOkOnly) {
            builder.setNegativeButton("いいえ", (dialog, which) -> onButtonClick(onNoClickListener, dialog, which));
        }
        return builder.create();
    }

    private void onButtonClick(DialogInterface.OnClickListener listener, DialogInterface dialog, int which) {
        isButtonClicked = true;
        // A null listener is allowed; the press still counts as a click, and the dialog closes as
        // any AlertDialog button closes it.
        if (listener != null) listener.onClick(dialog, which);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (onCancelListener != null) onCancelListener.onCancel(dialog);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!isButtonClicked && onDismissRunnable != null) onDismissRunnable.run();
    }
}
