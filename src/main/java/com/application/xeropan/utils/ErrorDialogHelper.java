package com.application.xeropan.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.application.xeropan.R;

import org.androidannotations.annotations.EBean;

/**
 * Shows the error dialog of XActivity.handleError: the message, a retry and a cancel button. One
 * dialog at a time: a new error replaces the dialog still on screen.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ErrorDialogHelper {

    private Dialog currentDialog;

    /**
     * Must run on the main thread. Nothing is shown for a finishing activity. Back or a tap
     * outside counts as cancel.
     */
    public void showErrorDialog(Activity activity, final DialogMessage dialogMessage) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismiss();
        final DialogErrorMessageAdapter adapter = dialogMessage.getAdapter() != null
                ? dialogMessage.getAdapter() : new DialogErrorMessageAdapter();
        String message = dialogMessage.getMessage();
        if (message == null || message.isEmpty()) {
            message = activity.getString(R.string.error_dialog_default_message);
        }
        currentDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.error_dialog_title)
                .setMessage(message)
                .setPositiveButton(R.string.error_dialog_retry, (dialog, which) -> {
                    currentDialog = null;
                    adapter.onRetry();
                })
                .setNegativeButton(R.string.error_dialog_cancel, (dialog, which) -> {
                    currentDialog = null;
                    adapter.onCancel();
                })
                .setOnCancelListener(dialog -> {
                    currentDialog = null;
                    adapter.onCancel();
                })
                .create();
        currentDialog.show();
    }

    public boolean isShowing() {
        return currentDialog != null && currentDialog.isShowing();
    }

    /**
     * Closes the dialog on screen without calling its buttons' handlers.
     */
    public void dismiss() {
        if (currentDialog != null) {
            try {
                currentDialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // The dialog's window went away with its activity.
            }
            currentDialog = null;
        }
    }
}
