/*
 * Shows the account's first and, when present, second mobile number from the static PBTLoginScreen
 * account details, then disables every field and register/unregister button. Only the back button
 * and the HTML web link stay usable. The class also holds builders that collect form pairs for
 * register and unregister requests. Its private helpers switch which of each slot's
 * register/unregister buttons is visible, keyed by the slot string "1" or "2".
 */
package com.evvanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evvanex.exceptions.PBTException;
import com.evvanex.model.UserMsisdn;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PBTRegisterMobileScreen extends Activity {

	private ImageButton m1_register_ibtn;
	private ImageButton m1_unregister_ibtn;

	private ImageButton m2_register_ibtn;
	private ImageButton m2_unregister_ibtn;

	private TextView my_account_mobile1;
	private TextView my_account_mobile2;

	private ImageButton back_btn;

	/**
	 * Prefixes put before each slot's number in its text view and hint.
	 */
	private String MOBILE_HEADER1 = "Mobile 1: ";
	private String MOBILE_HEADER2 = "Mobile 2: ";

	/**
	 * Hold the number shown in each slot, and stay empty when that slot has no number.
	 */
	private String registeredMobileId1 = "";
	private String registeredMobileId2 = "";

	private String registeredIndex = null;
	private String unregisteredIndex = null;

	private String userInputMobile = "";

	private Boolean isRegisteringMobile = false;

	private ProgressDialog progressDialog;

	private TextView webLink;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_register);
		((AnalyticsSampleApp) getApplication())
				.getTracker(AnalyticsSampleApp.TrackerName.GLOBAL_TRACKER, this);

		my_account_mobile1 = (TextView) findViewById(R.id.my_account_mobile1);
		my_account_mobile2 = (TextView) findViewById(R.id.my_account_mobile2);
		m1_register_ibtn = (ImageButton) findViewById(R.id.m1_register_ibtn);
		m1_unregister_ibtn = (ImageButton) findViewById(R.id.m1_unregister_ibtn);
		m2_register_ibtn = (ImageButton) findViewById(R.id.m2_register_ibtn);
		m2_unregister_ibtn = (ImageButton) findViewById(R.id.m2_unregister_ibtn);
		back_btn = (ImageButton) findViewById(R.id.back_btn);

		webLink = (TextView) findViewById(R.id.web_link);
		// The link text comes from an HTML string resource, and LinkMovementMethod makes its
		// anchors clickable.
		this.webLink.setText(Html.fromHtml(getString(R.string.link_parkbytextpay)));
		this.webLink.setMovementMethod(LinkMovementMethod.getInstance());

		// The list must hold at least one entry, because index 0 is read without a size check. A
		// blank number shows only the header and leaves the slot id empty.
		List<UserMsisdn> userMobiles = PBTLoginScreen.userAccountDetails
				.getUserMobiles();
		if (!userMobiles.get(0).getMsisdnNumber().equalsIgnoreCase("")) {
			my_account_mobile1.setText(MOBILE_HEADER1
					+ userMobiles.get(0).getMsisdnNumber());
			registeredMobileId1 = userMobiles.get(0).getMsisdnNumber();
		} else
			my_account_mobile1.setText(MOBILE_HEADER1 + "");

		// The second slot is filled only when a second entry exists; otherwise its text view keeps
		// the layout's text.
		if (userMobiles.size() > 1) {
			if (!userMobiles.get(1).getMsisdnNumber().equalsIgnoreCase("")) {
				my_account_mobile2.setText(MOBILE_HEADER2
						+ userMobiles.get(1).getMsisdnNumber());
				registeredMobileId2 = userMobiles.get(1).getMsisdnNumber();
			} else
				my_account_mobile2.setText(MOBILE_HEADER2 + "");
		}

		// Runs after the numbers are set, so they are displayed but neither they nor the buttons
		// can be used.
		disableFields();

		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Collects userId, converted to text, the new msisdn and the pass credentials as four form
	 * pairs. The initial capacity of 2 is only a hint and the list grows. The method returns null.
	 */
	public String registerMobileRequest(String msisdn) throws PBTException {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

		nameValuePairs.add(new BasicNameValuePair("userId",
				PBTLoginScreen.userAccountDetails.getUserId() + ""));
		nameValuePairs.add(new BasicNameValuePair("msisdn", msisdn));
		nameValuePairs.add(new BasicNameValuePair("passMsisdn",
				PBTMainScreen.userCredential.getPassMsisdn()));
		nameValuePairs.add(new BasicNameValuePair("passMsisdnPassword",
				PBTMainScreen.userCredential.getPassMsisdnPassword()));

		return null;
	}

	/**
	 * Same form pairs as the register builder, except the number is sent under userMobileId. It
	 * also returns null.
	 */
	public String unregisterMobileRequest(String msisdnId) throws PBTException {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

		nameValuePairs.add(new BasicNameValuePair("userId",
				PBTLoginScreen.userAccountDetails.getUserId() + ""));
		nameValuePairs.add(new BasicNameValuePair("userMobileId", msisdnId));
		nameValuePairs.add(new BasicNameValuePair("passMsisdn", PBTMainScreen.userCredential
				.getPassMsisdn()));
		nameValuePairs.add(new BasicNameValuePair("passMsisdnPassword",
				PBTMainScreen.userCredential.getPassMsisdnPassword()));

		return null;
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	private void disableFields() {
		my_account_mobile1.setEnabled(false);
		my_account_mobile2.setEnabled(false);
		m1_register_ibtn.setEnabled(false);
		m1_unregister_ibtn.setEnabled(false);
		m2_register_ibtn.setEnabled(false);
		m2_unregister_ibtn.setEnabled(false);
	}

	/**
	 * A registered slot shows unregister and locks its text, and an unregistered one shows
	 * register and allows editing. The count check runs last so it overrides: with exactly one
	 * mobile, unregister is disabled and hidden. Above one it is enabled, and zero or less leaves
	 * the first branch's state.
	 */
	private void setMobileButtonsAndEdit(boolean isRegisteredMobile,
			ImageButton register, ImageButton unregister, TextView msisdn,
			int mobileCount) {

		if (isRegisteredMobile) {
			register.setVisibility(View.INVISIBLE);
			unregister.setVisibility(View.VISIBLE);
			msisdn.setEnabled(false);
		} else {
			register.setVisibility(View.VISIBLE);
			unregister.setVisibility(View.INVISIBLE);
			msisdn.setEnabled(true);
		}

		if (mobileCount == 1) {
			unregister.setEnabled(false);
			unregister.setVisibility(View.INVISIBLE);
		} else if (mobileCount > 1) {
			unregister.setEnabled(true);
		}
	}

	/**
	 * Moves the typed number into the hint, so text "12345" gives hint "Mobile 1: 12345", and
	 * clears the text. It swaps register for unregister and enables unregister on the other slot
	 * too. Values other than "1" or "2" change nothing.
	 */
	private void setMobilesAfterRegister(String whichMobile) {
		if (whichMobile.equalsIgnoreCase("1")) {
			my_account_mobile1.setEnabled(false);
			my_account_mobile1.setHint(MOBILE_HEADER1
					+ my_account_mobile1.getText().toString());
			my_account_mobile1.setText("");
			m1_register_ibtn.setVisibility(View.INVISIBLE);
			m1_unregister_ibtn.setVisibility(View.VISIBLE);
			m1_unregister_ibtn.setEnabled(true);
			m2_unregister_ibtn.setVisibility(View.VISIBLE);
			m2_unregister_ibtn.setEnabled(true);
		} else if (whichMobile.equalsIgnoreCase("2")) {
			my_account_mobile2.setEnabled(false);
			my_account_mobile2.setHint(MOBILE_HEADER2
					+ my_account_mobile2.getText().toString());
			my_account_mobile2.setText("");
			m2_register_ibtn.setVisibility(View.INVISIBLE);
			m2_unregister_ibtn.setVisibility(View.VISIBLE);
			m2_unregister_ibtn.setEnabled(true);
			m1_unregister_ibtn.setVisibility(View.VISIBLE);
			m1_unregister_ibtn.setEnabled(true);
		}
	}

	/**
	 * Reopens the slot for input with only the header as hint and shows its register button. It
	 * also hides and disables the other slot's unregister button.
	 */
	private void setMobilesAfterUnregister(String whichMobile) {
		if (whichMobile.equalsIgnoreCase("1")) {
			my_account_mobile1.setEnabled(true);
			my_account_mobile1.setHint(MOBILE_HEADER1);
			my_account_mobile1.setText("");
			m1_register_ibtn.setVisibility(View.VISIBLE);
			m1_unregister_ibtn.setVisibility(View.INVISIBLE);
			m1_register_ibtn.setEnabled(true);
			m2_unregister_ibtn.setVisibility(View.INVISIBLE);
			m2_unregister_ibtn.setEnabled(false);
		} else if (whichMobile.equalsIgnoreCase("2")) {
			my_account_mobile2.setEnabled(true);
			my_account_mobile2.setHint(MOBILE_HEADER2);
			my_account_mobile2.setText("");
			m2_register_ibtn.setVisibility(View.VISIBLE);
			m2_unregister_ibtn.setVisibility(View.INVISIBLE);
			m2_register_ibtn.setEnabled(true);
			m1_unregister_ibtn.setEnabled(false);
			m1_unregister_ibtn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The single button, set as the negative one, opens the activation screen on top without
	 * finishing this screen.
	 */
	private void goActivationPage() {
		AlertDialog.Builder activationDialog = new AlertDialog.Builder(this);
		activationDialog.setMessage("Click Ok to go to active your mobile number!");
		activationDialog.setNegativeButton("Ok",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(PBTRegisterMobileScreen.this,
								PBTActivationScreen.class);
						startActivity(intent);
					}
				});
		activationDialog.show();
	}

}
