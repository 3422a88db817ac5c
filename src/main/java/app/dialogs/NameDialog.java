/*
 * Extends AlertDialog.Builder: the constructor fills an inflated layout from the label and sets
 * the title and cancel button, while the caller adds the confirming button and, once it is
 * pressed, calls getLabel(), which builds a new label from the two radio groups and the name
 * field. The views are kept in fields so getLabel can read what the user changed after the
 * constructor returns.
 */
package app.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.dranotia.skitracker.R;

import app.model.ActivityLabel;
import app.types.SportType;

/**
 * Chooses how a session is named (date and time, location, or a name of the user's own) and its
 * sport. The given label is not changed: getLabel() gives a new one with the choices.
 */
public class NameDialog extends AlertDialog.Builder {
    /**
     * Source of the date/time, location and saved own-name values that getLabel copies into the
     * new label.
     */
    private final ActivityLabel label;
    private final RadioGroup typeGroup;
    private final RadioGroup sportGroup;
    private final EditText nameEdit;

    public NameDialog(Context context, ActivityLabel label) {
        super(context);
        this.label = label;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_name, null);
        typeGroup = view.findViewById(R.id.nd_type_group);
        sportGroup = view.findViewById(R.id.nd_sport_group);
        nameEdit = view.findViewById(R.id.nd_name_edit);

        ((RadioButton) view.findViewById(R.id.nd_type_date)).setText(label.getDateAndTime());
        ((RadioButton) view.findViewById(R.id.nd_type_location)).setText(label.getLocationName());
        nameEdit.setText(label.getActivityName());
        // Label types other than the two named ones check the own-name button.
        switch (label.getLabelType()) {
            case DATE_AND_TIME:
                typeGroup.check(R.id.nd_type_date);
                break;
            case LOCATION_NAME:
                typeGroup.check(R.id.nd_type_location);
                break;
            default:
                typeGroup.check(R.id.nd_type_my_name);
                break;
        }
        // Any format other than snowboard or cross-country checks ski.
        switch (label.getFormat()) {
            case SNOWBOARD:
                sportGroup.check(R.id.nd_sport_snowboard);
                break;
            case CROSS_COUNTRY:
                sportGroup.check(R.id.nd_sport_cross_country);
                break;
            default:
                sportGroup.check(R.id.nd_sport_ski);
                break;
        }
        setTitle(R.string.name_dialog_title);
        setView(view);
        setNegativeButton(R.string.cancel, null);
    }

    /**
     * The field text always becomes the first constructor argument of the new label, but the
     * own-name value changes only when that option is checked; for example, typing a new name and
     * then picking location keeps the old own-name value.
     */
    public ActivityLabel getLabel() {
        ActivityLabel.LabelType type = ActivityLabel.LabelType.MY_NAME;
        if (typeGroup.getCheckedRadioButtonId() == R.id.nd_type_date) {
            type = ActivityLabel.LabelType.DATE_AND_TIME;
        } else if (typeGroup.getCheckedRadioButtonId() == R.id.nd_type_location) {
            type = ActivityLabel.LabelType.LOCATION_NAME;
        }
        // An unchecked group returns -1 from getCheckedRadioButtonId, which leaves ski here, just
        // as the type falls back to the own name.
        SportType sport = SportType.SKI;
        if (sportGroup.getCheckedRadioButtonId() == R.id.nd_sport_snowboard) {
            sport = SportType.SNOWBOARD;
        } else if (sportGroup.getCheckedRadioButtonId() == R.id.nd_sport_cross_country) {
            sport = SportType.CROSS_COUNTRY;
        }
        String name = nameEdit.getText().toString();
        return new ActivityLabel(name, label.getDateAndTime(), label.getLocationName(),
                type == ActivityLabel.LabelType.MY_NAME ? name : label.getMyName(), type, sport);
    }
}
