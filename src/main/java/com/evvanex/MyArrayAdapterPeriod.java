/*
 * Builds list rows for period choices on the select-period screen, reading and writing the
 * PeriodRowData objects of the shared values array. Rows whose tariff step has a positive step id
 * show a fixed name and are enabled or greyed by a weekly time window. Other rows show a spinner
 * of counts, and picking a count recomputes the row's fee through the screen. The row radio button
 * leaves one row switched on across the array, then asks the screen to redraw and reset its date
 * and time; the context must be a PBTSelectPeriodScreen because every callback casts it.
 */
package com.evvanex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvanex.utils.UIUtil;
import com.evvanex.utils.Utils;

import java.util.Date;

public class MyArrayAdapterPeriod extends ArrayAdapter<PeriodRowData> {

    private final Context context;
    private final PeriodRowData[] values;
    private final int resource;
    private final int spinner_period_sp;
    private final int period_teriff_txt_id;
    private final int period_title_txt_id;
    private final int fee_txt_id;
    private final int select_period_btn_id;

    static class ViewHolder {

        protected MySpinner mySpinner;
        protected TextView period_teriff_txt;
        protected TextView period_title_txt;
        protected TextView fee_txt;
        protected TextView currency_symbol_txt;
        protected RadioButton select_period_btn;

    }

    public MyArrayAdapterPeriod(final Context context, final int resource, final int spinner_period_sp,
            final int period_teriff_txt_id, final int period_title_txt_id, final int fee_txt_id,
            final int select_period_btn_id, final PeriodRowData[] values) {
        super(context, R.layout.select_period_cell, values);
        this.context = context;
        this.values = values;
        this.resource = resource;
        this.spinner_period_sp = spinner_period_sp;
        this.period_teriff_txt_id = period_teriff_txt_id;
        this.period_title_txt_id = period_title_txt_id;
        this.fee_txt_id = fee_txt_id;
        this.select_period_btn_id = select_period_btn_id;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final int thePosition = position;
        // rowData is the array element itself, so changes the listeners below make stay in values
        // and are what the next getView call draws.
        final PeriodRowData rowData = values[thePosition];

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = inflater.inflate(R.layout.select_period_cell, parent, false);
        final MySpinner mySpinner = (MySpinner) rowView.findViewById(R.id.spinner_period_sp);
        final TextView period_teriff_txt = (TextView) rowView.findViewById(R.id.period_teriff_txt);
        final TextView period_title_txt = (TextView) rowView.findViewById(R.id.period_title_txt);
        final TextView fee_txt = (TextView) rowView.findViewById(R.id.fee_txt);
        final TextView currency_symbol_txt = (TextView) rowView.findViewById(R.id.currency_symbol_txt);
        final RadioButton select_period_btn = (RadioButton) rowView.findViewById(R.id.select_period_btn);

        // A step row shows neither the spinner nor the tariff text; the same step test chooses the
        // title and the enabled state further down.
        if ((rowData.getTariffStep() != null) && (rowData.getTariffStep().getStepId() > 0)) {
            mySpinner.setVisibility(View.INVISIBLE);
            period_teriff_txt.setVisibility(View.INVISIBLE);

        } else {
            mySpinner.setVisibility(View.VISIBLE);
            period_teriff_txt.setVisibility(View.INVISIBLE);

            final int max_period = rowData.getMax_period();
            // Entries run from "1" to max_period, so position p means a count of p + 1. For
            // max_period 3 the list is {"1","2","3"}; 0 gives an empty list, and a negative value
            // throws NegativeArraySizeException.
            final String[] dropList = new String[max_period];
            for (int i = 0; i < max_period; i++) {
                dropList[i] = Integer.toString(i + 1);
            }

            final ArrayAdapter<String> dropListAdapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_spinner_item, dropList);

            dropListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mySpinner.setAdapter(dropListAdapter);

            mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                // skips the selection fired while the spinner is first set up
                int count = 0;

                @Override
                public void onItemSelected(final AdapterView<?> parent, final View v, final int pos, final long id) {
                    if (count >= 1) {
                        // Stores the chosen count, then asks the screen for the fee of that many
                        // periods of the row's type.
                        rowData.setSelected_count(pos + 1);
                        int passfee = ((PBTSelectPeriodScreen) context).getPassFee(rowData.getPeriod_type(),
                                rowData.getSelected_count());
                        // When the row has a one-day fee and the first entry (count 1) is picked,
                        // the fee becomes the screen's fee for one day-type period.
                        if ((rowData.getOneDayFee() > 0) && (pos == 0)) {
                            passfee = ((PBTSelectPeriodScreen) context).getPassFee(Location.PERIOD_TYPE_DAY, 1);
                        }
                        rowData.setPassFee(passfee);
                        // The shown amount is the per-period fee times the count, for example 250
                        // × 3 = 750. The exception is count 1 with a one-day fee, which shows the
                        // one-day fee itself; the screen then formats the amount for display.
                        int passFeeDisplay = rowData.getPassFeePer() * rowData.getSelected_count();
                        if ((rowData.getOneDayFee() > 0) && (pos == 0)) {
                            passFeeDisplay = rowData.getOneDayFee();
                        }
                        rowData.setPrice_display(((PBTSelectPeriodScreen) context).getPassFeeDisplay(passFeeDisplay));

                        ((PBTSelectPeriodScreen) context).refreshListView();
                        // Only the switched-on row changes the screen's date and time.
                        if (rowData.getSwitchOn()) {
                            ((PBTSelectPeriodScreen) context).setDateTime();
                        }

                    }
                    count++;

                }

                @Override
                public void onNothingSelected(final AdapterView<?> parent) {

                }
            });

            // selected_count is one-based, so it must lie between 1 and max_period. The listener
            // is already attached here, and its first callback is ignored by the counter.
            mySpinner.setSelection(rowData.getSelected_count() - 1);
            mySpinner.setButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    mySpinner.getDialog().dismiss();
                }
            });
        }

        select_period_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Switches every other row off and this row on, so at most one element of values
                // is on after the click.
                for (int i = 0; i < values.length; i++) {
                    if (i != thePosition) {
                        values[i].setSwitchOn(false);
                    } else {
                        values[i].setSwitchOn(true);
                    }

                }
                // This row's flag then takes the button's own checked state, and the button is set
                // back to match, so the array and the button agree before the list is redrawn.
                rowData.setSwitchOn(select_period_btn.isChecked());
                select_period_btn.setChecked(values[thePosition].getSwitchOn());
                ((PBTSelectPeriodScreen) context).refreshListView();

                ((PBTSelectPeriodScreen) context).setDateTime();
            }
        });

        if ((rowData.getTariffStep() != null) && (rowData.getTariffStep().getStepId() > 0)) {
            period_title_txt.setText(rowData.getPeriod_type_name());
        } else {
            // Non-step titles get a plural marker except for the day type; for example, a name of
            // Hour becomes Hour(s).
            if (rowData.getPeriod_type() == Location.PERIOD_TYPE_DAY) {
                period_title_txt.setText(rowData.getPeriod_type_name());
            } else {
                period_title_txt.setText(rowData.getPeriod_type_name() + "(s)");
            }
        }

        fee_txt.setText(rowData.getPrice_display());

        select_period_btn.setChecked(rowData.getSwitchOn());
        if ((rowData.getTariffStep() != null) && (rowData.getTariffStep().getStepId() > 0)) {
            // Only step rows are enabled or greyed here; other rows keep the colours and enabled
            // state from the layout.
            if (checkAvailableStepNow(rowData)) {

                select_period_btn.setEnabled(true);
                UIUtil.setUITextColor(period_title_txt, "#000000");
                UIUtil.setUITextColor(period_teriff_txt, "#000000");
                UIUtil.setUITextColor(currency_symbol_txt, "#000000");
                UIUtil.setUITextColor(fee_txt, "#000000");
                UIUtil.setUIBackgroundColor(rowView, "#ffffff");

            } else {

                select_period_btn.setEnabled(false);
                UIUtil.setUITextColor(period_title_txt, "#E0E0E0");
                UIUtil.setUITextColor(period_teriff_txt, "#E0E0E0");
                UIUtil.setUITextColor(currency_symbol_txt, "#E0E0E0");
                UIUtil.setUITextColor(fee_txt, "#E0E0E0");
                UIUtil.setUIBackgroundColor(rowView, "#B8B8B8");
            }
        }
        return rowView;
    }

    /**
     * The tariff step's offsets are added, in milliseconds, to the start of the picked date's
     * week, and a missing picked date means now. The step is available from two minutes before its
     * start until both its purchase end and its end offset; before and after are strict, so equal
     * times pass. Example: with a start offset of 3,600,000 ms, a time 59 minutes into the week is
     * past the 58-minute limit and passes the first test.
     */
    private boolean checkAvailableStepNow(final PeriodRowData rowData) {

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
        final Date startOfTariff = new Date(startOfWeek.getTime() + rowData.getTariffStep().getStartOffset());
        // available from two minutes before the step starts until its purchase end and end offsets
        if (userPickedDate.before(new Date(startOfTariff.getTime() - 2 * 60 * 1000))) {

        } else if (userPickedDate.after(new Date(startOfWeek.getTime() + rowData.getTariffStep()
                .getEndPurchaseOffset()))) {

        } else {
            endOfTariff.setTime(startOfWeek.getTime() + rowData.getTariffStep().getEndOffset());
            if (userPickedDate.after(endOfTariff)) {

            } else {
                result = true;
            }
        }

        return result;
    }

}
