/*
 * Replaces the Spinner's own drop-down by building a new dialog on each tap from a snapshot of the
 * adapter's items. The dialog field is shared by performClick, the item listener that closes it
 * and getDialog, so getDialog returns null before the first tap and the latest dialog after.
 */
package com.evvanex;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

/**
 * A Spinner whose drop-down is its own Dialog: the adapter's items in a list, then a button whose
 * listener the screen sets. Picking an item selects it and closes the dialog.
 */
public class MySpinner extends Spinner {

	private Dialog dialog;
	/**
	 * Read when the dialog is built, so it must be set before the tap it should apply to; null
	 * leaves the button with no action.
	 */
	private View.OnClickListener buttonClickListener;

	public MySpinner(Context context) {
		super(context);
	}

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean performClick() {
		// The adapter must be set before a tap; items are copied so the list shows each item's
		// toString text in a plain row.
		Object[] items = new Object[getAdapter().getCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = getAdapter().getItem(i);
		}
		ListView list = new ListView(getContext());
		list.setAdapter(new ArrayAdapter<Object>(getContext(),
				android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setSelection(position);
				dialog.dismiss();
			}
		});
		Button button = new Button(getContext());
		button.setText(R.string.cancel);
		button.setOnClickListener(buttonClickListener);

		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(list);
		layout.addView(button);

		dialog = new Dialog(getContext());
		dialog.setContentView(layout);
		dialog.show();
		return true;
	}

	public Dialog getDialog() {
		return dialog;
	}

	public void setButtonClickListener(View.OnClickListener buttonClickListener) {
		this.buttonClickListener = buttonClickListener;
	}
}
