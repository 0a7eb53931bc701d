/*
 * Shows the movements recorded at one mini park location as list rows, each with a car image
 * decoded from raw bytes, its registration and its entry time. The rows come straight from the
 * location's movement list, and the inflater is fetched the first time a row is drawn. When a
 * row's button is pressed, that movement's session key, entry time in milliseconds and
 * registration are written onto the shared MiniParkLocation. That same location object is then
 * passed to the MovementAdapterListener, so the listener reads the user's choice from it.
 */
package com.evvanex.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvanex.R;
import com.evvanex.listners.MovementAdapterListener;
import com.evvanex.model.MiniParkLocation;
import com.evvanex.model.Movement;
import com.evvanex.utils.Utils;

import java.util.Date;
import java.util.List;

/**
 * Adapter for movements list for mini park expandable list item
 */
public class MiniParkMovementListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Movement> movementList;
    private MiniParkLocation miniParkLocation;
    private MovementAdapterListener adapterListener;

    /**
     * Takes the rows from miniParkLocation.getMovementList(), so a null location throws here, and
     * getCount and getItem index into whatever list that call returned.
     */
    public MiniParkMovementListAdapter(Context context, MiniParkLocation miniParkLocation, MovementAdapterListener adapterListener) {
        this.context = context;
        this.movementList = miniParkLocation.getMovementList();
        this.miniParkLocation = miniParkLocation;
        this.adapterListener = adapterListener;
    }

    @Override
    public int getCount() {
        return movementList.size();
    }

    @Override
    public Object getItem(int position) {
        return movementList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is looked up from the context on the first call and then reused for every
        // later row.
        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.movement_list_item, null);

        // Movement image
        ImageView image = (ImageView) convertView.findViewById(R.id.mini_park_car_image_list_item);
        // Movement car reg
        TextView carRegTextView = (TextView) convertView.findViewById(R.id.mini_park_car_reg_list_item);
        // Movement Entry Time
        TextView entryTimeTextView = (TextView) convertView.findViewById(R.id.mini_park_entry_time_list_item);
        // "This is my car" button
        Button thisIsMycarBtn = (Button) convertView.findViewById(R.id.mini_park_this_my_car_button_list_item);


        Movement m = movementList.get(position);

        // The whole byte array is decoded; if the bytes are not a decodable image, BitmapFactory
        // returns null and the ImageView ends up with no picture.
        Bitmap bitMap = BitmapFactory.decodeByteArray(m.getImage(), 0, m.getImage().length);
        image.setImageBitmap(bitMap);
        // The label string and the registration are joined with one space.
        carRegTextView.setText(context.getResources().getString(R.string.pf_car_reg) + " " + m.getVrm());
        // Entry time is in seconds
        entryTimeTextView.setText(context.getResources().getString(R.string.label_entry_time) + " " +
                Utils.dateToDisplayString(new Date(m.getEntryTime() * 1000L)));


        // Every bind sets a new listener, so a recycled row's button always acts on the position
        // it was last bound to.
        thisIsMycarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Movement movement = (Movement) getItem(position);
                miniParkLocation.setMiniParkSessionKey(movement.getSessionKey());
                // Multiplying by 1000L keeps the arithmetic in long, so a seconds value of
                // 1,600,000,000 becomes 1,600,000,000,000 ms without int overflow.
                miniParkLocation.setEntryDatetimeMillisecond(movement.getEntryTime() * 1000L);
                miniParkLocation.setUserSelectedCarReg(movement.getVrm());
                // The listener gets the same location instance the adapter was built with, now
                // carrying the selected movement's fields.
                adapterListener.miniBackMovementButtonPressed(miniParkLocation);
            }
        });

        return convertView;
    }

}
