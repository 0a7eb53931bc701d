/*
 * Drives the phone-number activation step for the activation selected in
 * PBTMainScreen.selectedActivationDetails. If that activation's api_code already equals its stored
 * sms_code, the activate button shows at once. Otherwise a Timer polls the SMS inbox through
 * refreshSMS. refreshSMS looks for a project message whose body starts with "The Activation",
 * pulls the code out with getCode and, on a match, saves it to the shared details and the database
 * and reveals the button. activate() then sends the msisdn and code to the server, and
 * activationCallDidFinish reads the reply. The Timer t is shared state that refreshSMS, the back
 * button and onStop all cancel.
 */
package com.evvanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evvanex.common.Constants;
import com.evvanex.utils.PbtRemoteCall;
import com.evvanex.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PBTActivationScreen extends Activity
{
    /**
     * When this box is ticked at the moment back is pressed, the stored activation row is deleted
     * before the screen closes.
     */
    private CheckBox cancel_check;
    private ImageButton back_btn;
    private ImageButton activate_btn;
    private ImageButton refresh_btn;
    private TextView acitvation_status;
    private TextView msisdn_txt;

    /**
     * Opened and closed around each single database operation rather than kept open for the
     * activity's lifetime.
     */
    private DBAdapter dbAdapter;

    /**
     * Copies of the selected activation's values, taken once in onCreate; refreshSMS overwrites
     * sms_code when it finds a matching inbox code, and activate() sends whatever sms_code holds
     * at that moment.
     */
    private long act_id;
    private String msisdn;
    private String api_code;
    private String sms_code;

    private PbtRemoteCall remoteCallActivation;

    /**
     * Created on the main thread in onCreate, so runnables posted to it from the Timer's
     * background thread run on the main thread, where the views may be touched.
     */
    Handler handler;
    /**
     * Cancelled from refreshSMS, the back button and onStop. A cancelled java.util.Timer accepts
     * no further schedule calls, and this class creates it only in onCreate.
     */
    Timer t;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activation);

        back_btn = (ImageButton) findViewById(R.id.back_btn);
        activate_btn = (ImageButton) findViewById(R.id.activate_btn);
        refresh_btn = (ImageButton) findViewById(R.id.refresh_btn);
        acitvation_status = (TextView) findViewById(R.id.acitvation_status);
        msisdn_txt = (TextView) findViewById(R.id.msisdn);
        cancel_check = (CheckBox) findViewById(R.id.cancel_check);

        // Kept hidden until a code is confirmed, either right away below or later by refreshSMS.
        activate_btn.setVisibility(View.INVISIBLE);

        remoteCallActivation = new PbtRemoteCall(this, PbtRemoteCall.API_ACTIVATION);

        dbAdapter = new DBAdapter(this);

        handler = new Handler();
        t = new Timer();

        // get activation details
        act_id = PBTMainScreen.selectedActivationDetails.getEntityValues().getAsLong("id");
        // PBTMainScreen.selectedActivationDetails must be set before this screen starts, because
        // all four values come from its entity values. api_code must also be non-null for the
        // comparison below.
        msisdn = PBTMainScreen.selectedActivationDetails.getEntityValues().getAsString("msisdn");
        api_code = PBTMainScreen.selectedActivationDetails.getEntityValues().getAsString("api_code");
        sms_code = PBTMainScreen.selectedActivationDetails.getEntityValues().getAsString("sms_code");
        msisdn_txt.setText(msisdn);

        // Equal codes mean the inbox code was already matched and saved earlier, so no scan is
        // needed.
        if (api_code.equals(sms_code)) {
            // in case code exists, display activate button
            acitvation_status.setText(getResources().getString(R.string.activate_notice_received));
            activate_btn.setVisibility(View.VISIBLE);
        } else {
            // in case doesn't exists, search the sms
            acitvation_status.setText(getResources().getString(R.string.activate_searching_code));
            // The task runs on the Timer's own thread, so it only posts the scan to handler rather
            // than reading the inbox and touching views itself. It is scheduled to run first after
            // 300 ms and then every 5000 ms until t is cancelled.
            TimerTask scanTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            if (refreshSMS(api_code)) {
                                t.cancel();
                                acitvation_status.setText(getResources().getString(R.string.activate_notice_will_receive));
                                activate_btn.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            };
            // public void schedule (TimerTask task, long delay, long period)
            t.schedule(scanTask, 300, 5000);
        }

        back_btn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Stops the polling first so no further scans are posted once the screen is
                // closing.
                t.cancel();

                if (cancel_check.isChecked()) {
                    dbAdapter.open();
                    dbAdapter.deleteActivation(act_id);
                    dbAdapter.close();
                }
                finish();
            }
        });

        refresh_btn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Manual scan; the return value is ignored because refreshSMS updates the status
                // text, the button and the Timer itself.
                refreshSMS(api_code);
            }
        });

        activate_btn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                activate();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Polling stops whenever the screen leaves the foreground, and coming back does not
        // reschedule it because t stays cancelled.
        t.cancel();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Hands the activation call's alert and progress dialogs to Utils for clearing as the
        // activity goes away.
        Utils.clearDialog(remoteCallActivation.getAlertDialog());
        Utils.clearProgressDialog(remoteCallActivation.getProgressDialog());
    }

    /**
     * Walks every inbox message from the SMS content provider, and within each row walks the
     * columns in order. A column whose value matches the expected sender header marks the row as a
     * project message. Once a row is marked, reaching the body column checks its prefix and ends
     * the column loop. A qualifying body goes to getCode, and only a code equal to api_code is
     * accepted. An empty inbox cancels the Timer and hides the button; a match cancels it and
     * shows the button.
     */
    public Boolean refreshSMS(String api_code)
    {
        this.acitvation_status.setText(getResources().getString(R.string.activate_searching_code));

        String smsBody = "";
        Boolean findCode = false;
        Cursor cursor = getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, null);

        int count = cursor.getCount();

        // Chooses the header rule. For the US project a normalised header must contain one of two
        // accepted strings. Other projects need an exact match after trimming and removing spaces.
        String project_name = getResources().getString(R.string.parkbytext_project);

        if (count > 0)
        {
            int i;
            cursor.moveToFirst();

            do
            {
                // Reset for each message so one message's header cannot qualify the next message's
                // body.
                Boolean findPBTSMS = false;
                Boolean findACTSMS = false;

                for (i = 0; i < cursor.getColumnCount(); i++)
                {
                    // check here for header.
                    String header = getString(R.string.message_header);
                    String messageHeader = cursor.getString(i);
                    if (project_name.equals("parkbytextUS")) {
                        if (cursor.getString(i) != null) {
                            // remove all of the blank spaces and + or - signs
                            messageHeader = messageHeader.trim().replace(" ", "");
                            messageHeader = clearHeaderForUSA(messageHeader);
                            if (checkHeaderForUSA(messageHeader)) {
                                findPBTSMS = true;
                            }
                        }
                    } else if (cursor.getString(i) != null && messageHeader.trim().replace(" ", "").equals(header)) {
                        findPBTSMS = true;
                    }

                    if (findPBTSMS) {
                        // findPBTSMS stays set for the rest of the row, so the body is examined
                        // only if the header matched in this column or an earlier one.
                        if (cursor.getColumnName(i).equals("body"))
                        {
                            // Requires more than 15 characters and the 14-character prefix "The
                            // Activation"; for example, "The Activation code is 12345" qualifies.
                            // A project message whose body fails this check still ends the column
                            // loop, with findACTSMS left false.
                            if ((cursor.getString(i).length() > 15) && cursor.getString(i).substring(0, 14).equals("The Activation"))
                            {
                                smsBody = cursor.getString(i);
                                findACTSMS = true;
                            }
                            break;
                        }
                    }
                }

                if (findACTSMS)
                {
                    String theCode = getCode(smsBody);
                    // A different code, such as one in an older activation message, is skipped,
                    // and the scan moves on to the next message.
                    if (theCode.equals(api_code)) {
                        sms_code = theCode;
                        // Writes the code into the shared details as well as the database, so the
                        // main screen's copy and the stored row agree with this screen.
                        PBTMainScreen.selectedActivationDetails.getEntityValues().put(
                                "sms_code", sms_code);
                        dbAdapter.open();
                        dbAdapter.updateActivationSms(act_id, sms_code);
                        dbAdapter.close();
                        this.acitvation_status.setText(getResources().getString(R.string.activate_notice_received));
                        activate_btn.setVisibility(View.VISIBLE);
                        t.cancel();
                        cursor.close();
                        return findCode;
                    }
                }
            } while (cursor.moveToNext());
        }
        else
        {
            // With no messages at all, polling has nothing to find, so the Timer is cancelled and
            // the user is told the code will arrive.
            this.acitvation_status.setText(getResources().getString(R.string.activate_notice_will_receive));
            activate_btn.setVisibility(View.INVISIBLE);

            t.cancel();

            cursor.close();
            return findCode;
        }

        cursor.close();
        return findCode;
    }

    /**
     * Removes spaces, plus signs and minus signs, then upper-cases with the US locale, so "ab-c
     * +d" becomes "ABCD"; checkHeaderForUSA then tests the result.
     */
    private String clearHeaderForUSA(String messageHeader)
    {
        // remove all of the blank spaces and + or - signs
        messageHeader = messageHeader.replace(" ", "");
        messageHeader = messageHeader.replace("+", "");
        messageHeader = messageHeader.replace("-", "");

        return messageHeader.toUpperCase(Locale.US);
    }

    private boolean checkHeaderForUSA(String messageHeader)
    {
        // Containment rather than equality accepts a header with extra characters around either of
        // the two expected strings.
        return messageHeader.contains(getString(R.string.message_header)) || messageHeader.contains(getString(R.string.message_header1));
    }

    public String getCode(String sms)
    {
        String[] parts;
        // split takes a regular expression and cuts at every "is"; the code is the first five
        // characters after the first cut, trimmed. For "The Activation code is 12345" the parts
        // are "The Activation code " and " 12345", giving "12345". A body without "is" throws
        // ArrayIndexOutOfBoundsException, and fewer than five characters after it throws
        // StringIndexOutOfBoundsException.
        parts = sms.split("is");
        return parts[1].trim().substring(0, 5);
    }

    public void activate()
    {
        try {
            List<String> httpKeyList = new ArrayList<String>();

            // Values are joined with '#' in the same order as the keys added below: msisdn first,
            // then activateCode.
            String searchString = msisdn + "#" + sms_code;
            httpKeyList.add("msisdn");
            httpKeyList.add("activateCode");

            remoteCallActivation.setHttpKeyList(httpKeyList);
            remoteCallActivation.setProgressDialogTitle(getString(R.string.dtitle_activating));
            // Runs in the foreground, showing the progress dialog with the title set above.
            remoteCallActivation.setInBackground(false);

            remoteCallActivation.StartCall(this, searchString, remoteCallActivation.getPBT_URL()
                    + getString(R.string.PBT_ACTIVATION));
        } catch (Exception e) {
            // Any exception while setting up or starting the call is reported only as a short
            // toast, and the screen stays open.
            Toast.makeText(this, getString(R.string.dialog_mobile_activate_fail), Toast.LENGTH_SHORT).show();
        }
    }

    ///////////////////////////////////// start call's back methods
    ///////////////////////////////////// ///////////////////////////////////////////////

    public void activationCallNetWorkErrorDidFinish()
    {

    }

    /**
     * Together with the network-error method above, handles a failed activation request. Nothing
     * in this class calls either one, and both do nothing, so the activate button stays available
     * for another try.
     */
    public void activationCallErrorDidFinish()
    {

    }

    public void activationCallDidFinish(String result)
    {
        // Reads the first comma-separated field as key=value and parses the value as the response
        // code, so "code=200,text=OK" yields 200. A field with no '=' or with a non-numeric value
        // throws here.
        String[] response = result.split(",");
        if (Integer.valueOf(response[0].split("=")[1]) == Constants.RESPONSE_CODE_SUCCESS)
        {
            new AlertDialog.Builder(this)
                    .setMessage("Your mobile " + msisdn + " has been activated.")
                    .setNegativeButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            finish();
                        }
                    }).setTitle(getString(R.string.dialog_name)).show();

            // The activation row is deleted as soon as the success dialog is shown, before the
            // user presses OK; OK only closes the screen.
            dbAdapter.open();
            dbAdapter.deleteActivation(act_id);
            dbAdapter.close();

        }
        else
        {
            Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_mobile_activate_fail));
        }
    }

    ///////////////////////////////////// end call's back methods
    ///////////////////////////////////// ///////////////////////////////////////////////
}
