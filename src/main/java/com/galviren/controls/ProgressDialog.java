/*
 * A spinner progress dialog with a localized waiting message that cannot be cancelled with back.
 * Showing and dismissing only happen while the owning AppCompatActivity is still alive.
 */
package com.galviren.controls;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.beldero.beldero1.R;

public class ProgressDialog extends android.app.ProgressDialog {

    private Context context;

    public ProgressDialog(final Context context) {
        super(context);
        this.context = context;
        // The dialog is indeterminate and not cancellable, so it stays until dismiss is called.
        setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        setCancelable(false);
        setIndeterminate(true);
        setMessage(context.getString(R.string.espere));
    }

    @Override
    public void dismiss() {
        // Dismissal is skipped unless the context is an AppCompatActivity that is not
        // destroyed. For any other context it does nothing.
        if (context != null && context instanceof AppCompatActivity &&
                !((AppCompatActivity) context).isDestroyed()) {
            super.dismiss();
        }
    }

    @Override
    public void show() {
        // The dialog is shown only while the activity is neither finishing nor destroyed. Any
        // other context type never shows it.
        if (context != null && context instanceof AppCompatActivity &&
                !((AppCompatActivity)context).isFinishing()
                && !((AppCompatActivity) context).isDestroyed()) {
            super.show();
        }
    }
}
