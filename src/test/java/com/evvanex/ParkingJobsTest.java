/*
 * Drives the app's parking flows end to end under Robolectric, a screen at a time, against the
 * local test server. Each test signs in (or starts signed out), reaches a car park through the
 * list, the map or the favourites, picks a period, then checks what the final, confirmation and
 * history screens show. Each screen after the first is opened from the intent its predecessor
 * started, through next, or by answering a result request and handing the result back. The helpers
 * below repeat a user's steps or read screens back; every helper that sets off work calls settle,
 * so background tasks and their posted results have run before the next assertion.
 */
package com.evvanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evvanex.stubs.server.StubServer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The parking jobs (car-park list, map, passes, vouchers, pass recovery, history, favourites), each
 * run through the app's screens against the stand-in server.
 */
public class ParkingJobsTest extends AppTestCase {

    /**
     * The corporate account used by the segment test; it signs in with "secret3" and parks with
     * its own car reg.
     */
    static final String FLEET = "447700900103";
    /**
     * The pattern of the start and end fields on the period screen, with no seconds, so picked
     * times are compared to the minute; "yyy" still prints the full four-digit year, and month
     * names follow the default locale.
     */
    static final SimpleDateFormat SHOWN = new SimpleDateFormat("dd MMM yyy HH:mm");


    @Test
    public void carParkListSearchesParksByKindAndOpensTheMap() {
        PBTMainScreen main = signedIn(ANNA, ANNA_PASSWORD);
        // Each pair is a car park and the screen its tap must start, which depends on how that car
        // park is paid: ticket number, card number, car reg or a chosen period.
        String[][] routes = {{"Harbour / 2104", "PBTTicketNubmerScreen"}, {"Castle Gate / 2105", "PBTDesignaCardNumberScreen"},
                {"Mill Lane / 2106", "PBTMiniParkCarRegScreen"}, {"Riverside / 2101", "PBTSelectPeriodScreen"}};
        for (String[] route : routes) {
            click(main, R.id.location_list_btn);
            PBTLocationListScreen list = (PBTLocationListScreen) next(main);
            // The list shows every car park the server holds, seven of them.
            assertEquals(7, list.getListView().getCount());
            // The search scrolls the list to the picked car park, whose row is then on the screen.
            pick(list, R.id.search_edit, route[0]);
            clickIn(list.getListView(), route[0]);
            // getNextStartedActivity consumes the intent, so each loop pass sees only the screen
            // its own tap started.
            Intent started = shadowOf(list).getNextStartedActivity();
            assertEquals("com.evvanex." + route[1], started.getComponent().getClassName());
            assertTrue(list.isFinishing());
        }
        click(main, R.id.location_list_btn);
        PBTLocationListScreen list = (PBTLocationListScreen) next(main);
        // The row's map button starts the map screen rather than the car park's payment screen,
        // passing the row's name and code as code_for_map.
        row(list.getListView(), "Castle Gate / 2105").findViewById(R.id.fullList_gomap_btn).performClick();
        Intent map = shadowOf(list).getNextStartedActivity();
        assertEquals(PBTMapScreen.class.getName(), map.getComponent().getClassName());
        assertEquals("Castle Gate / 2105", map.getStringExtra("code_for_map"));
    }

    @Test
    public void mapShowsTheCarParksSearchesRoutesListsAndSwitchesView() throws Exception {
        PBTMainScreen main = signedIn(ANNA, ANNA_PASSWORD);
        click(main, R.id.book_parking_btn);
        PBTMapScreen map = (PBTMapScreen) next(main);
        SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
        // The fragment's view holds one child per marker, so its child count is the marker count
        // and findText searches the marker titles.
        ViewGroup markers = (ViewGroup) fragment.getView();
        // Old Yard has no coordinates, so six of the seven car parks get a marker.
        assertEquals(6, markers.getChildCount());
        assertNull(findText(markers, "Old Yard / 2107"));

        pick(map, R.id.search_edit, "Station Road / 2103");
        // Picking a search suggestion moves the camera onto that car park.
        assertEquals(51.5033, camera(fragment.getMap()).latitude, 1e-9);
        // The location button goes back to the user's place, here the default one.
        click(map, R.id.currentLocation_btn);
        // ZOOM_LAT holds the default latitude the camera returns to when no location is known.
        assertEquals(Double.parseDouble(map.getString(R.string.ZOOM_LAT)), camera(fragment.getMap()).latitude, 1e-9);

        String[][] routes = {{"Harbour / 2104", "PBTTicketNubmerScreen"}, {"Castle Gate / 2105", "PBTDesignaCardNumberScreen"},
                {"Mill Lane / 2106", "PBTMiniParkCarRegScreen"}, {"Station Road / 2103", "PBTSelectPeriodScreen"}};
        for (String[] route : routes) {
            // A tap on a marker's title starts the same screens as the list does; Station Road
            // takes the place of Riverside here, and both lead to the period screen.
            clickIn(markers, route[0]);
            assertEquals("com.evvanex." + route[1], shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        }

        // The list button opens the list for a result; its map button brings the camera to that car park.
        click(map, R.id.map_location_list_btn);
        ShadowActivity.IntentForResult request = shadowOf(map).getNextStartedActivityForResult();
        PBTLocationListScreen list = start(PBTLocationListScreen.class, request.intent);
        row(list.getListView(), "Castle Gate / 2105").findViewById(R.id.fullList_gomap_btn).performClick();
        // The list's result is handed back directly, not through handBack, so the map receives it
        // whether or not the list has finished.
        shadowOf(map).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(51.5081, camera(fragment.getMap()).latitude, 1e-9);

        shadowOf(map).clickMenuItem(R.id.view);
        // Item 1 of the view dialog is satellite and item 0 is normal.
        shadowOf(dialog()).clickOnItem(1);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, fragment.getMap().getMapType());
        shadowOf(map).clickMenuItem(R.id.view);
        shadowOf(dialog()).clickOnItem(0);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, fragment.getMap().getMapType());

        // Leaving a map screen stops its location updates.
        ActivityController<PBTMapScreen> another = Robolectric.buildActivity(PBTMapScreen.class).setup();
        ShadowLocationManager locations = shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE));
        // Counted after the second map screen is set up, so its listener is included; destroying
        // that screen must take away exactly one.
        int listening = locations.getLocationUpdateListeners().size();
        another.pause().stop().destroy();
        assertEquals(listening - 1, locations.getLocationUpdateListeners().size());
    }

    @Test
    public void fixedPeriodPassAsksForSignInAndEndsInTheHistory() throws Exception {
        // Started signed out, so Next on the period screen asks for a login.
        PBTMainScreen main = start(PBTMainScreen.class);
        PBTSelectPeriodScreen period = (PBTSelectPeriodScreen) parkFromList(main, "Riverside / 2101");
        assertEquals("Riverside / 2101", text(period, R.id.location_info_period));
        choose(period, "Day");
        // The Day row sets the end 1440 minutes after the start.
        assertEquals(24 * 60, minutes(period));
        click(period, R.id.next_btn);
        signIn(period, ANNA, ANNA_PASSWORD);
        // Accepts the dialog that follows the sign-in, which lets the flow go on to the final
        // screen.
        press(AlertDialog.BUTTON_POSITIVE);
        PBTParkFinalScreen last = (PBTParkFinalScreen) next(period);
        assertEquals("1 Day", text(last, R.id.final_period));
        assertEquals("£8.20", text(last, R.id.total_fee));
        // Typed in lower case with a space; the confirmation shows it upper-cased with the space
        // removed.
        type(last, R.id.parkherefinal_reg, "lm65 xyz");
        click(last, R.id.parkherefinal_park_btn);

        PBTConfirmationScreen done = (PBTConfirmationScreen) next(last);
        // The confirmation shows the car park's name without its code.
        assertEquals("Riverside", text(done, R.id.app_log_location_name));
        assertEquals("LM65XYZ", text(done, R.id.app_log_car_reg));
        assertEquals("£8.20", text(done, R.id.app_log_total_fee));
        // The OK button is found by its text anywhere in the window.
        clickIn(done.getWindow().getDecorView(), "OK");
        PBTParkingSessionScreen history = (PBTParkingSessionScreen) next(done);
        assertTrue(listed(history, "Riverside / 2101", "£8.20"));
    }

    @Test
    public void stepPassFromAPickedStart() throws Exception {
        PBTMainScreen main = signedIn(ANNA, ANNA_PASSWORD);
        PBTSelectPeriodScreen period = (PBTSelectPeriodScreen) parkFromList(main, "Market Street / 2102");
        Calendar start = Calendar.getInstance();
        // Two hours ahead keeps the start well clear of the check that refuses starts more than
        // five minutes in the past.
        start.add(Calendar.HOUR_OF_DAY, 2);
        pickStart(period, start);
        choose(period, "3 Hours");
        // The picker sets hours and minutes only, and SHOWN drops the seconds, so this comparison
        // holds.
        assertEquals(SHOWN.format(start.getTime()), text(period, R.id.start_date_edit));
        assertEquals(180, minutes(period));
        click(period, R.id.next_btn);
        PBTParkFinalScreen last = (PBTParkFinalScreen) next(period);
        // The step's fee plus its convenience fee: £3.00 + £0.20, shown as £3.20 on the
        // confirmation.
        assertEquals("3 Hours at £3.00 + £0.20", text(last, R.id.summary));
        click(last, R.id.parkherefinal_park_btn);
        PBTConfirmationScreen done = (PBTConfirmationScreen) next(last);
        assertEquals("£3.20", text(done, R.id.app_log_total_fee));
        assertEquals(SHOWN.format(start.getTime()), text(done, R.id.app_log_start_time));
    }

    @Test
    public void segmentPassRunsToTheEndOfTheWeek() throws Exception {
        PBTMainScreen main = signedIn(FLEET, "secret3");
        PBTSelectPeriodScreen period = (PBTSelectPeriodScreen) parkFromList(main, "Station Road / 2103");
        // This car park offers segments, and its period screen asks for a start time.
        assertEquals("Select start time", text(period, R.id.start_time_title));
        // The start is set on the first load, so the picker opens on it.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MINUTE, 30);
        pickStart(period, start);
        choose(period, "Until Sunday midnight");
        Calendar end = (Calendar) start.clone();
        // Days forward to the coming Sunday, with Calendar.SUNDAY = 1: from a Wednesday (4), (1 -
        // 4 + 7) % 7 = 4; on a Sunday it is 0, so the same day.
        end.add(Calendar.DAY_OF_MONTH, (Calendar.SUNDAY - end.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        // The segment ends at 23:59:59, which SHOWN shows as 23:59.
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        assertEquals(SHOWN.format(end.getTime()), text(period, R.id.end_date_edit));
        click(period, R.id.next_btn);
        PBTParkFinalScreen last = (PBTParkFinalScreen) next(period);
        // A corporate account that may not edit its car reg parks with its own.
        assertFalse(last.findViewById(R.id.parkherefinal_reg).isEnabled());
        assertEquals("£9.00", text(last, R.id.total_fee));
        click(last, R.id.parkherefinal_park_btn);
        PBTConfirmationScreen done = (PBTConfirmationScreen) next(last);
        // The account's own car reg, since the field could not be edited.
        assertEquals("FL19EET", text(done, R.id.app_log_car_reg));
        assertEquals(SHOWN.format(end.getTime()), text(done, R.id.app_log_end_time));
    }

    @Test
    public void voucherLowersTheFeeOfTheCreatedPass() {
        PBTMainScreen main = signedIn(ANNA, ANNA_PASSWORD);
        PBTParkFinalScreen last = toFinal((PBTSelectPeriodScreen) parkFromList(main, "Riverside / 2101"));
        // One hour at Riverside: an hours fee of 150 plus a convenience fee of 20 makes 170 pence.
        assertEquals("£1.70", text(last, R.id.total_fee));
        type(last, R.id.voucher_code_edit_text, "SAVE100P");
        click(last, R.id.apply_voucher_btn);
        // The label shows the fee before the discount and the amount taken off; £1.70 - £1.00
        // leaves £0.70.
        assertEquals("£1.70 - £1.00", text(last, R.id.discount_value_lb));
        assertEquals("£0.70", text(last, R.id.total_fee));
        click(last, R.id.parkherefinal_park_btn);
        PBTConfirmationScreen done = (PBTConfirmationScreen) next(last);
        assertEquals("£0.70", text(done, R.id.app_log_total_fee));
        assertEquals("£1.70 - £1.00", text(done, R.id.app_log_discount));
    }

    @Test
    public void refusedPassIsCheckedAndRecreatedWhenTheServerIsBack() {
        PBTMainScreen main = signedIn(ANNA, ANNA_PASSWORD);
        PBTParkFinalScreen last = toFinal((PBTSelectPeriodScreen) parkFromList(main, "Riverside / 2101"));
        // With the server down, creating the pass gets no answer; finally restarts the server even
        // if the click throws, so the recovery steps below can reach it.
        StubServer.stop();
        try {
            click(last, R.id.parkherefinal_park_btn);
        } finally {
            StubServer.start();
        }
        // When creation got no answer, the final screen opens the recovery screen instead of the
        // confirmation.
        PBTAppLog log = (PBTAppLog) next(last);
        assertEquals("Riverside", text(log, R.id.app_log_location_name));
        // The server's log has no such pass, so the screen offers to create it again.
        assertTrue(dialogText(), dialogText().endsWith("Reason:\nPass not found."));
        // Accepting the offer creates the pass again, this time with the server up.
        press(AlertDialog.BUTTON_POSITIVE);
        PBTConfirmationScreen done = (PBTConfirmationScreen) next(log);
        assertEquals("£1.70", text(done, R.id.app_log_total_fee));
    }

    @Test
    public void historyListsTheAccountsPasses() {
        PBTMainScreen main = signedIn(ANNA, ANNA_PASSWORD);
        click(main, R.id.parking_session_btn);
        PBTParkingSessionScreen history = (PBTParkingSessionScreen) next(main);
        ExpandableListView list = (ExpandableListView) history.findViewById(R.id.expendableList);
        // The seeded pass is taken to be the last group, with newer passes above it.
        int oldest = list.getExpandableListAdapter().getGroupCount() - 1;
        View seeded = group(history, oldest);
        assertEquals("Riverside / 2101", text(seeded, R.id.location_name));
        assertTrue(text(seeded, R.id.start_time).startsWith("02 Jun 2025"));
        assertEquals("£3.20", text(seeded, R.id.cost_txt));
        list.expandGroup(oldest);
        View details = list.getExpandableListAdapter().getChildView(oldest, 0, true, null, list);
        assertEquals("447700900101", text(details, R.id.detail_mobile1));
        assertEquals("AB12CDE", text(details, R.id.detail_car_reg1));
        // A pass with no ticket number has that detail row collapsed to height 0.
        assertEquals(0, details.findViewById(R.id.detail_ticket_number).getLayoutParams().height);

        // A row that showed a card number, reused for a ticket, reads as a ticket again.
        View card = list.getExpandableListAdapter().getChildView(oldest - 2, 0, true, null, list);
        assertEquals("Card number:", text(card, R.id.detail_ticket_number_header));
        View ticket = list.getExpandableListAdapter().getChildView(oldest - 1, 0, true, card, list);
        assertEquals("Ticket number:", text(ticket, R.id.detail_ticket_number_header));
        assertEquals("410000001", text(ticket, R.id.detail_ticket_number));
    }

    @Test
    public void favouriteParksAgainWithItsPeriodAndIsDeleted() throws Exception {
        PBTMainScreen main = signedIn(ANNA, ANNA_PASSWORD);
        PBTSelectPeriodScreen period = (PBTSelectPeriodScreen) parkFromList(main, "Riverside / 2101");
        // A count of 2 in the hours spinner gives two hours, which the favourite keeps: 120
        // minutes, and 2 × 150 + 20 = £3.20.
        count(period, "Hour(s)", 2);
        PBTParkFinalScreen last = toFinal(period);
        type(last, R.id.parkherefinal_reg, "LM65XYZ");
        // Ticked before Park, so creating the pass also saves it as a favourite.
        click(last, R.id.saveForQuickParking);
        click(last, R.id.parkherefinal_park_btn);
        assertTrue(next(last) instanceof PBTConfirmationScreen);

        click(main, R.id.quick_parking_btn);
        PBTQuickParkingScreen favourites = (PBTQuickParkingScreen) next(main);
        // Favourites are listed with a running number, then the car park and the car reg.
        clickIn(favourites.getListView(), "1. Riverside / 2101 LM65XYZ");
        PBTSelectPeriodScreen again = (PBTSelectPeriodScreen) next(favourites);
        assertEquals("Riverside / 2101", text(again, R.id.location_info_period));
        assertEquals(120, minutes(again));
        PBTParkFinalScreen lastAgain = toFinal(again);
        assertEquals("2 Hours", text(lastAgain, R.id.final_period));
        assertEquals("£3.20", text(lastAgain, R.id.total_fee));
        assertEquals("LM65XYZ", text(lastAgain, R.id.parkherefinal_reg));

        // The favourites screen is still alive, so its row's Delete works after parking again;
        // once confirmed, the screen restarts itself with the updated list.
        clickIn(row(favourites.getListView(), "1. Riverside / 2101 LM65XYZ"), "Delete");
        press(AlertDialog.BUTTON_POSITIVE);
        PBTQuickParkingScreen emptied = (PBTQuickParkingScreen) next(favourites);
        assertEquals(0, emptied.getListView().getCount());
    }

    // ------------------------------------------------------------------ a user's steps

    /** The main screen after signing in from its sign-in button and closing the welcome dialog. */
    static PBTMainScreen signedIn(String mobile, String password) {
        PBTMainScreen main = start(PBTMainScreen.class);
        click(main, R.id.sign_btn);
        signIn(main, mobile, password);
        // The negative button closes the welcome dialog shown after sign-in.
        press(AlertDialog.BUTTON_NEGATIVE);
        return main;
    }

    /** Opens the car-park list from the main screen, finds the car park and taps it. */
    static Activity parkFromList(PBTMainScreen main, String nameCode) {
        click(main, R.id.location_list_btn);
        PBTLocationListScreen list = (PBTLocationListScreen) next(main);
        // Searching scrolls the list to the car park, so its row is laid out and can be clicked.
        pick(list, R.id.search_edit, nameCode);
        clickIn(list.getListView(), nameCode);
        // The screen depends on the car park's payment kind, so callers cast it to the one they
        // expect.
        return next(list);
    }

    /** Selects the period, step or segment row with this title. */
    static void choose(PBTSelectPeriodScreen period, String title) {
        View row = row(period.getListView(), title);
        View radio = row.findViewById(R.id.select_period_btn);
        (radio != null ? radio : row.findViewById(R.id.cover_btn)).performClick();
        settle();
    }

    /** Picks a count in the row's count spinner. */
    static void count(PBTSelectPeriodScreen period, String title, int count) {
        ListView counts = spinnerList((MySpinner) row(period.getListView(), title).findViewById(R.id.spinner_period_sp));
        // The count list is taken to start at 1, so count n sits at position n - 1.
        shadowOf(counts).performItemClick(count - 1);
        settle();
    }

    /** Next on the period screen of a signed-in user opens the final screen. */
    static PBTParkFinalScreen toFinal(PBTSelectPeriodScreen period) {
        click(period, R.id.next_btn);
        return (PBTParkFinalScreen) next(period);
    }

    /** Sets the start on PBTSetStartTimeScreen and hands its answer back; returns that screen. */
    static PBTSetStartTimeScreen pickStart(PBTSelectPeriodScreen period, Calendar at) {
        click(period, R.id.start_date_edit);
        ShadowActivity.IntentForResult request = shadowOf(period).getNextStartedActivityForResult();
        PBTSetStartTimeScreen picker = start(PBTSetStartTimeScreen.class, request.intent);
        ((DatePicker) picker.findViewById(R.id.date_start_picker)).updateDate(at.get(Calendar.YEAR),
                at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        TimePicker time = (TimePicker) picker.findViewById(R.id.time_start_picker);
        time.setHour(at.get(Calendar.HOUR_OF_DAY));
        time.setMinute(at.get(Calendar.MINUTE));
        click(picker, R.id.start_ok_btn);
        // handBack does nothing if the picker refused the time and stayed open, which leaves the
        // period screen's start as it was.
        handBack(period, request, picker);
        return picker;
    }

    /** Picks the search box's suggestion with this text, as a tap on it in the drop-down does. */
    static void pick(Activity screen, int boxId, String suggestion) {
        AutoCompleteTextView box = (AutoCompleteTextView) screen.findViewById(boxId);
        // Only the first three letters are typed, as a user would, so that the adapter's filter
        // produces the suggestions; for "Station Road / 2103" that is "Sta".
        box.setText(suggestion.substring(0, 3));
        for (int i = 0; i < box.getAdapter().getCount(); i++) {
            if (suggestion.equals(String.valueOf(box.getAdapter().getItem(i)))) {
                View row = box.getAdapter().getView(i, null, (ViewGroup) box.getParent());
                // The listener is called directly, with no parent view and the position also used
                // as the id, because the drop-down popup is never shown.
                box.getOnItemClickListener().onItemClick(null, row, i, i);
                settle();
                return;
            }
        }
        // Reached when no filtered suggestion matches the text exactly.
        throw new AssertionError("no suggestion " + suggestion);
    }

    // ------------------------------------------------------------------ reading the screens

    /** Minutes from the start to the end shown on the period screen. */
    static long minutes(PBTSelectPeriodScreen period) throws Exception {
        // Both fields are parsed back through SHOWN, so seconds are lost; the Day row gives
        // 86,400,000 ms / 60000 = 1440.
        return (SHOWN.parse(text(period, R.id.end_date_edit)).getTime()
                - SHOWN.parse(text(period, R.id.start_date_edit)).getTime()) / 60000;
    }

    /** The row of a history group, as its list shows it. */
    static View group(PBTParkingSessionScreen history, int position) {
        ExpandableListView list = (ExpandableListView) history.findViewById(R.id.expendableList);
        // A fresh, collapsed view is built each time (convertView null), so it reflects the
        // adapter's data and not a recycled row.
        return list.getExpandableListAdapter().getGroupView(position, false, null, list);
    }

    /** Whether the history shows a pass at this car park for this amount. */
    static boolean listed(PBTParkingSessionScreen history, String nameCode, String cost) {
        ExpandableListView list = (ExpandableListView) history.findViewById(R.id.expendableList);
        // Scans every group; the order of the history does not matter here.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            View pass = group(history, i);
            if (text(pass, R.id.location_name).equals(nameCode) && text(pass, R.id.cost_txt).equals(cost)) {
                return true;
            }
        }
        return false;
    }

    /** Where the stand-in map's camera points. */
    static LatLng camera(GoogleMap map) throws Exception {
        // Reads the private cameraTarget field by reflection; a GoogleMap class without that field
        // makes this throw NoSuchFieldException.
        Field target = GoogleMap.class.getDeclaredField("cameraTarget");
        target.setAccessible(true);
        return (LatLng) target.get(map);
    }

    /** The list's row that shows this text, scrolled onto the screen as a user would. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh only to test its text; the returned view is the one the list
            // itself lays out.
            if (findText(list.getAdapter().getView(i, null, list), text) != null) {
                // setSelection scrolls the row into view; settle lets the layout run before the
                // child is read.
                list.setSelection(i);
                settle();
                // Children are numbered from the first visible row: position 5 with row 3 first on
                // screen is child 2.
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row " + text);
    }

    static void clickIn(View root, String text) {
        // The first match, depth first, is clicked, so the text should appear only once under
        // root.
        TextView view = findText(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        view.performClick();
        settle();
    }
}
