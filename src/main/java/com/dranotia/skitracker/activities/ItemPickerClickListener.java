/*
 * Opens a single-choice dialog that lists every sensor type for one label row of
 * ConfigureShareActivity, with the row's current type preselected. On OK, the chosen type is
 * written into the row's value, label and stroke-copy texts and recorded in selectedTypes for the
 * save button. Both labels also get a fresh listener carrying the new type, and the first tap
 * stops and hides the blinking hint images.
 */
package com.dranotia.skitracker.activities;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dranotia.skitracker.R;

import app.altimeter.SensorTextFormatter;
import app.altimeter.SensorType;
import app.theme.ThemeMode;

class ItemPickerClickListener implements View.OnClickListener {
    /**
     * Screen, sensor type and row index (0 to 5) are fixed for this listener; a new instance
     * replaces it after each choice.
     */
    final ConfigureShareActivity activity;
    final SensorType sensorType;
    final int index;

    ItemPickerClickListener(ConfigureShareActivity activity, SensorType sensorType, int index) {
        this.activity = activity;
        this.sensorType = sensorType;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // 17 entries, one per SensorType index, so a list position equals the type index and
        // SensorType.fromIndex(position) maps it back.
        String[] types = new String[17];
        activity.hintImageOne.clearAnimation();
        activity.hintImageTwo.clearAnimation();
        activity.hintImageThree.clearAnimation();
        activity.hintImageOne.setVisibility(View.GONE);
        activity.hintImageTwo.setVisibility(View.GONE);
        activity.hintImageThree.setVisibility(View.GONE);

        for (int i = 0; i < 17; i++) {
            types[i] = SensorTextFormatter.getSensorName(activity, SensorType.fromIndex(i));
        }

        int themeResId;
        ThemeMode themeMode = ThemeMode.fromIndex(PreferenceManager.getDefaultSharedPreferences(activity).getInt("theme", 0));
        // Dialog style follows the app theme; dark has no case and gets the default style.
        switch (themeMode) {
            case NORMAL:
            default:
                themeResId = R.style.SensorTextDialogTheme;
                break;

            case BLACK:
                themeResId = R.style.SensorTextDialogTheme_Black;
                break;

            case GOLD:
                themeResId = R.style.SensorTextDialogTheme_Gold;
                break;
        }

        AlertDialog.Builder sensorPlaceholderDialogBuilder = new AlertDialog.Builder(activity, themeResId);
        sensorPlaceholderDialogBuilder.setTitle(activity.getString(R.string.select_item_type))
                .setCancelable(false)
                .setSingleChoiceItems(
                        types,
                        sensorType.getIndex(),
                        new DialogInterface.OnClickListener() {
                            // Taps only move the check mark; the choice is read when OK is
                            // pressed.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }
                );

        sensorPlaceholderDialogBuilder.setNegativeButton(
                R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );

        sensorPlaceholderDialogBuilder.setPositiveButton(
                R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog dialogGeneric = (AlertDialog) dialog;
                        // With no checked item the row stays unchanged and a toast asks for a
                        // selection.
                        int position = dialogGeneric.getListView().getCheckedItemPosition();
                        if (position != ListView.INVALID_POSITION) {
                            dialog.dismiss();
                            activity.primaryLabels[index].setText(SensorTextFormatter.getSensorPlaceholder(activity, SensorType.fromIndex(position)));
                            activity.secondaryLabels[index].setText(SensorTextFormatter.getSensorLabel(activity, SensorType.fromIndex(position)));
                            // Rebinding makes the next dialog preselect the new type.
                            activity.primaryLabels[index].setOnClickListener(activity.createItemClickListener(index, SensorType.fromIndex(position)));
                            activity.secondaryLabels[index].setOnClickListener(activity.createItemClickListener(index, SensorType.fromIndex(position)));
                            activity.selectedTypes[index] = SensorType.fromIndex(position);

                            activity.shadowTitles[index].setText(SensorTextFormatter.getSensorPlaceholder(activity, SensorType.fromIndex(position)));
                            activity.outlineLabels[index].setText(SensorTextFormatter.getSensorLabel(activity, SensorType.fromIndex(position)));
                        } else {
                            Toast.makeText(dialogGeneric.getContext(), R.string.select_item_type, Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );

        AlertDialog dialog = sensorPlaceholderDialogBuilder.create();
        // Only the OK and cancel buttons can close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }
}
