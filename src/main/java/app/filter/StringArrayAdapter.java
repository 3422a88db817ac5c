/*
 * Adapts a string array resource for a spinner, showing each entry in the same single-line text
 * layout both in the closed spinner and in its dropdown.
 */
package app.filter;

import com.dranotia.skitracker.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class StringArrayAdapter extends ArrayAdapter {

  public StringArrayAdapter(Context context, int stringArray) {
    // The array is loaded from resources once here; both view methods inflate their own layout, so
    // the superclass serves only as the item store.
    super(context, 0, stringArray, context.getResources().getStringArray(stringArray));
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
     // A non-null convertView is reused as a TextView, since both view methods return that layout.
     TextView textView = (TextView)convertView;
     if (textView == null) {
       LayoutInflater inflater = LayoutInflater.from(getContext());
       textView = (TextView)inflater.inflate(R.layout.support_simple_spinner_dropdown_item, parent, false);
     }
     textView.setText((CharSequence) getItem(position));
     return textView;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
     TextView textView = (TextView)convertView;
     if (textView == null) {
       LayoutInflater inflater = LayoutInflater.from(getContext());
       textView = (TextView)inflater.inflate(R.layout.support_simple_spinner_dropdown_item, parent, false);
     }
     textView.setText((CharSequence) getItem(position));
     return textView;
  }
}
