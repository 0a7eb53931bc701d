/*
 * Drives the app's account journeys through real screens under Robolectric, using AppTestCase
 * helpers to start activities, click views, sign in, follow the next started activity and press
 * dialog buttons. Account state is read from static fields on PBTLoginScreen and PBTMainScreen, so
 * each check reads them right after the screen that set them. The static helpers at the end are
 * shared with AccountRulesTest: myAccount and tab reach the account tabs, pick drives MySpinner's
 * own dialog, and waitUntilShown pumps the main looper for timed work.
 */
package com.evvanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The account jobs (sign in and out, register and activate, my account, help, the admin and
 * service-check screens, analytics), each driven through the app's screens.
 */
public class AccountJobsTest extends AppTestCase {

    @Test
    public void signInFromTheMainScreenShowsTheBalanceThenSignOut() {
        PBTMainScreen main = start(PBTMainScreen.class);
        click(main, R.id.sign_btn);
        signIn(main, "07700 900101", ANNA_PASSWORD);

        // The expected text is built from the balance the sign-in stored, formatted by pounds, so
        // the check holds for whatever balance the account has.
        int balance = PBTLoginScreen.userAccountDetails.getBalanceAmount();
        assertEquals("Login Successful.\nAccount Balance: £" + pounds(balance), dialogText());
        press(AlertDialog.BUTTON_NEGATIVE);
        // Compared with ANNA rather than the spaced text typed above, so this checks the number
        // the credential keeps after sign-in.
        assertEquals(ANNA, PBTMainScreen.userCredential.getPassMsisdn());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.sign_btn).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.signOff_btn).getVisibility());

        click(main, R.id.signOff_btn);
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(PBTMainScreen.userCredential.isLogin());
        assertEquals(View.VISIBLE, main.findViewById(R.id.sign_btn).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.signOff_btn).getVisibility());
    }

    @Test
    public void registerThenActivateFromTheSmsThenSignIn() {
        // A fresh number per run, because a mobile that already has an account is refused at
        // registration.
        String mobile = newMobile();
        PBTMainScreen main = start(PBTMainScreen.class);
        click(main, R.id.sign_btn);
        // The sign-in button starts the login for a result, and Robolectric only records that, so
        // the test starts the login by hand with the recorded intent.
        PBTLoginScreen login = start(PBTLoginScreen.class,
                shadowOf(main).getNextStartedActivityForResult().intent);
        click(login, R.id.register_btn);
        PBTRegisterScreen register = (PBTRegisterScreen) next(login);
        fillRegistration(register, mobile, "newpass1", "newpass1", "NE12WAC", "new@example.com", true);
        click(register, R.id.reg_reg_btn);
        assertEquals("Registration successful.", dialogText());
        press(AlertDialog.BUTTON_NEGATIVE);

        PBTActivationScreen activation = (PBTActivationScreen) next(register);
        assertEquals(mobile, text(activation, R.id.msisdn));
        // Activate stays hidden until the code is found, so the looper is pumped until it shows.
        waitUntilShown(activation, R.id.activate_btn);
        assertEquals("Activation code received. Press Activate.", text(activation, R.id.acitvation_status));
        click(activation, R.id.activate_btn);
        assertEquals("Your mobile " + mobile + " has been activated.", dialogText());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activation.isFinishing());

        PBTMainScreen again = start(PBTMainScreen.class);
        click(again, R.id.sign_btn);
        signIn(again, mobile, "newpass1");
        // A new account's balance is zero, shown with two decimal places.
        assertEquals("Login Successful.\nAccount Balance: £0.00", dialogText());
    }

    @Test
    public void myAccountSavesTheSettingsListsTheMobilesAndTopsUp() {
        MyAccountTabs tabs = (MyAccountTabs) myAccount(ANNA, ANNA_PASSWORD);
        // Opens on Top-up: a saved card, then a new one; each time the balance shown grows by the amount.
        assertEquals("topup", tabs.getTabHost().getCurrentTabTag());
        PBTTopUpScreen topUp = (PBTTopUpScreen) tab(tabs, "topup");
        // pence turns the shown text into whole pence so the checks add exact integers; for
        // example "£12.50" gives 1250, and after the £20 top-up 3250 is expected.
        int before = pence(text(topUp, R.id.my_account_sp_balance_amount));
        pick(topUp, R.id.topup_amount_sp, "£20");
        click(topUp, R.id.topup_btn);
        assertEquals("Top up successful. £20!", dialogText());
        // The shown balance is already raised while the success dialog is up, before the account
        // is fetched again.
        assertEquals(before + 2000, pence(text(topUp, R.id.my_account_sp_balance_amount)));
        press(AlertDialog.BUTTON_NEGATIVE);
        // The OK fetches the account again and opens the tabs afresh with the server's balance.
        tabs = (MyAccountTabs) next(topUp);
        topUp = (PBTTopUpScreen) tab(tabs, "topup");
        assertEquals(before + 2000, pence(text(topUp, R.id.my_account_sp_balance_amount)));

        // No amount is picked for the new card, so the £10 in the dialog and the 3000-pence total
        // rest on the amount the screen selects itself.
        click(topUp, R.id.use_another_card_btn);
        type(topUp, R.id.card_number, "4000123412341234");
        type(topUp, R.id.card_holder_name, "ANNA SMITH");
        type(topUp, R.id.cv2, "123");
        pick(topUp, R.id.year_sp, inTwoYears());
        click(topUp, R.id.topup_btn);
        assertEquals("Top up successful. £10!", dialogText());
        assertEquals(before + 3000, pence(text(topUp, R.id.my_account_sp_balance_amount)));
        press(AlertDialog.BUTTON_NEGATIVE);
        tabs = (MyAccountTabs) next(topUp);
        // At least two, not exactly two: earlier cards on the account may remain, and the check
        // only needs the new card stored beside the saved one.
        assertTrue(PBTLoginScreen.userAccountDetails.getCardDetails().size() >= 2);

        // Settings: a new email and the offers box, saved and read back from the server.
        PBTAccountSettingScreen settings = (PBTAccountSettingScreen) tab(tabs, "account setting");
        // Read before the click, so the check further down holds whichever way the box started.
        boolean offers = PBTLoginScreen.userAccountDetails.getIsPromotionAllowed();
        type(settings, R.id.my_account_email, "anna.smith@example.com");
        click(settings, R.id.my_account_check_promotion);
        click(settings, R.id.save_account_btn);
        assertEquals("Settings saved.", dialogText());
        // Still signed in, My Account fetches the account again.
        PBTMainScreen main = start(PBTMainScreen.class);
        click(main, R.id.my_account_btn);
        tabs = (MyAccountTabs) next(main);
        assertEquals("anna.smith@example.com", PBTLoginScreen.userAccountDetails.getEmail());
        // The click toggled the box, so the server must now hold the reverse of the value read
        // before.
        assertEquals(!offers, PBTLoginScreen.userAccountDetails.getIsPromotionAllowed());

        Activity mobiles = tab(tabs, "mobile register");
        assertEquals("Mobile 1: 447700900101", text(mobiles, R.id.my_account_mobile1));
        assertEquals("Mobile 2: 447700900111", text(mobiles, R.id.my_account_mobile2));
    }

    @Test
    public void helpLinksEmailsCallAndAbout() {
        PBTMainScreen main = start(PBTMainScreen.class);
        click(main, R.id.help_btn);
        PBTHelpScreen help = (PBTHelpScreen) next(main);

        int[] links = {R.id.visitWeb, R.id.termCondition, R.id.facebook_icon, R.id.twitter_icon};
        String[] urls = {"https://www.evvanex.com", "https://www.evvanex.com/terms",
                "https://www.facebook.com/evvanex", "https://twitter.com/evvanex"};
        // links and urls are matched by index, and each click must start a view intent for that
        // address.
        for (int i = 0; i < links.length; i++) {
            click(help, links[i]);
            Intent web = shadowOf(help).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertEquals(urls[i], web.getDataString());
        }

        String[] buttons = {"Email for help", "Send feedback"};
        String[] subjects = {"Help request", "Feedback"};
        // buttons and subjects match by index; the body starts with empty mobile and registration
        // lines, unlike the signed-in case in AccountRulesTest.
        for (int i = 0; i < buttons.length; i++) {
            withText(help, buttons[i]).performClick();
            Intent email = shadowOf(help).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, email.getAction());
            assertEquals("help@evvanex.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            assertEquals(subjects[i], email.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("Mobile:\nCar registration:\n"));
        }
        withText(help, "Write an email").performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(help).getNextStartedActivity().getAction());

        // Calling asks first, and only the positive button starts the call intent.
        withText(help, "Call us").performClick();
        assertEquals("Call the help line?", dialogText());
        press(AlertDialog.BUTTON_POSITIVE);
        Intent call = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02000000000", call.getDataString());

        click(help, R.id.aboutApp);
        Activity about = next(help);
        assertTrue(about instanceof PBTAboutScreen);
        // The about screen sets a bare text view as its content, so it is the first child of the
        // content frame.
        TextView shown = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(about.getString(R.string.app_name) + "\nVersion 1.0", shown.getText().toString());
    }

    @Test
    public void adminFillAddsASystemLoginAndServiceCheckOpens() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdminFillSQLiteData.class);
        AdminFillSQLiteData admin = start(AdminFillSQLiteData.class, intent);
        // The count is read before and after, so the fill must add exactly one row.
        int rows = Integer.parseInt(text(admin, R.id.total_rows));
        click(admin, R.id.fill_data_btn);
        assertEquals(rows + 1, Integer.parseInt(text(admin, R.id.total_rows)));

        Activity check = start(PBTServiceCheckScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), PBTServiceCheckScreen.class));
        assertNotNull(withText(check, "Service check"));
    }

    @Test
    public void everyScreenGetsTheOneGlobalTrackerOfTheApp() {
        PBTMainScreen main = start(PBTMainScreen.class);
        AnalyticsSampleApp app = (AnalyticsSampleApp) main.getApplication();
        // mTrackers is read directly to get the instance already stored under the global name.
        Tracker global = app.mTrackers.get(AnalyticsSampleApp.TrackerName.GLOBAL_TRACKER);
        // Built from the global tracker XML.
        assertEquals("UA-00000000-1", global.get("&tid"));
        // Help, About, Login and Register each start after this, so each has had the chance to ask
        // for a tracker.
        click(main, R.id.help_btn);
        Activity help = next(main);
        click(help, R.id.aboutApp);
        next(help);
        click(main, R.id.sign_btn);
        PBTLoginScreen login = start(PBTLoginScreen.class, shadowOf(main).getNextStartedActivityForResult().intent);
        click(login, R.id.register_btn);
        next(login);
        // One entry holding the same object shows the tracker is made once and reused by the later
        // screens.
        assertEquals(1, app.mTrackers.size());
        assertSame(global, app.mTrackers.get(AnalyticsSampleApp.TrackerName.GLOBAL_TRACKER));
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in through the login that My Account asks for and opens the account tabs. */
    static TabActivity myAccount(String mobile, String password) {
        PBTMainScreen main = start(PBTMainScreen.class);
        click(main, R.id.my_account_btn);
        // Without a session My Account goes through sign-in first; closing the success dialog then
        // opens the tabs.
        signIn(main, mobile, password);
        press(AlertDialog.BUTTON_NEGATIVE);
        // Returned as TabActivity so callers cast to the personal or corporate tab class they
        // expect.
        return (TabActivity) next(main);
    }

    /**
     * Picks the tab and opens its screen. Robolectric's TabHost keeps the tabs but starts no
     * activity in them, so the screen is started here with the intent the tab holds.
     */
    static Activity tab(TabActivity tabs, String tag) {
        ShadowTabHost host = Shadow.extract(tabs.getTabHost());
        // The spec is read from the host's current tab, so the tab must be selected first.
        tabs.getTabHost().setCurrentTabByTag(tag);
        return start(((ShadowTabHost.ShadowTabSpec) Shadow.extract(host.getCurrentTabSpec())).getContentAsIntent());
    }

    static void fillRegistration(Activity register, String mobile, String password, String confirm,
            String carReg, String email, boolean terms) {
        type(register, R.id.reg_mobile, mobile);
        type(register, R.id.reg_password, password);
        type(register, R.id.reg_password_conf, confirm);
        type(register, R.id.reg_car_reg, carReg);
        type(register, R.id.reg_email, email);
        CheckBox box = (CheckBox) register.findViewById(R.id.reg_term_check);
        // A click toggles the box, so it is clicked only when its state differs; calling again
        // with the same value leaves it alone.
        if (box.isChecked() != terms) {
            box.performClick();
        }
    }

    /** Opens the spinner's own list, as a tap does, and taps the item that shows the label. */
    static void pick(Activity activity, int id, String label) {
        // spinnerList comes from AppTestCase; labels are matched against each item's toString.
        ListView list = spinnerList((MySpinner) activity.findViewById(id));
        for (int i = 0; i < list.getCount(); i++) {
            if (label.equals(list.getItemAtPosition(i).toString())) {
                // Clicking with no view runs the dialog's item listener, which selects the item
                // and closes the dialog; settle is called before returning.
                list.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        // A label the list lacks fails here instead of leaving the spinner unchanged.
        throw new AssertionError("no item " + label);
    }

    /** The card expiry year two years on, as the year list shows it. */
    static String inTwoYears() {
        // For a year ending in 24 this gives "26"; one ending in 98 gives "0", with no leading
        // zero.
        return Integer.toString((Calendar.getInstance().get(Calendar.YEAR) + 2) % 100);
    }

    /** A mobile number that no account has yet. */
    static String newMobile() {
        // Microseconds modulo 10^8, zero-padded to eight digits after the four-digit prefix, so
        // always twelve digits; the value wraps every 100 seconds of nanoTime.
        return "4479" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    /** Runs the main looper until the view is shown (the activation screen's SMS scan runs on a timer). */
    static void waitUntilShown(Activity activity, int id) {
        // Gives up after ten seconds of wall time; the assert below then fails with the view's
        // actual visibility.
        long end = System.currentTimeMillis() + 10000;
        while (activity.findViewById(id).getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            // Runs what the main looper has due, then sleeps 50 ms before checking again.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
    }

    static String pounds(int pence) {
        // For example 1250 gives "12.50" and 5 gives "0.05".
        return String.format("%d.%02d", pence / 100, pence % 100);
    }

    static int pence(String shown) {
        // Strips the pound sign and thousands commas, then rounds so float error can't lose a
        // penny: "£1,012.50" gives 101250.
        return Math.round(Float.parseFloat(shown.replace("£", "").replace(",", "")) * 100);
    }

    /** The visible view that shows the given text (buttons without an id). */
    static View withText(Activity activity, String text) {
        // Searching from the decor view covers the whole activity window, not just its content
        // view.
        View found = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, found);
        return found;
    }
}
