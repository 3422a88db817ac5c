/*
 * Stand-in for the maker's app library confirm dialog (dialogs.ConfirmDialog), which is not
 * available: asks whether to leave the app; confirming calls onConfirm.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranotia.skitracker.R;

public abstract class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context) {
        super(context);
    }

    public abstract void onConfirm();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = Math.round(16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView message = new TextView(getContext());
        message.setText(R.string.applib_exitQuestion);
        message.setPadding(0, 0, 0, pad);
        root.addView(message);
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.END);
        Button no = new Button(getContext());
        no.setText(android.R.string.no);
        no.setOnClickListener(v -> cancel());
        Button yes = new Button(getContext());
        yes.setId(android.R.id.button1);
        yes.setText(android.R.string.yes);
        yes.setOnClickListener(v -> {
            dismiss();
            onConfirm();
        });
        buttons.addView(no);
        buttons.addView(yes);
        root.addView(buttons);
        setContentView(root);
    }
}
