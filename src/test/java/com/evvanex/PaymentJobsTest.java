package com.evvanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/**
 * The car-park payments: a Varioflex ticket, a Designa card and a MiniPark plate session, each paid
 * from the car-park list; the balance falls by the amount paid and the history shows it.
 */
public class PaymentJobsTest extends AppTestCase {

    @Test
    public void varioflexTicketIsPaidFromTheCarParkList() {
        PBTMainScreen main = start(PBTMainScreen.class);
        Activity ticket = next(park(main, "Harbour / 2104"));
        enter(ticket, R.id.ticket_number, "410000001", ANNA, ANNA_PASSWORD);
        double balance = balance();
        Activity cost = next(ticket);
        double quoted = money(cost, R.id.cost);
        pickExit(cost, 60);
        assertTrue(money(cost, R.id.cost) > quoted);
        tap(cost, "Next");
        Activity pay = next(cost);
        assertEquals("410000001", text(pay, R.id.ticket_number));
        Activity success = payThenGoHome(main, pay, balance, "410000001");
        assertEquals(money(pay, R.id.cost), money(success, R.id.cost), 0.001);
    }

    @Test
    public void designaCardIsPaidFromTheCarParkList() {
        PBTMainScreen main = start(PBTMainScreen.class);
        Activity card = next(park(main, "Castle Gate / 2105"));
        enter(card, R.id.designa_card_number, "510000000001", ANNA, ANNA_PASSWORD);
        double balance = balance();
        Activity pay = next(card);
        assertEquals("510000000001", text(pay, R.id.designa_card_number));
        assertTrue(money(pay, R.id.cost) > 0);
        Activity success = payThenGoHome(main, pay, balance, "510000000001");
        assertEquals(money(pay, R.id.cost), money(success, R.id.cost), 0.001);
    }

    @Test
    public void miniParkSessionIsPaidFromTheCarParkList() {
        PBTMainScreen main = start(PBTMainScreen.class);
        // The list asks for a sign-in, then opens the registration screen itself.
        Activity carParks = park(main, "Mill Lane / 2106");
        signIn(carParks, ANNA, ANNA_PASSWORD);
        double balance = balance();
        Activity carReg = next(carParks);
        assertEquals("AB12CDE", ((RadioButton) carReg.findViewById(R.id.car_reg_radio_button_1)).getText().toString());
        click(carReg, R.id.next_btn);
        Activity movements = next(carReg);
        assertTrue(text(movements, R.id.results_from).matches("Results from: \\d\\d \\w{3} \\d{4} \\d\\d:\\d\\d"));
        ListView list = movements.findViewById(R.id.mini_park_movement_list);
        assertEquals(2, list.getAdapter().getCount());
        click(movements, R.id.more_movement_button);
        assertEquals(3, list.getAdapter().getCount());
        View mine = row(list, "AB12CDE");
        assertNotNull(((BitmapDrawable) ((ImageView) mine.findViewById(R.id.mini_park_car_image_list_item)).getDrawable()).getBitmap());
        mine.findViewById(R.id.mini_park_this_my_car_button_list_item).performClick();
        settle();
        Activity payment = next(movements);
        double quoted = money(payment, R.id.cost);
        pickExit(payment, 60);
        assertTrue(money(payment, R.id.cost) > quoted);
        tap(payment, "Next");
        Activity confirm = next(payment);
        assertEquals("7001", text(confirm, R.id.mini_park_confirm_payment_session_key));
        Activity success = payThenGoHome(main, confirm, balance, "7001");
        assertEquals("7001", text(success, R.id.mini_park_session_key));
    }

    /**
     * Pays the total shown on the payment screen; the receipt's OK goes back to the main screen,
     * and the balance and the history show the payment. Returns the receipt.
     */
    private static Activity payThenGoHome(PBTMainScreen main, Activity pay, double balance, String paid) {
        double total = money(pay, R.id.cost);
        tap(pay, "Pay");
        Activity success = next(pay);
        tap(success, "OK");
        assertEquals(PBTMainScreen.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
        assertPaid(main, balance - total, paid);
        return success;
    }

    /** Opens the car-park list from the main screen and taps the named car park; returns the list. */
    static Activity park(PBTMainScreen main, String nameCode) {
        click(main, R.id.location_list_btn);
        ListView rows = ((ListActivity) next(main)).getListView();
        View row = row(rows, nameCode);
        row.findViewById(R.id.locationNameCode).performClick();
        settle();
        return (Activity) rows.getContext();
    }

    /** The row of a list whose texts include the given one, as the list's adapter draws it. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (View view : views(row)) {
                if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
                    return row;
                }
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Types the ticket or card number, presses Next, signs in when asked and closes the welcome. */
    static void enter(Activity screen, int field, String number, String mobile, String password) {
        type(screen, field, number);
        click(screen, R.id.next_btn);
        signIn(screen, mobile, password);
        press(AlertDialog.BUTTON_NEGATIVE);
    }

    /** Taps the button with this label. */
    static void tap(Activity activity, String label) {
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
                view.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** The visible views under this one, itself first. */
    static List<View> views(View view) {
        List<View> found = new ArrayList<View>();
        if (view.getVisibility() == View.VISIBLE) {
            found.add(view);
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** Taps the exit time, moves the picker on by the given minutes and presses OK; returns the picker. */
    static PBTSetStartTimeScreen pickExit(Activity from, int minutes) {
        click(from, R.id.exit_time);
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        PBTSetStartTimeScreen picker = start(PBTSetStartTimeScreen.class, request.intent);
        DatePicker date = picker.findViewById(R.id.date_start_picker);
        TimePicker time = picker.findViewById(R.id.time_start_picker);
        Calendar c = Calendar.getInstance();
        c.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getHour(), time.getMinute());
        c.add(Calendar.MINUTE, minutes);
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        time.setHour(c.get(Calendar.HOUR_OF_DAY));
        time.setMinute(c.get(Calendar.MINUTE));
        click(picker, R.id.start_ok_btn);
        handBack(from, request, picker);
        return picker;
    }

    /** A shown amount, "£12.50", in pounds. */
    static double money(Activity activity, int id) {
        return Double.parseDouble(text(activity, id).replace(activity.getString(R.string.currency), ""));
    }

    /** The signed-in account's balance as the app last had it, in pounds. */
    static double balance() {
        return Double.parseDouble(PBTMainScreen.userCredential.getAccountBalance());
    }

    /** The parking history shows the ticket, card or session key, and My account the lower balance. */
    static void assertPaid(PBTMainScreen main, double balance, String key) {
        click(main, R.id.parking_session_btn);
        ExpandableListView history = next(main).findViewById(R.id.expendableList);
        ExpandableListAdapter passes = history.getExpandableListAdapter();
        boolean shown = false;
        for (int i = 0; i < passes.getGroupCount(); i++) {
            View child = passes.getChildView(i, 0, true, null, history);
            shown |= key.equals(((TextView) child.findViewById(R.id.detail_ticket_number)).getText().toString());
        }
        assertTrue("history shows " + key, shown);
        click(main, R.id.my_account_btn);
        assertEquals(balance, balance(), 0.001);
    }
}
