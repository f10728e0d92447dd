/*
 * Wraps an AlertDialog.Builder in a chainable form: the title, message and button calls set up the
 * builder and return this, then show() builds and shows the dialog and keeps it so that dismiss()
 * can close it. Button listeners receive this AppDialog rather than the platform DialogInterface.
 */
package cn.mp365.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框
 */
public class AppDialog {
    private final AlertDialog.Builder builder;
    /**
     * Null until show() runs; each show() replaces it with the newly built dialog, so dismiss()
     * closes only the latest one and does nothing before the first show().
     */
    private AlertDialog dialog;

    public AppDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public AppDialog title(String title) {
        builder.setTitle(title);
        return this;
    }

    public AppDialog message(String message) {
        builder.setMessage(message);
        return this;
    }

    public AppDialog positiveBtn(String text, OnClickListener listener) {
        builder.setPositiveButton(text, wrap(listener));
        return this;
    }

    public AppDialog negativeBtn(String text, OnClickListener listener) {
        builder.setNegativeButton(text, wrap(listener));
        return this;
    }

    public void show() {
        dialog = builder.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Adapts to the platform listener and drops the index of the pressed button; the given
     * listener is called without a null check, so it must not be null.
     */
    private DialogInterface.OnClickListener wrap(final OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                listener.onClick(AppDialog.this);
            }
        };
    }

    public interface OnClickListener {
        void onClick(AppDialog dialog);
    }
}
