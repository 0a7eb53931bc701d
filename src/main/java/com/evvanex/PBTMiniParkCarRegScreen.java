/*
 * Lets the user pick or type a car registration for a mini-park location, then fetches that car's
 * parking movements there and opens the movements list. The location arrives as a parcel in the
 * launching intent, and the registration choices come from the static account details on
 * PBTLoginScreen. nextButtonClick validates the registration and either calls the movements
 * service at once or first sends the user to log in, with onActivityResult resuming the call
 * afterwards. When no movements come back, a dialog offers a new search, and each accepted search
 * moves the shared calendar one more week back before calling again.
 */
package com.evvanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evvanex.common.Constants;
import com.evvanex.exceptions.PBTException;
import com.evvanex.model.MiniParkLocation;
import com.evvanex.model.Movement;
import com.evvanex.utils.PbtRemoteCall;
import com.evvanex.utils.Utils;
import com.evvanex.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PBTMiniParkCarRegScreen extends Activity {

    private MiniParkLocation miniParkLocation;
    private RadioGroup mini_park_radio_group;
    private RadioButton mini_park_car_reg_button;
    private TextView location_info;
    private EditText enteredCarReg;
    private RadioButton mini_park_car_reg_1, mini_park_car_reg_2;
    private ImageButton next_btn;
    /**
     * One remote-call object, built in onCreate, is reused for every movements request, including
     * the repeated week-back searches.
     */
    private PbtRemoteCall getMiniParkMovements;
    /**
     * Start of the period the last search covered, shown in the no-movements dialog and stored on
     * the location in milliseconds. It starts one day before the screen opened and is replaced by
     * the calendar's date on each week-back search.
     */
    private Date dateSearchedBackToo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.minipark_car_reg_screen);

        location_info = (TextView) findViewById(R.id.location_info);
        mini_park_radio_group = (RadioGroup) findViewById(R.id.mini_park_radio_group);
        mini_park_car_reg_1 = (RadioButton) findViewById(R.id.car_reg_radio_button_1);
        mini_park_car_reg_2 = (RadioButton) findViewById(R.id.car_reg_radio_button_2);

        enteredCarReg = (EditText) findViewById(R.id.mini_park_enter_car_reg);

        next_btn = (ImageButton) findViewById(R.id.next_btn);

        getMiniParkMovements = new PbtRemoteCall(PBTMiniParkCarRegScreen.this, PbtRemoteCall.PBT_GET_MINI_PARK_MOVEMENTS);

        Bundle bundle = getIntent().getExtras();
        miniParkLocation = new MiniParkLocation();
        miniParkLocation = bundle.getParcelable("com.evvanex.model.MiniParkLocation");

        location_info.setText(miniParkLocation.getLocationName() + "/" + miniParkLocation.getLocationCode());
        // The first registration is pre-selected so the user can press next without choosing one.
        mini_park_car_reg_1.setText(PBTLoginScreen.userAccountDetails.getCarReg1());
        mini_park_car_reg_1.setChecked(true);
        String carReg2 = "";

        if (PBTLoginScreen.userAccountDetails.getCarReg2() != null && !PBTLoginScreen.userAccountDetails.getCarReg2().trim().isEmpty()) {
            carReg2 = PBTLoginScreen.userAccountDetails.getCarReg2();
            mini_park_car_reg_2.setText(carReg2);
        } else {
            // INVISIBLE hides the second button but keeps its space in the layout, so the views
            // around it do not shift.
            mini_park_car_reg_2.setVisibility(View.INVISIBLE);
        }

        // calendar starts at the current time and is moved only by week-back searches, while
        // yesterday is the boundary reported for the first, plain request.
        calendar = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -1);
        dateSearchedBackToo = cal.getTime();
    }

    /**
     * Declared here but set in onCreate. Each week-back search subtracts seven more days from it,
     * so the boundary keeps moving earlier for as long as this screen lives: opened on day D, the
     * first search sends D-7 and the second D-14.
     */
    private Calendar calendar;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // LOGIN_MINIPARK_CODE is also the request code nextButtonClick uses for the login screen.
        // Movements load only after a successful login and the user dismisses the balance dialog.
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.LOGIN_MINIPARK_CODE && PBTMainScreen.userCredential.isLogin()) {
            new AlertDialog.Builder(PBTMiniParkCarRegScreen.this)
                    .setTitle(getString(R.string.dialog_name))
                    .setMessage("Login Successful.\nAccount Balance: " + getResources().getString(R.string.currency) + Utils.formatDouble2d(Double.valueOf(PBTMainScreen.userCredential.getAccountBalance())))
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (!PbtRemoteCall.CheckNetworkConnection(PBTMiniParkCarRegScreen.this)) {
                                return;
                            }
                            callGetMiniParkMovementList(false);
                        }
                    }).show();
        }
    }

    /**
     * Resolves the registration to search for, then validates it and starts the lookup. Typed text
     * wins over the checked radio button, and it is used as typed, surrounding spaces included,
     * because only the emptiness test trims it.
     */
    public void nextButtonClick(View view) {
        Utils.closeKeyboard(PBTMiniParkCarRegScreen.this, next_btn);
        int selectedRadioButton = mini_park_radio_group.getCheckedRadioButtonId();
        String carReg = "";

        // RadioGroup returns -1 when no button is checked, which leaves carReg empty unless
        // something is typed.
        if (selectedRadioButton != -1) {
            mini_park_car_reg_button = (RadioButton) findViewById(selectedRadioButton);
            carReg = mini_park_car_reg_button.getText().toString();

        }

        if (enteredCarReg != null && !enteredCarReg.getText().toString().trim().isEmpty()) {
            carReg = enteredCarReg.getText().toString();
        }

        // A registration that is blank after trimming shows the pick-a-registration alert, and no
        // network call is made.
        if (!carReg.trim().isEmpty()) {

            // Without a network connection the click ends here, before any validation.
            if (!PbtRemoteCall.CheckNetworkConnection(PBTMiniParkCarRegScreen.this)) {
                return;
            }

            try {
                // Validation failures arrive as PBTException and their message is shown to the
                // user. Any other exception in this block closes the screen.
                Utils.checkCarRegValid(carReg);
                // The location is read again from the launching intent and the chosen registration
                // is set on it, because callGetMiniParkMovementList builds its request from this
                // field.
                miniParkLocation = getIntent().getExtras().getParcelable("com.evvanex.model.MiniParkLocation");
                miniParkLocation.setCarReg(carReg);

                // A logged-in user is searched for at once. Otherwise the login screen runs first,
                // and onActivityResult continues with the registration already stored on
                // miniParkLocation.
                if (PBTMainScreen.userCredential != null && PBTMainScreen.userCredential.isLogin()) {
                    callGetMiniParkMovementList(false);
                } else {
                    startActivityForResult(new Intent(this, PBTLoginScreen.class), Constants.LOGIN_MINIPARK_CODE);
                }
            } catch (PBTException e) {
                Utils.showAlertOk(PBTMiniParkCarRegScreen.this, getString(R.string.dialog_name), e.getMessage());

            } catch (Exception e) {
                finish();
            }
        } else {
            Utils.showAlertOk(PBTMiniParkCarRegScreen.this, getString(R.string.dialog_name), getString(R.string.dialog_load_mini_park_pick_car_reg));
        }
    }

    /**
     * Passes the location, now carrying the movements, entry time and fee, together with the
     * current credential to the movements screen. This screen stays on the back stack beneath it.
     */
    public void goToMovementListScreen() {
        Intent intent = new Intent(this, PBTMiniParkMovementsScreen.class);
        intent.putExtra("com.evvanex.model.MiniParkLocation", miniParkLocation);
        intent.putExtra("com.evvanex.model.UserCredential", PBTMainScreen.userCredential);
        startActivity(intent);
    }

    public void backToParentScreen(View v) {
        finish();
    }

    /**
     * Builds the '#'-joined request and its key list in matching order. A plain call sends
     * carReg#locationId, while a week-back search (isRecallForSearch true) also appends entryTime,
     * the calendar date after it has moved seven days back. Either way the boundary is recorded on
     * the location, so the movements screen receives the date the last search covered.
     */
    public void callGetMiniParkMovementList(boolean isRecallForSearch) {

        List<String> content = new ArrayList<String>();
        String input = miniParkLocation.getCarReg() + "#" + miniParkLocation.getLocationId();
        content.add("carReg");
        content.add("locationId");

        if (isRecallForSearch) {
            calendar.add(Calendar.DAY_OF_YEAR, -7);
            dateSearchedBackToo = calendar.getTime();
            input += "#" + Utils.dateToString(dateSearchedBackToo);
            content.add("entryTime");
        }

        miniParkLocation.setDateSearchedBackToo(dateSearchedBackToo.getTime());

        getMiniParkMovements.setHttpKeyList(content);
        getMiniParkMovements.setProgressDialogTitle(getString(R.string.dtitle_load_minipark_movements));
        getMiniParkMovements.setInBackground(false);
        getMiniParkMovements.StartCall(PBTMiniParkCarRegScreen.this, input, getMiniParkMovements.getPBT_URL() + getString(R.string.PBT_GET_MINIPARK_MOVEMENTS));

    }

    /**
     * Network failures and service errors end in the same load-failed alert, and the user stays on
     * this screen to try again.
     */
    public void getMiniParkMovementsCallNetWorkErrorDidFinish() {
        Utils.showAlertOk(PBTMiniParkCarRegScreen.this, getString(R.string.dialog_name), getString(R.string.dialog_load_mini_park_failed));

    }

    public void getMiniParkMovementsCallErrorDidFinish() {
        Utils.showAlertOk(PBTMiniParkCarRegScreen.this, getString(R.string.dialog_name), getString(R.string.dialog_load_mini_park_failed));
    }


    /**
     * Parses the movements response. The result field holds JSON text that is parsed a second
     * time. On success, each movement's image arrives as Base64 text and is decoded into bytes,
     * with its length stored beside it. Any parse or other failure here shows the load-failed
     * alert and navigates nowhere.
     */
    public void getMiniParkMovementsCallDidFinish(String results) {
        try {
            JSONObject responseJsonData = new JSONObject(results);
            int responseCode = responseJsonData.getInt("responseCode");
            String responseResult = ValidationUtils.jsonToString(responseJsonData, "result");

            // 0 means movements were found. Both INVALID_REG_CHARS_CODE and INVALID_REG_LENGTH_CODE
            // mean an invalid registration. Any other code offers to search one more week back.
            if (responseCode == Constants.RESPONSE_CODE_SUCCESS) {
                JSONObject responseResultData = new JSONObject(responseResult);
                List<Movement> movementList = new ArrayList<Movement>();
                JSONArray movements = responseResultData.getJSONArray("movements");

                for (int i = 0; i < movements.length(); i++) {
                    Movement movement = new Movement();
                    JSONObject jsonMovement = movements.getJSONObject(i);
                    movement.setSessionKey(ValidationUtils.jsonToInt(jsonMovement, "sessionKey"));
                    movement.setVrm(ValidationUtils.jsonToString(jsonMovement, "vrm"));
                    movement.setMatchScore(ValidationUtils.jsonToInt(jsonMovement, "matchScore"));
                    movement.setEntryTime(ValidationUtils.jsonToLong(jsonMovement, "entryTime"));

                    String byteArrToString = ValidationUtils.jsonToString(jsonMovement, "image");
                    byte[] byteArr = Base64.decode(byteArrToString, Base64.DEFAULT);
                    movement.setByteArrayLength(byteArr.length);
                    movement.setImage(byteArr);
                    movementList.add(movement);
                }

                // fromTime from the response becomes the location's entry time in milliseconds,
                // and the convenience fee is stored on the same location that goes to the
                // movements screen.
                long fromTime = ValidationUtils.jsonToLong(responseResultData, "fromTime");
                int convenienceFee = ValidationUtils.jsonToInt(responseResultData, "convenienceFee");
                Date entryDateTime = new Date(fromTime);
                miniParkLocation.setEntryDatetimeMillisecond(entryDateTime.getTime());
                miniParkLocation.setConvenienceFee(convenienceFee);

                miniParkLocation.setMovementList(movementList);
                // go to movements list screen
                goToMovementListScreen();

            } else if (responseCode == Constants.INVALID_REG_CHARS_CODE) {
                // show alert invalid car reg
                Utils.showAlertOk(PBTMiniParkCarRegScreen.this, getString(R.string.dialog_name), getString(R.string.dialog_invalid_carreg));
            } else if (responseCode == Constants.INVALID_REG_LENGTH_CODE) {
                // show alert invalid car reg
                Utils.showAlertOk(PBTMiniParkCarRegScreen.this, getString(R.string.dialog_name), getString(R.string.dialog_invalid_carreg));
            } else {
                // show alert retry with one more week
                String dialogMsg = getString(R.string.dialog_movement_content_part1);
                // The message includes the current search boundary: yesterday on the first miss,
                // or the date reached by the last week-back search.
                dialogMsg += Utils.dateToDisplayString(dateSearchedBackToo);
                dialogMsg += getString(R.string.dialog_movement_content_part2);

                AlertDialog movementNo = new AlertDialog.Builder(PBTMiniParkCarRegScreen.this).create();
                movementNo.setMessage(dialogMsg);
                // Search repeats the request one more week back using the shared calendar, so each
                // press widens the search by another week.
                movementNo.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.search), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callGetMiniParkMovementList(true);
                    }
                });
                movementNo.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // The dialog closes only through its two buttons, because back presses and touches
                // outside it are ignored.
                movementNo.setCancelable(false);
                movementNo.setCanceledOnTouchOutside(false);
                movementNo.setTitle(getString(R.string.dialog_get_movement_title));
                movementNo.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });

                movementNo.show();
            }

        } catch (JSONException exc) {
            Utils.showAlertOk(PBTMiniParkCarRegScreen.this, getString(R.string.dialog_name), getString(R.string.dialog_load_mini_park_failed));
        } catch (Exception e) {
            Utils.showAlertOk(PBTMiniParkCarRegScreen.this, getString(R.string.dialog_name), getString(R.string.dialog_load_mini_park_failed));
        }

    }


}
