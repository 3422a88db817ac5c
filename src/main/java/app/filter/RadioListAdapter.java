/*
 * Renders a list of strings as single-choice radio rows, with the checked row tracked by position
 * in the adapter rather than by the buttons. Each setter stores its value and redraws the list,
 * and getView reapplies text, colours and checked state to every row it returns, including
 * recycled ones.
 */
package app.filter;

import com.dranotia.skitracker.R;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A view adapter that displays a list of radio checkbox fields.
 */
public class RadioListAdapter extends ArrayAdapter<String> {

  private Activity activity;
  private ArrayList<String> items;
  private int checkedPosition;
  /**
   * A colour of 0 means unset, and getView then leaves the layout's own text colour or button
   * tint.
   */
  private int textColor = 0;
  private int tintColor = 0;

  public RadioListAdapter(Activity activity, ArrayList<String> items) {
    // No layout resource is given because getView inflates its own row layout.
    super(activity, -1, items);
    this.activity = activity;
    this.items = items;
  }

  public void setTintColor(int tintColor) {
    this.tintColor = tintColor;
    this.notifyDataSetChanged();
  }

  public void setCheckedPosition(int checkedPosition) {
    this.checkedPosition = checkedPosition;
    this.notifyDataSetChanged();
  }

  public void setTextColor(int textColor) {
    this.textColor = textColor;
    this.notifyDataSetChanged();
  }

  public View getView(int position, View convertView, ViewGroup parent) {

    RowHolder holder;
    View rowView = convertView;
    if (rowView == null) {
      LayoutInflater inflater = activity.getLayoutInflater();
      rowView = inflater.inflate(R.layout.list_item_radio, null);

      holder = new RowHolder();
      holder.textView = (TextView)rowView.findViewById(R.id.text_view);

      holder.radioButton = (RadioButton)rowView.findViewById(R.id.radio_button);
      rowView.setTag(holder);
    }
    holder = (RowHolder)rowView.getTag();
    holder.textView.setText(items.get(position));
    if (textColor != 0)
      holder.textView.setTextColor(textColor);
    if (tintColor != 0) {
      // The same tint is used for the enabled and disabled states, so the button keeps its colour
      // when disabled.
      ColorStateList colorStateList = new ColorStateList(new int[][]{
          new int[] { -android.R.attr.state_enabled }, // disabled
          new int[] { android.R.attr.state_enabled } // enabled
      },
      new int[] { tintColor, tintColor}
      );
      holder.radioButton.setButtonTintList(colorStateList);
      holder.radioButton.invalidate();
    }
    // Setting the checked state both ways clears a recycled row that was checked at another
    // position; since checkedPosition starts at 0, the first row is checked by default.
    if (checkedPosition == position) {
      holder.radioButton.setChecked(true);
    } else {
      holder.radioButton.setChecked(false);
    }
    return rowView;
  }

  private class RowHolder {
    public TextView textView;
    public RadioButton radioButton;
  }
}
