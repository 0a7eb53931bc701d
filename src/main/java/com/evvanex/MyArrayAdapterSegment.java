/*
 * Builds list rows for tariff segments on the select-period screen, showing each segment's title,
 * description and currency-prefixed price beside a radio button. The radio button and the cover
 * button share one toggle: tapping the row that is on turns it off, and tapping any other row
 * turns that row on and the rest off. Each tap tells the screen whether a segment end time applies
 * and then redraws the list. Rows outside the segment's weekly time window are greyed and made
 * unclickable, and the context must be a PBTSelectPeriodScreen because the handlers cast it.
 */
package com.evvanex;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvanex.utils.UIUtil;
import com.evvanex.utils.Utils;

import java.util.Date;

public class MyArrayAdapterSegment extends ArrayAdapter<PeriodRowData> {

    private final Context context;
    private final PeriodRowData[] values;
    private final int resource;

    private final int ps_type_title_txt;
    private final int ps_type_content_txt;
    private final int ps_price_txt;
    private final int ps_radio_btn;
    private final int cover_btn;

    static class ViewHolder {

        protected TextView ps_type_title_txt;
        protected TextView ps_type_content_txt;
        protected TextView ps_price_txt;
        protected RadioButton ps_radio_btn;

    }

    public MyArrayAdapterSegment(final Context context, final int resource, final int ps_type_title_txt,
            final int ps_type_content_txt, final int ps_price_txt, final int ps_radio_btn, final int cover_btn,
            final PeriodRowData[] values) {
        super(context, R.layout.select_period_cell, values);
        this.context = context;
        this.values = values;
        this.resource = resource;

        this.ps_type_title_txt = ps_type_title_txt;
        this.ps_type_content_txt = ps_type_content_txt;
        this.ps_price_txt = ps_price_txt;
        this.ps_radio_btn = ps_radio_btn;
        this.cover_btn = cover_btn;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final int thePosition = position;
        // rowData is the element of the shared values array, so the switch flags set by the
        // handlers are what later getView calls draw.
        final PeriodRowData rowData = values[thePosition];

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = inflater.inflate(R.layout.row_period_segment, parent, false);
        final TextView ps_type_title_txt = (TextView) rowView.findViewById(R.id.ps_type_title_txt);
        final TextView ps_type_content_txt = (TextView) rowView.findViewById(R.id.ps_type_content_txt);
        final TextView ps_price_txt = (TextView) rowView.findViewById(R.id.ps_price_txt);
        final RadioButton ps_radio_btn = (RadioButton) rowView.findViewById(R.id.ps_radio_btn);

        ps_radio_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // With row 2 on, tapping row 2 turns every row off and passes false. Tapping row 1
                // instead turns row 1 on and row 2 off, and passes true.
                for (int i = 0; i < values.length; i++) {
                    if (i != thePosition) {
                        values[i].setSwitchOn(false);
                    } else {

                        if (values[i].getSwitchOn()) {
                            values[i].setSwitchOn(false);
                            ((PBTSelectPeriodScreen) context).setSegmentEndTime(false);
                        } else {
                            values[i].setSwitchOn(true);
                            ((PBTSelectPeriodScreen) context).setSegmentEndTime(true);
                        }

                    }

                }
                ((PBTSelectPeriodScreen) context).refreshListView();
            }
        });

        final Button cover_btn = (Button) rowView.findViewById(R.id.cover_btn);
        // Repeats the radio handler exactly, so a tap on either view toggles the row the same way.
        cover_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                for (int i = 0; i < values.length; i++) {
                    if (i != thePosition) {
                        values[i].setSwitchOn(false);
                    } else {

                        if (values[i].getSwitchOn()) {
                            values[i].setSwitchOn(false);
                            ((PBTSelectPeriodScreen) context).setSegmentEndTime(false);
                        } else {
                            values[i].setSwitchOn(true);
                            ((PBTSelectPeriodScreen) context).setSegmentEndTime(true);
                        }

                    }

                }
                ((PBTSelectPeriodScreen) context).refreshListView();
            }
        });

        // The row's tariff segment must be set, because its text and time offsets are read without
        // a null check.
        ps_type_title_txt.setText(rowData.getTariffSegment().getWebString());
        ps_type_content_txt.setText(rowData.getTariffSegment().getWebDescription());
        ps_price_txt.setText(context.getString(R.string.currency) + rowData.getPrice_display());
        ps_radio_btn.setChecked(rowData.getSwitchOn());

        if (checkAvailableSegmentNow(rowData)) {

            ps_radio_btn.setClickable(true);
            cover_btn.setClickable(true);
            UIUtil.setUITextColor(ps_type_title_txt, "#000000");
            UIUtil.setUITextColor(ps_type_content_txt, "#000000");
            UIUtil.setUITextColor(ps_price_txt, "#000000");
            UIUtil.setUIBackgroundColor(rowView, "#ffffff");
            ps_radio_btn.setBackgroundColor(Color.parseColor("#ffffff"));

        } else {

            // Only the displayed button is unchecked here. rowData keeps its switch flag, so a row
            // still on in the array can show as unchecked and greyed.
            if (ps_radio_btn.isChecked()) {
                ps_radio_btn.setChecked(false);
            }
            // With both views unclickable, neither toggle handler can run for an unavailable row.
            ps_radio_btn.setClickable(false);
            cover_btn.setClickable(false);
            UIUtil.setUITextColor(ps_type_title_txt, "#E0E0E0");
            UIUtil.setUITextColor(ps_type_content_txt, "#E0E0E0");
            UIUtil.setUITextColor(ps_price_txt, "#E0E0E0");
            UIUtil.setUIBackgroundColor(rowView, "#B8B8B8");
            ps_radio_btn.setBackgroundColor(Color.parseColor("#B8B8B8"));
        }
        return rowView;
    }

    /**
     * Uses the same window as the step check in MyArrayAdapterPeriod, with the segment's offsets
     * in milliseconds from the start of the picked date's week, and now when no date was picked.
     * The segment is available from two minutes before its start until both its purchase end and
     * its end offset; boundaries count as available because before and after are strict. Example:
     * with an end offset of 7,200,000 ms, a time 2 hours and 1 minute into the week is past the
     * end, so the row is greyed.
     */
    private boolean checkAvailableSegmentNow(final PeriodRowData rowData) {

        boolean result = false;
        final Date endOfTariff = new Date();
        Date userPickedDate;
        if (rowData.getUserPickedDate() == null) {
            userPickedDate = new Date();
        } else {
            userPickedDate = rowData.getUserPickedDate();
        }

        final Date startOfWeek = new Date();
        startOfWeek.setTime((Utils.getStartOfWeek(userPickedDate)).getTime());
        final Date startOfTariff = new Date(startOfWeek.getTime() + rowData.getTariffSegment().getStartOffset());
        // available from two minutes before the segment starts until its purchase end and end offsets
        if (userPickedDate.before(new Date(startOfTariff.getTime() - 2 * 60 * 1000))) {

        } else if (userPickedDate.after(new Date(startOfWeek.getTime() + rowData.getTariffSegment()
                .getEndPurchaseOffset()))) {
        } else {
            endOfTariff.setTime(startOfWeek.getTime() + rowData.getTariffSegment().getEndOffset());
            if (userPickedDate.after(endOfTariff)) {
            } else {
                result = true;
            }
        }

        return result;
    }

}
