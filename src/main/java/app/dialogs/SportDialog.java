/*
 * A dialog fragment that lets the user pick ski, snowboard or cross-country and reports the choice
 * through a SportSelectListener. onCreateDialog builds an AlertDialog from the stored theme
 * preference: it inflates the layout, wires every radio button, icon and container to onClick, and
 * calls refreshViews to set the themed icons and check the current sport. onClick keeps
 * selectedSport and the three radio buttons in step. The selection survives recreation through the
 * saved-instance bundle, and the positive and neutral buttons pass it to the listener with a
 * different save flag.
 */
package app.dialogs;

import com.dranotia.skitracker.R;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.types.SportType;
import app.theme.ThemeMode;
import app.altimeter.ViewStyler;

public class SportDialog extends DialogFragment implements View.OnClickListener {

    private SportType selectedSport;

    /**
     * Starts the dialog with a preselected sport; refreshViews and the button callbacks need it to
     * be non-null.
     */
    public SportDialog(SportType selectedSport) {
        this.selectedSport = selectedSport;
    }

    /**
     * Used when the framework recreates the fragment; selectedSport then comes only from the saved
     * bundle in onCreateDialog.
     */
    public SportDialog() {
    }

    private RadioGroup sportGroup;

    private ImageView skiIcon, snowboardIcon, crossCountryIcon;
    private RadioButton skiButton, snowboardButton, crossCountryButton;
    private View skiContainer, snowboardContainer, crossCountryContainer;

    /**
     * Needs the views from onCreateDialog and a non-null selectedSport, because a switch on a null
     * enum throws NullPointerException. Returns quietly when the fragment has no context.
     */
    private void refreshViews() {
        if (getContext() == null) return;

        // Reads the same "theme" preference that onCreateDialog uses, defaulting to 0, so the icon
        // set matches the dialog style; BLACK and DARK share one icon set.
        int theme = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0);
        ThemeMode mode = ThemeMode.fromPreference(theme);

        // Update icons based on theme
        switch (mode) {
            case GOLD:
                skiIcon.setImageResource(2131231121);
                snowboardIcon.setImageResource(2131231126);
                crossCountryIcon.setImageResource(2131231116);
                break;
            case BLACK:
            case DARK:
                skiIcon.setImageResource(2131231122);
                snowboardIcon.setImageResource(2131231127);
                crossCountryIcon.setImageResource(2131231117);
                break;
            case NORMAL:
                skiIcon.setImageResource(2131231120);
                snowboardIcon.setImageResource(2131231125);
                crossCountryIcon.setImageResource(2131231115);
                break;
        }

        // Set selected radio button
        switch (selectedSport) {
            case SKI:
                skiButton.setChecked(true);
                break;
            case SNOWBOARD:
                snowboardButton.setChecked(true);
                break;
            case CROSS_COUNTRY:
                crossCountryButton.setChecked(true);
                break;
        }
    }

    /**
     * A tap on the radio button, the icon or the container selects the same sport; an id outside
     * these three groups leaves the selection unchanged.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.rbSki || id == R.id.skiIcon || id == R.id.skiContainer) {
            selectedSport = SportType.SKI;
        } else if (id == R.id.rbSnowboard || id == R.id.snowboardIcon || id == R.id.snowboardContainer) {
            selectedSport = SportType.SNOWBOARD;
        } else if (id == R.id.rbCrossCountry || id == R.id.crossCountryIcon || id == R.id.crossCountryContainer) {
            selectedSport = SportType.CROSS_COUNTRY;
        }

        // All three buttons are set explicitly from selectedSport, so exactly one stays checked
        // whichever of the nine views was tapped.
        skiButton.setChecked(selectedSport == SportType.SKI);
        snowboardButton.setChecked(selectedSport == SportType.SNOWBOARD);
        crossCountryButton.setChecked(selectedSport == SportType.CROSS_COUNTRY);
    }

    /**
     * Saves only the sport. The listener is not saved, so a recreated fragment has none until
     * setListener is called again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selectedSport", selectedSport);
    }

    /**
     * Restores any saved sport before building views, because refreshViews checks the button for
     * selectedSport.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            selectedSport = (SportType) savedInstanceState.getSerializable("selectedSport");
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        int theme = prefs.getInt("theme", 0);
        ThemeMode mode = ThemeMode.fromPreference(theme);
        int resId;
        // BLACK and GOLD each get their own style and every other mode shares a third; the BLACK
        // and GOLD styles match the ones SensorSettingsDialog uses.
        if (mode == ThemeMode.BLACK) {
            resId = 2131951622;
        } else if (mode == ThemeMode.GOLD) {
            resId = 2131951621;
        } else {
            resId = 2131951623;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), resId);

        // Inflated without a parent because AlertDialog.Builder.setView attaches the view itself.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(2131492972, null);
        skiContainer = view.findViewById(R.id.skiContainer);
        snowboardContainer = view.findViewById(R.id.snowboardContainer);
        crossCountryContainer = view.findViewById(R.id.crossCountryContainer);

        sportGroup = view.findViewById(R.id.sportGroup);
        skiButton = view.findViewById(R.id.rbSki);
        snowboardButton = view.findViewById(R.id.rbSnowboard);
        crossCountryButton = view.findViewById(R.id.rbCrossCountry);

        skiIcon = view.findViewById(R.id.skiIcon);
        snowboardIcon = view.findViewById(R.id.snowboardIcon);
        crossCountryIcon = view.findViewById(R.id.crossCountryIcon);

        skiButton.setOnClickListener(this);
        snowboardButton.setOnClickListener(this);
        crossCountryButton.setOnClickListener(this);

        skiIcon.setOnClickListener(this);
        snowboardIcon.setOnClickListener(this);
        crossCountryIcon.setOnClickListener(this);

        skiContainer.setOnClickListener(this);
        snowboardContainer.setOnClickListener(this);
        crossCountryContainer.setOnClickListener(this);

        // Set icons based on theme and check the selected sport
        refreshViews();

        // Theme handling
        if (mode == ThemeMode.BLACK) {

            // In BLACK mode the root view background and the radio circles all get the same
            // indicator colour.
            int indicatorColor = ContextCompat.getColor(getContext(), 2131099723);
            ViewStyler.tintBackground(view, indicatorColor, true);

            // RadioButton circle color
            int[] colors = new int[]{
                    indicatorColor,  // disabled
                    indicatorColor   // enabled
            };

            // ColorStateList takes the first matching row. A minus sign negates the attribute, so
            // the first row matches disabled buttons and the second enabled ones; both map to one
            // colour.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_enabled}, // disabled
                    new int[]{android.R.attr.state_enabled}   // enabled
            };

            ColorStateList colorStateList = new ColorStateList(states, colors);

            skiButton.setButtonTintList(colorStateList);
            snowboardButton.setButtonTintList(colorStateList);
            crossCountryButton.setButtonTintList(colorStateList);

            skiButton.invalidate();
            snowboardButton.invalidate();
            crossCountryButton.invalidate();
        }


        // Positive reports the sport with save=false and neutral reports it with save=true;
        // negative only closes. Both reporting buttons skip the callback when no listener is set.
        builder.setView(view)
                .setPositiveButton(2131886864, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            listener.onSportSelected(selectedSport, false);
                        }
                        // Any exception from dismiss() is printed and swallowed, so it never
                        // escapes the button callback.
                        try {
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                })
                .setNeutralButton(2131886251, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            listener.onSportSelected(selectedSport, true);
                        }
                        try {
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                })
                .setNegativeButton(2131886304, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


        Dialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
            }
        });

        return dialog;
    }


    /**
     * A single callback that receives the chosen sport and whether the neutral button, rather than
     * the positive one, was pressed.
     */
    public interface SportSelectListener {
        void onSportSelected(SportType sport, boolean save);
    }

    /**
     * Optional; each use checks it for null, so a dialog without a listener still closes normally.
     */
    private SportSelectListener listener;

    public void setListener(SportSelectListener listener) {
        this.listener = listener;
    }
}
