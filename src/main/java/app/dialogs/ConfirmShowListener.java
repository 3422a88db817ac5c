/*
 * On show, looks up the dialog's positive and negative buttons and gives the negative button a
 * ResetClickListener, which reaches the message view and the owning fragment through this object's
 * fields.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

class ConfirmShowListener implements DialogInterface.OnShowListener {

    final AlertDialog dialog;
    final TextView messageView;
    final ConfirmDialog2 owner;

    ConfirmShowListener(ConfirmDialog2 owner, AlertDialog dialog, TextView messageView) {
        this.owner = owner;
        this.dialog = dialog;
        this.messageView = messageView;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Button pb = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button nb = this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // Setting a new click listener replaces AlertDialog's own button handling, so this button
        // no longer dismisses the dialog.
        nb.setOnClickListener(new ResetClickListener(this, pb, nb));
    }
}
