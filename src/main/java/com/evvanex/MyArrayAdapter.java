/*
 * Adapts an array of strings to list rows, each showing one string beside an image button that is
 * hidden when the matching entry of a parallel int array is 0.
 */
package com.evvanex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

public class MyArrayAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final String[] values;
    private final int resource;
    private final int[] visible;
    private final int textViewResourceId;

    public MyArrayAdapter(final Context context, final int resource, final int textViewResourceId,
            final String[] values, final int[] visible) {
        super(context, R.layout.row_full_location_list, values);
        this.context = context;
        this.values = values;
        this.visible = visible;
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a new row on every call instead of reusing convertView. Values and visible are
        // read at the same position, so visible must be at least as long as values.
        final View rowView = inflater.inflate(R.layout.row_full_location_list, parent, false);
        final ImageButton imageButton = (ImageButton) rowView.findViewById(R.id.fullList_gomap_btn);
        final TextView textView = (TextView) rowView.findViewById(R.id.locationNameCode);

        textView.setText(values[position]);
        if (visible[position] == 0) {
            // INVISIBLE keeps the button's space, so the row text stays aligned; any non-zero
            // value leaves the button as inflated.
            imageButton.setVisibility(View.INVISIBLE);
        }
        return rowView;
    }
}
