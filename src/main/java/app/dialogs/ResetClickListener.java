/*
 * Takes over ConfirmDialog2's negative button. A click cuts the message down to the are_you_sure
 * text and hides both the positive and negative buttons, so only the neutral button can close the
 * dialog.
 */
package app.dialogs;

import android.view.View;
import android.widget.Button;

import com.dranotia.skitracker.R;

class ResetClickListener implements View.OnClickListener {

    final Button negativeButton;
    final Button positiveButton;
    final ConfirmShowListener listener;

    ResetClickListener(ConfirmShowListener listener, Button pb, Button nb) {
        this.listener = listener;
        this.positiveButton = pb;
        this.negativeButton = nb;
    }

    @Override
    public void onClick(View v) {
        listener.messageView.setText(listener.owner.getString(R.string.are_you_sure));
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
    }
}
