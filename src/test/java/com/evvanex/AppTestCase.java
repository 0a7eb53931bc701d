package com.evvanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvanex.stubs.server.StubServer;
import dalvik.system.CloseGuard;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.evvanex.stubs.sms.SmsInbox;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app under Robolectric against the stand-in server on this machine, with the SMS inbox
 * stand-in registered, and drives its screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** The seed's personal account that most tests sign in with. */
    static final String ANNA = "447700900101", ANNA_PASSWORD = "secret1";

    @Before
    public void startServerAndInbox() {
        // A spinner tells its listener of a selection when it is laid out, as on a device; by
        // default Robolectric also calls it at once from setSelection, which the period rows (they
        // skip only one call) would take for the user's pick.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        StubServer.start();
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        // The signed-in user is static app state; each test starts signed out.
        PBTMainScreen.userCredential = null;
        // The app leaves cursors to the collector; CloseGuard's report of each would bury the output.
        CloseGuard.setEnabled(false);
        // Analytics hits are built but not sent from tests.
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
    }

    /** Runs the main looper until every AsyncTask has finished and posted its result (20 s at most). */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    /** Opens the screen that the given one started last, as Android would. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no screen was started from " + from.getClass().getSimpleName());
        }
        return start(intent);
    }

    /** Starts the screen that the intent names. */
    public static Activity start(Intent intent) {
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        settle();
    }

    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String dialogText() {
        AlertDialog dialog = dialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Presses a button (e.g. AlertDialog.BUTTON_NEGATIVE) of the latest dialog. */
    public static void press(int which) {
        dialog().getButton(which).performClick();
        settle();
    }

    /**
     * Answers the login screen that the given screen has just asked for: types the mobile and
     * password, signs in and, when the login screen closes, hands its result back.
     */
    public static PBTLoginScreen signIn(Activity from, String mobile, String password) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        PBTLoginScreen login = start(PBTLoginScreen.class, request.intent);
        type(login, R.id.mobileNumber, mobile);
        type(login, R.id.editPassword, password);
        click(login, R.id.signin_btn);
        handBack(from, request, login);
        return login;
    }

    /** When the screen that answers the request has closed, hands its result back to the asker. */
    public static void handBack(Activity from, ShadowActivity.IntentForResult request, Activity answer) {
        if (answer.isFinishing()) {
            shadowOf(from).receiveResult(request.intent, shadowOf(answer).getResultCode(),
                    shadowOf(answer).getResultIntent());
            settle();
        }
    }

    /** Opens the spinner's own list, as a tap does, and returns that list. */
    public static ListView spinnerList(MySpinner spinner) {
        spinner.performClick();
        ViewGroup content = (ViewGroup) spinner.getDialog().findViewById(android.R.id.content);
        return (ListView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The first view under root, depth first, that is a TextView showing text. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
