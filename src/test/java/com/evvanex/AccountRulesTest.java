/*
 * Checks the refusals and edge cases behind the account journeys, reusing AccountJobsTest's static
 * helpers for signing in, opening tabs, picking spinner items and filling the registration form.
 * Account state is read from the static fields on PBTLoginScreen and PBTMainScreen right after the
 * screen that sets it. Several checks prove that nothing happened by comparing before and after:
 * the SMS inbox count, the shown balance text, or the identity of the latest dialog.
 */
package com.evvanex;

import static com.evvanex.AccountJobsTest.fillRegistration;
import static com.evvanex.AccountJobsTest.inTwoYears;
import static com.evvanex.AccountJobsTest.myAccount;
import static com.evvanex.AccountJobsTest.newMobile;
import static com.evvanex.AccountJobsTest.pick;
import static com.evvanex.AccountJobsTest.tab;
import static com.evvanex.AccountJobsTest.waitUntilShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;

import com.evvanex.exceptions.PBTException;
import com.evvanex.model.UserAccountDetails;
import com.evvanex.utils.ValidationUtils;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths the account jobs rest on. */
public class AccountRulesTest extends AppTestCase {

    @Test
    public void signInIsRefusedForAWrongPasswordOrAnInactiveMobile() {
        PBTMainScreen main = start(PBTMainScreen.class);
        String[][] refusals = {
                {ANNA, "wrongpass", "Login failed.\nInvalid mobile number or password."},
                {"447700900102", "secret2", "This mobile is not active."}};
        // One main screen serves every row, so each refusal must also leave the shared credential
        // signed out for the next pass.
        for (String[] refusal : refusals) {
            click(main, R.id.sign_btn);
            PBTLoginScreen login = signIn(main, refusal[0], refusal[1]);
            assertEquals(refusal[2], dialogText());
            assertFalse(login.isFinishing());
            assertEquals("", text(login, R.id.editPassword));
            assertFalse(PBTMainScreen.userCredential.isLogin());
        }
    }

    @Test
    public void registrationIsRefusedBeforeSendingForABadForm() {
        PBTRegisterScreen register = openRegister();
        // Taken before any form is sent, so the comparison at the end shows no activation SMS
        // arrived.
        int sms = smsCount(register);
        Object[][] forms = {
                {"newpass1", "newpass1", "NE12WAC", "not an email", true, "Invalid Email address format."},
                {"newpass1", "newpass1", "NE-12", "new@example.com", true,
                        "Registration may only contain alphanumeric characters"},
                {"newpass1", "newpass2", "NE12WAC", "new@example.com", true,
                        "Password and Confirm Password do not match"},
                {"newpass1", "newpass1", "NE12WAC", "new@example.com", false,
                        "Please read the Terms and conditions and confirm."}};
        for (Object[] form : forms) {
            // Each row is a valid form with one field wrong, and each error comes back as a toast
            // rather than a dialog.
            fillRegistration(register, newMobile(), (String) form[0], (String) form[1], (String) form[2],
                    (String) form[3], (Boolean) form[4]);
            click(register, R.id.reg_reg_btn);
            assertEquals(form[5], ShadowToast.getTextOfLatestToast());
        }
        // Nothing reached the server: no account was made, so no activation SMS came.
        assertEquals(sms, smsCount(register));
    }

    @Test
    public void registeringAMobileThatHasAnAccountIsRefusedByTheServer() {
        PBTRegisterScreen register = openRegister();
        // A number the server already has an account for gets a dialog, not a toast, and both
        // password fields are emptied.
        fillRegistration(register, "07700900101", "newpass1", "newpass1", "NE12WAC", "new@example.com", true);
        click(register, R.id.reg_reg_btn);
        assertEquals("Registration failed.\nThis mobile number is already registered.", dialogText());
        assertEquals("", text(register, R.id.reg_password));
        assertEquals("", text(register, R.id.reg_password_conf));
    }

    @Test
    public void anUnfinishedActivationAsksToContinueAtTheNextStartUnlessCancelled() {
        String mobile = newMobile();
        PBTActivationScreen activation = registerAndOpenActivation(mobile);
        waitUntilShown(activation, R.id.activate_btn);
        // Back after the code is found leaves the registration pending.
        click(activation, R.id.back_btn);

        // A fresh main screen looks for a pending registration when it starts and offers to resume
        // it.
        PBTMainScreen main = start(PBTMainScreen.class);
        assertEquals("Your account registration for mobile " + mobile + " had not finish yet, press ok to continue.",
                dialogText());
        press(AlertDialog.BUTTON_NEGATIVE);
        activation = (PBTActivationScreen) next(main);
        // The code found before is kept, so Activate is offered at once.
        assertEquals(View.VISIBLE, activation.findViewById(R.id.activate_btn).getVisibility());
        click(activation, R.id.activate_btn);
        assertEquals("Your mobile " + mobile + " has been activated.", dialogText());
        AlertDialog last = dialog();
        start(PBTMainScreen.class);
        // The same dialog object after a restart means the main screen raised no new prompt once
        // activation had finished.
        assertSame(last, dialog());

        // A second registration left with "cancel" ticked is forgotten.
        activation = registerAndOpenActivation(newMobile());
        // Ticking cancel before Back drops the pending registration, checked the same way as
        // above.
        click(activation, R.id.cancel_check);
        click(activation, R.id.back_btn);
        last = dialog();
        start(PBTMainScreen.class);
        assertSame(last, dialog());
    }

    @Test
    public void screensThatNeedALoginOpenOnceSignedInAndMyAccountRefreshesWhenSignedIn() {
        PBTMainScreen main = start(PBTMainScreen.class);
        int[] buttons = {R.id.quick_parking_btn, R.id.parking_session_btn};
        Class<?>[] screens = {PBTQuickParkingScreen.class, PBTParkingSessionScreen.class};
        for (int i = 0; i < buttons.length; i++) {
            // Each guarded button goes through sign-in, and its screen starts only once the
            // success dialog closes; signing off between passes makes the next button ask again.
            click(main, buttons[i]);
            signIn(main, ANNA, ANNA_PASSWORD);
            press(AlertDialog.BUTTON_NEGATIVE);
            // The started activity is compared by class name, since Robolectric records the intent
            // rather than running it.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            click(main, R.id.signOff_btn);
            press(AlertDialog.BUTTON_POSITIVE);
        }

        // Signed in, My Account fetches the details again and opens the tabs without a login.
        click(main, R.id.sign_btn);
        signIn(main, ANNA, ANNA_PASSWORD);
        press(AlertDialog.BUTTON_NEGATIVE);
        click(main, R.id.my_account_btn);
        assertTrue(next(main) instanceof MyAccountTabs);
    }

    @Test
    public void aCorporateAccountHidesItsBalanceAndGetsTabsWithoutTopUp() {
        PBTMainScreen main = start(PBTMainScreen.class);
        click(main, R.id.my_account_btn);
        signIn(main, "447700900103", "secret3");
        // Unlike a personal account, the success text carries no balance line.
        assertEquals("Login Successful.", dialogText());
        press(AlertDialog.BUTTON_NEGATIVE);
        MyCorporateAccountTabs tabs = (MyCorporateAccountTabs) next(main);
        // The tabs open on settings, and the spec lookup below finds no top-up tab at all.
        assertEquals("account setting", tabs.getTabHost().getCurrentTabTag());
        assertNull(((ShadowTabHost) Shadow.extract(tabs.getTabHost())).getSpecByTag("topup"));

        // The corporate account's flags lock the email, the registrations and auto top-up.
        Activity settings = tab(tabs, "account setting");
        assertFalse(settings.findViewById(R.id.my_account_email).isEnabled());
        assertFalse(settings.findViewById(R.id.my_account_car_reg1).isEnabled());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.my_account_check_auto_row).getVisibility());
        assertEquals("Mobile 1: 447700900103", text(tab(tabs, "mobile register"), R.id.my_account_mobile1));
    }

    @Test
    public void aTopUpWithAShortCardNumberNoCvvOrADeclinedCardFailsAndTheBalanceStays() {
        PBTTopUpScreen topUp = (PBTTopUpScreen) tab(myAccount(ANNA, ANNA_PASSWORD), "topup");
        String balance = text(topUp, R.id.my_account_sp_balance_amount);
        click(topUp, R.id.use_another_card_btn);
        type(topUp, R.id.card_holder_name, "ANNA SMITH");
        pick(topUp, R.id.year_sp, inTwoYears());
        // Rows run in order against the same form, each replacing the number and cvv: a
        // twelve-digit number, a valid number with an empty cvv, then a card that is declined.
        String[][] cards = {{"400012341234", "123", "Invalid card number Length."},
                {"4000123412341234", "", "Please fill in card cvv number."},
                {"4000123412341235", "123", "Top up failed.\nCard declined."}};
        for (String[] card : cards) {
            type(topUp, R.id.card_number, card[0]);
            type(topUp, R.id.cv2, card[1]);
            click(topUp, R.id.topup_btn);
            assertEquals(card[2], dialogText());
        }
        // The shown balance text is compared whole, so none of the failed attempts may change it.
        assertEquals(balance, text(topUp, R.id.my_account_sp_balance_amount));
        // The same card given as one string with an empty cvv.
        try {
            // The same details as one '#'-separated string ending in an empty cvv field; it must
            // throw PBTException with response code 1024 rather than return.
            ValidationUtils.validateCardDetails(topUp, false, null, "VISA#4000123412341234#ANNA SMITH#12#99#", "2612");
            fail();
        } catch (PBTException e) {
            assertEquals(1024, e.getResponseCode());
        }
    }

    @Test
    public void autoTopUpIsSavedAndItsAmountsCanBeChosenWhenSwitchedOn() {
        PBTAccountSettingScreen settings = (PBTAccountSettingScreen) tab(myAccount("447700900104", "secret4"), "account setting");
        // The threshold spinner is disabled until the auto top-up box is ticked.
        assertFalse(settings.findViewById(R.id.my_account_sp_threshold).isEnabled());
        click(settings, R.id.my_account_check_auto);
        assertTrue(settings.findViewById(R.id.my_account_sp_threshold).isEnabled());
        pick(settings, R.id.my_account_sp_threshold, "£15");
        click(settings, R.id.save_account_btn);
        assertEquals("Settings saved.", dialogText());

        // Opened again, the switched-on auto top-up keeps both amounts open to change.
        TabActivity tabs = myAccount("447700900104", "secret4");
        settings = (PBTAccountSettingScreen) tab(tabs, "account setting");
        assertTrue(((CheckBox) settings.findViewById(R.id.my_account_check_auto)).isChecked());
        assertTrue(settings.findViewById(R.id.my_account_sp_threshold).isEnabled());
        assertTrue(settings.findViewById(R.id.my_account_sp_auto_amount).isEnabled());
        // Amounts come back in pence: the £15 picked reads as 1500.
        assertEquals(1500, PBTLoginScreen.userAccountDetails.getAutoTopUpThreshold());

        // An account that holds no amounts yet saves the first ones offered.
        PBTLoginScreen.userAccountDetails.setAutoTopUpThreshold(0);
        PBTLoginScreen.userAccountDetails.setAutoTopUpAmount(0);
        // The tab is started again so the screen reads the zeroed values.
        settings = (PBTAccountSettingScreen) tab(tabs, "account setting");
        click(settings, R.id.save_account_btn);
        assertEquals("Settings saved.", dialogText());
        assertEquals(500, PBTLoginScreen.userAccountDetails.getAutoTopUpThreshold());
        assertEquals(2000, PBTLoginScreen.userAccountDetails.getAutoTopUpAmount());
    }

    @Test
    public void theSignedInAccountKeepsItsMobilesAndCardsThroughAParcel() {
        myAccount(ANNA, ANNA_PASSWORD);
        Parcel parcel = Parcel.obtain();
        PBTLoginScreen.userAccountDetails.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is rewound before reading.
        parcel.setDataPosition(0);
        UserAccountDetails copy = UserAccountDetails.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The nested mobile and card lists are checked, not just the flat fields, so their
        // parceling is covered too.
        assertEquals(ANNA, copy.getUserMobiles().get(0).getMsisdnNumber());
        assertEquals("4242", copy.getCardDetails().get(0).getCardNumberLast4Digits());
    }

    @Test
    public void helpEmailsCarryTheSignedInMobileAndCarRegistration() {
        PBTMainScreen main = start(PBTMainScreen.class);
        click(main, R.id.sign_btn);
        signIn(main, ANNA, ANNA_PASSWORD);
        press(AlertDialog.BUTTON_NEGATIVE);
        click(main, R.id.help_btn);
        PBTHelpScreen help = (PBTHelpScreen) next(main);
        AccountJobsTest.withText(help, "Email for help").performClick();
        String body = shadowOf(help).getNextStartedActivity().getStringExtra(android.content.Intent.EXTRA_TEXT);
        // Signed in, the body carries the mobile and the first car registration and ends with a
        // device line.
        assertEquals("Mobile:" + ANNA + "\nCar registration:"
                + PBTLoginScreen.userAccountDetails.getCarReg1() + "\nSent from my device 1.0", body);
    }

    // ------------------------------------------------------------------ helpers

    /** Register, from the login screen that the main screen's sign-in button opens. */
    private static PBTRegisterScreen openRegister() {
        PBTMainScreen main = start(PBTMainScreen.class);
        click(main, R.id.sign_btn);
        // The main screen's request for a result is only recorded, so the login is started by hand
        // with its intent.
        PBTLoginScreen login = start(PBTLoginScreen.class, shadowOf(main).getNextStartedActivityForResult().intent);
        click(login, R.id.register_btn);
        return (PBTRegisterScreen) next(login);
    }

    private static PBTActivationScreen registerAndOpenActivation(String mobile) {
        PBTRegisterScreen register = openRegister();
        fillRegistration(register, mobile, "newpass1", "newpass1", "NE12WAC", "new@example.com", true);
        click(register, R.id.reg_reg_btn);
        // Closing the success dialog moves on to activation, which next then returns.
        press(AlertDialog.BUTTON_NEGATIVE);
        return (PBTActivationScreen) next(register);
    }

    private static int smsCount(Activity activity) {
        // Counts messages in the inbox provider the activation screen scans for its code; the
        // cursor is closed once counted.
        Cursor inbox = activity.getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, null);
        int count = inbox.getCount();
        inbox.close();
        return count;
    }
}
