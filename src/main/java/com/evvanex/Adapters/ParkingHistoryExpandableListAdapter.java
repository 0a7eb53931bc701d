/*
 * Shows parking history as an expandable list in which each group is one HistoryPass and has
 * exactly one child. A group row shows the location name and code, start and end times converted
 * with the pass's own timezone, and the cost. The cost is parsed from the transaction amount
 * string and divided by 100, so "1250" becomes 12.5 before Utils.formatDouble2d formats it. The
 * child row shows the mobile number, the car registration and one identifier row, whose label and
 * value follow whichever identifier the child carries. Child rows keep their TextViews in a
 * HistoryViewHolder stored as the view tag, while group rows look their views up on every call.
 */
package com.evvanex.Adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvanex.R;
import com.evvanex.model.HistoryPass;
import com.evvanex.model.HistoryPassChild;
import com.evvanex.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

public class ParkingHistoryExpandableListAdapter extends BaseExpandableListAdapter {
	private Context context = null;
	/**
	 * Group index i here is both the group position and the source of that group's single child;
	 * the constructor replaces this initial list.
	 */
	ArrayList<HistoryPass> groups = new ArrayList<HistoryPass>();
	ArrayList<HistoryPass> children = new ArrayList<HistoryPass>();
	
	public ParkingHistoryExpandableListAdapter(Context context, ArrayList<HistoryPass> groups, ArrayList<HistoryPass> children){
		
		this.context = context;
		this.groups = groups;
		this.children = children;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition is ignored because each pass carries a single HistoryPassChild, which
		// matches getChildrenCount returning 1.
		return groups.get(groupPosition).getHistoryPassChild();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View v = convertView;
		HistoryViewHolder holder = null;
		
		HistoryPass historyPass = groups.get(groupPosition);
		HistoryPassChild child = historyPass.getHistoryPassChild();
		
		// A fresh child view is inflated against the parent without attaching it, and its holder
		// is tagged so recycled views skip the findViewById calls.
		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			v = inflater.inflate(R.layout.child_row, parent,false);
			holder = new HistoryViewHolder();
			holder.mobile = (TextView) v.findViewById(R.id.detail_mobile1);
			holder.car_reg = (TextView) v.findViewById(R.id.detail_car_reg1);
			holder.ticket_no = (TextView) v.findViewById(R.id.detail_ticket_number);
			holder.ticket_no_head = (TextView) v.findViewById(R.id.detail_ticket_number_header);

			v.setTag(holder);
		}else{
			
			holder = (HistoryViewHolder) v.getTag();
		}
		
		holder.mobile.setText(child.getMsisdnNumber());
		holder.car_reg.setText(child.getCarReg());
		// Hide the ticket number rows when there is no ticket, card or session key
        if(child.getVarioflexTicketId() <= 0 && child.getDesignaCardNumber().trim().isEmpty()
                && child.getMiniParkSessionKey().trim().isEmpty()){
			// The identifier rows are collapsed by setting their heights to 0 rather than by
			// changing visibility.
			ViewGroup.LayoutParams layoutD = holder.ticket_no.getLayoutParams();
			ViewGroup.LayoutParams layoutDH = holder.ticket_no_head.getLayoutParams();
			layoutD.height = 0;
			layoutDH.height = 0;
			holder.ticket_no.setLayoutParams(layoutD);
			holder.ticket_no_head.setLayoutParams(layoutDH);

			// This cast requires the parent layout of ticket_no_head to hand out
			// MarginLayoutParams.
			ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.ticket_no_head.getLayoutParams();
			// 0 dip converts to 0 px on any screen density.
			int pxMargin  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, context.getResources().getDisplayMetrics());
			marginParams.bottomMargin = pxMargin;

			holder.ticket_no_head.setLayoutParams(marginParams);
        }
        else{
			// Recycled views may arrive collapsed from an earlier pass, so this branch must
			// restore WRAP_CONTENT and the margin or the rows would stay hidden.
			ViewGroup.LayoutParams layoutD = holder.ticket_no.getLayoutParams();
			ViewGroup.LayoutParams layoutDH = holder.ticket_no_head.getLayoutParams();
			layoutD.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			layoutDH.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			holder.ticket_no.setLayoutParams(layoutD);
			holder.ticket_no_head.setLayoutParams(layoutDH);

			ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.ticket_no_head.getLayoutParams();
			// The 15 dip margin is scaled by screen density, for example to 30 px on a screen
			// whose density is 2.0.
			int pxMargin  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
			marginParams.bottomMargin = pxMargin;

			holder.ticket_no_head.setLayoutParams(marginParams);


			// Priority is card number, then session key, then ticket id: with a blank card number
			// and session key "ABC", the session key label and "ABC" are shown even if the ticket
			// id is positive.
			if(child.getDesignaCardNumber() != null && !child.getDesignaCardNumber().trim().isEmpty()) {
				holder.ticket_no_head.setText(R.string.label_designa_card_number);
				holder.ticket_no.setText("" + child.getDesignaCardNumber());
			}
            else if(child.getMiniParkSessionKey() != null && !child.getMiniParkSessionKey().trim().isEmpty()) {
                holder.ticket_no_head.setText(R.string.label_mini_park_session_key);
                holder.ticket_no.setText("" + child.getMiniParkSessionKey());
            }
            else {
                holder.ticket_no_head.setText(R.string.label_ticket_number);
                holder.ticket_no.setText("" + child.getVarioflexTicketId());
            }
        }		
		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group always has exactly one detail child.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v = convertView;
		HistoryPass historyPass = groups.get(groupPosition);
		// Only a missing view is inflated; recycled group views are refilled but not re-inflated.
		if(v == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			v = inflater.inflate(R.layout.group_row, parent,false);
		}
		
		TextView location_name = (TextView) v.findViewById(R.id.location_name);
		TextView start_time = (TextView) v.findViewById(R.id.start_time);
		TextView end_time = (TextView) v.findViewById(R.id.end_time);
		TextView cost_txt = (TextView) v.findViewById(R.id.cost_txt);
		ImageView indicator_img = (ImageView) v.findViewById(R.id.indicator_img);
		

		// Both dates are shifted to the pass's timezone before formatting, so the times shown are
		// the location's local times.
		Date dateFromDate = Utils.convertToLocationDateWithTimezone(historyPass.getDateFrom(), historyPass.getTimezone());
		Date dateToDisplayedDate = Utils.convertToLocationDateWithTimezone(historyPass.getDateToDisplayed(), historyPass.getTimezone());
		
        // The group title takes the form "name / code".
        location_name.setText(historyPass.getLocationName() + " / " + historyPass.getLocationCode());


		start_time.setText(Utils.dateToDisplayString(dateFromDate));
		end_time.setText(Utils.dateToDisplayString(dateToDisplayedDate));
		
		// Transaction amount is in cents
		cost_txt.setText(context.getResources().getString(R.string.currency) + Utils.formatDouble2d((Double.parseDouble(historyPass.getTransactionAmount()))/100));
		
		// The arrow points up while the group is expanded and down while it is collapsed.
		indicator_img.setImageResource(isExpanded ? R.drawable.indicator_up_new : R.drawable.indicator_down_new);
		
		return v;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are display-only and cannot be selected.
		return false;
	}
	
	/**
	 * Caches the four TextViews of a child row so recycled views do not repeat the lookups.
	 */
	class HistoryViewHolder{
		TextView mobile;
		TextView car_reg;
        TextView ticket_no;
        TextView ticket_no_head;
	}
}
