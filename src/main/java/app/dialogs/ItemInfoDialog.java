/*
 * Shows a one-line description of a tree item, chosen by its item type, with a show button that
 * passes the item to an ItemSelectionListener and a cancel button that dismisses. newInstance
 * stores the item and the listener directly in fields rather than in arguments, and onCreateDialog
 * reads the item from there to pick the message.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.dranotia.skitracker.R;

import java.text.DateFormat;

import app.altimeter.UnitFormatter;
import app.base.BaseDialogFragment;
import app.model.DaySummary;
import app.model.FastRideRecord;
import app.model.MonthSummary;
import app.model.Session;
import app.model.TreeItem;
import app.theme.ThemeMode;

public class ItemInfoDialog extends BaseDialogFragment {

    private ItemSelectionListener listener;
    private TreeItem item;

    /**
     * Both values live only in fields; a null item leads to the unknown-item message.
     */
    public static ItemInfoDialog newInstance(TreeItem item, ItemSelectionListener listener) {
        ItemInfoDialog fragment = new ItemInfoDialog();
        fragment.setItem(item);
        fragment.listener = listener;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int theme = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0);
        ThemeMode themeMode = ThemeMode.fromIndex(theme);
        int themeId = themeMode == ThemeMode.BLACK ? R.style.PurityThemeDark :
                (themeMode == ThemeMode.GOLD ? R.style.PurityThemeGold : R.style.PurityTheme);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), themeId);

        builder.setPositiveButton(R.string.info_show, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // AlertDialog closes itself after this click; notifySelected only forwards a
                // non-null item to a listener that has been set.
                notifySelected(item);
            }
        });

        builder.setNegativeButton(R.string.play_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dismiss();
            }
        });

        // item type: -1 unknown, 0 month, 1 day, 2 session, 3 fast ride
        switch (item == null ? -1 : item.getItemType()) {
            case -1:
                builder.setMessage(R.string.item_unknown);
                break;

            case 0:
                // Each case casts to the class that matches the type code, so getItemType must
                // agree with the item's runtime class or the cast throws.
                MonthSummary month = (MonthSummary) item;
                UnitFormatter unitFormatter = new UnitFormatter(getContext());
                builder.setMessage(getString(R.string.item_month, unitFormatter.formatMonthYear(month.getMonthStart())));
                break;

            case 1:
                DaySummary day = (DaySummary) item;
                // A day is shown as its start date in the default locale's short date format.
                builder.setMessage(getString(R.string.item_month, DateFormat.getDateInstance(DateFormat.SHORT).format(day.getDayStart())));
                break;

            case 2:
                builder.setMessage(getString(R.string.item_session, ((Session) item).getName()));
                break;

            case 3:
                // The issue code is turned into a string by concatenation, and the session id is
                // given to the short date formatter.
                builder.setMessage(getString(R.string.item_fast_ride, "" + ((FastRideRecord) item).getIssueCode(), DateFormat.getDateInstance(DateFormat.SHORT).format(((FastRideRecord) item).getSessionId())));
                break;
        }
        // A type code outside -1 to 3 matches no case, so the dialog is built with buttons but no
        // message.
        AlertDialog dialog = builder.create();

        return dialog;
    }

    public void notifySelected(TreeItem item) {
        // Does nothing when either the listener or the item is null.
        if (listener != null && item != null)
            listener.onItemSelected(item);
    }

    public void setItem(TreeItem item) {
        this.item = item;
    }

    public interface ItemSelectionListener {
        void onItemSelected(TreeItem entry);
    }
}
