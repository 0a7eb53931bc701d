/*
 * Checks the rules behind the parking flows, partly by calling the model and utility classes
 * directly and partly by driving the screens against the local server. The direct checks cover
 * fees, end times of periods, steps and segments, the past-start limit and car-reg validation; the
 * screen checks cover which steps and segments are offered on a date, vouchers, refused passes,
 * pass recovery and a database upgrade. Step helpers and screen readers come from ParkingJobsTest,
 * and dates built by at() use the device's default time zone.
 */
package com.evvanex;

import static com.evvanex.ParkingJobsTest.choose;
import static com.evvanex.ParkingJobsTest.clickIn;
import static com.evvanex.ParkingJobsTest.minutes;
import static com.evvanex.ParkingJobsTest.pickStart;
import static com.evvanex.ParkingJobsTest.signedIn;
import static com.evvanex.ParkingJobsTest.toFinal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evvanex.exceptions.PBTException;
import com.evvanex.model.AppPass;
import com.evvanex.model.TariffPlan;
import com.evvanex.model.TariffSegment;
import com.evvanex.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the parking jobs rest on: fees, end times, offered tariffs, start, car reg, vouchers, refusals. */
public class ParkingRulesTest extends AppTestCase {

    /**
     * Milliseconds, for comparing computed end times.
     */
    private static final long HOUR = 3600000L, DAY = 24 * HOUR;


    @Test
    public void fixedPeriodFeesAndEndTimes() throws Exception {
        // Fees are in pence; the car park has no tariff plan, so it sells fixed periods.
        Location riverside = new Location(new JSONObject("{id: 501, name: 'Riverside', code: '2101', timezone: 'Europe/London',"
                + " tariffPlanId: 0, hoursFee: 150, hoursConvenienceFee: 20}"));
        // The fee times the count, and the convenience fee once; a total fee already holds it.
        assertEquals(470, riverside.getPassFee(Location.PERIOD_TYPE_HOUR, 3));
        riverside.setIsTotalFee(true);
        // With the total-fee flag, the convenience fee is not added: 150 × 3 = 450.
        assertEquals(450, riverside.getPassFee(Location.PERIOD_TYPE_HOUR, 3));

        // A Friday.
        Date from = at(2026, Calendar.DECEMBER, 18, 10, 0);
        // Each row: period type, count, expected length in ms; from 18 December, one month ends on
        // 18 January (31 days) and one year 365 days later, since 2027 is not a leap year.
        long[][] lengths = {{Location.PERIOD_TYPE_HOUR, 3, 3 * HOUR}, {Location.PERIOD_TYPE_DAY, 1, DAY},
                {Location.PERIOD_TYPE_DAYS, 2, 2 * DAY}, {Location.PERIOD_TYPE_WEEK, 2, 14 * DAY},
                {Location.PERIOD_TYPE_MONTH, 1, 31 * DAY}, {Location.PERIOD_TYPE_YEAR, 1, 365 * DAY}};
        for (long[] length : lengths) {
            Date to = riverside.getToDateTime(from, (int) length[0], (int) length[1], false, null, null, null);
            assertEquals(from.getTime() + length[2], to.getTime());
        }
        // With a client id set, a month is counted as 28 days.
        riverside.setClientId(1L);
        assertEquals(from.getTime() + 28 * DAY,
                riverside.getToDateTime(from, Location.PERIOD_TYPE_MONTH, 1, false, null, null, null).getTime());
    }

    @Test
    public void stepAndSegmentEndTimes() throws Exception {
        Location location = new Location();
        // A type 1 plan is priced by steps; the type 2 plan below is priced by segments.
        TariffPlan steps = new TariffPlan(new JSONObject("{type: 1}"));
        Date friday = at(2026, Calendar.DECEMBER, 18, 10, 0), saturday = at(2026, Calendar.DECEMBER, 19, 10, 0);
        TariffStep threeHours = new TariffStep(102, 11, 1, 180, 300, 20, "3 Hours", "3H", false, null);
        // The 180-minute step from 10:00 ends at 13:00.
        assertEquals(at(2026, Calendar.DECEMBER, 18, 13, 0), location.getToDateTime(friday, -1, -1, true, steps, threeHours, null));

        // Saturday's step runs 12 hours but leaves at 18:00, whichever comes first.
        TariffStep untilSix = new TariffStep(104, 11, 1, 720, 500, 20, "Saturday until 6pm", "SAT", true,
                at(1970, Calendar.JANUARY, 1, 18, 0));
        untilSix.setStartOffset(5 * DAY);
        assertEquals(at(2026, Calendar.DECEMBER, 19, 18, 0), location.getToDateTime(saturday, -1, -1, true, steps, untilSix, null));
        // With a 60-minute duration, 11:00 comes before the 18:00 exit and wins.
        untilSix.setDuration(60);
        assertEquals(at(2026, Calendar.DECEMBER, 19, 11, 0), location.getToDateTime(saturday, -1, -1, true, steps, untilSix, null));

        // endOffset is one second short of seven days (604,800,000 - 1000 ms), so a week that
        // starts Monday 00:00 ends Sunday 23:59:59.
        TariffSegment week = new TariffSegment(new JSONObject("{id: 201, tariffPlanId: 12, accountTypeId: 1, fee: 900,"
                + " convenienceFee: 30, startOffset: 0, endOffset: 604799000, endPurchaseOffset: 604799000,"
                + " webString: 'Until Sunday midnight', webDescription: '', smsString: 'WEEK', eventDay: ''}"));
        // The expected end includes its 59 seconds, which at() cannot set.
        Date sunday = new Date(at(2026, Calendar.DECEMBER, 20, 23, 59).getTime() + 59000);
        assertEquals(sunday, location.getToDateTime(friday, -1, -1, true, new TariffPlan(new JSONObject("{type: 2}")), null, week));
        // The week starts on Monday whatever the device's language.
        Locale english = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            assertEquals(sunday, location.getToDateTime(friday, -1, -1, true, new TariffPlan(new JSONObject("{type: 2}")), null, week));
        } finally {
            // Restored in finally, so a failed assertion does not leave the French locale for
            // later tests.
            Locale.setDefault(english);
        }
    }

    @Test
    public void stepsAndSegmentsOfferedAtThePickedDate() throws Exception {
        // Started first, so the app's car parks are loaded before the period screens are opened
        // straight from an intent.
        start(PBTMainScreen.class);
        PBTSelectPeriodScreen market = start(PBTSelectPeriodScreen.class, carPark("Market Street", "2102"));
        Calendar saturday = coming(Calendar.SATURDAY), monday = coming(Calendar.MONDAY);
        pickStart(market, saturday);
        // The Saturday-only step is offered only when the picked start falls on a Saturday.
        assertEquals(Arrays.asList("1 Hour", "3 Hours", "10 Hours", "Saturday until 6pm"), titles(market));
        choose(market, "Saturday until 6pm");
        // The 12-hour step from 10:00 ends at its fixed exit, 18:00 (its dateExit read in the device zone, here UTC).
        assertEquals(8 * 60, minutes(market));
        pickStart(market, monday);
        assertEquals(Arrays.asList("1 Hour", "3 Hours", "10 Hours"), titles(market));

        PBTSelectPeriodScreen station = start(PBTSelectPeriodScreen.class, carPark("Station Road", "2103"));
        pickStart(station, saturday);
        // The Weekend segment is offered on a Saturday and not on a Monday.
        assertEquals(Arrays.asList("Until Sunday midnight", "Weekend"), titles(station));
        pickStart(station, monday);
        assertEquals(Arrays.asList("Until Sunday midnight"), titles(station));
    }

    @Test
    public void startMoreThanFiveMinutesInThePastIsRefused() throws Exception {
        long now = System.currentTimeMillis();
        // Four minutes in the past is within the five-minute allowance.
        assertTrue(Utils.compareDates(null, new Date(now - 4 * 60000)));
        assertTrue(Utils.isValidDate(null, new Date(now - 4 * 60000)));
        assertFalse(Utils.isValidDate(null, new Date(now - 6 * 60000)));
        try {
            // Six minutes back makes compareDates throw, not return false, with response code
            // 1040.
            Utils.compareDates(null, new Date(now - 6 * 60000));
            fail();
        } catch (PBTException e) {
            assertEquals(1040, e.getResponseCode());
        }

        start(PBTMainScreen.class);
        PBTSelectPeriodScreen period = start(PBTSelectPeriodScreen.class, carPark("Riverside", "2101"));
        // Kept so it can be checked after the refused pick.
        String shown = text(period, R.id.start_date_edit);
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.MINUTE, -10);
        // Ten minutes back is refused: the picker shows the message and stays open, so nothing is
        // handed back.
        PBTSetStartTimeScreen picker = pickStart(period, earlier);
        assertEquals("You can not pick the date in the past!", dialogText());
        assertFalse(picker.isFinishing());
        assertEquals(shown, text(period, R.id.start_date_edit));
    }

    @Test
    public void carRegRules() throws Exception {
        // Trimmed, upper-cased, with the hyphen removed.
        assertEquals("AB12CDE", Utils.formatCarReg(" ab12-cde "));
        assertTrue(Utils.checkCarRegValid("AB12CDE"));
        // Each pair is an input and the code it is refused with: empty or blank 1200, the dot
        // 1118, too short or too long 1201.
        Object[][] refused = {{null, 1200}, {"  ", 1200}, {"AB.12", 1118}, {"ABC", 1201}, {"ABCDEFGHIJKLM", 1201}};
        for (Object[] reg : refused) {
            try {
                Utils.checkCarRegValid((String) reg[0]);
                fail(String.valueOf(reg[0]));
            } catch (PBTException e) {
                assertEquals(reg[1], e.getResponseCode());
            }
        }
    }

    @Test
    public void vouchersOfEachTypeAndAWrongCode() {
        // The signed-in user is static app state, so the screens started directly below see it.
        signedIn(ANNA, ANNA_PASSWORD);
        PBTParkFinalScreen last = toFinal(start(PBTSelectPeriodScreen.class, carPark("Riverside", "2101")));
        assertEquals("£1.70", text(last, R.id.total_fee));

        // Ten percent off (the fixed type is the voucher job's), applied twice, comes off once.
        for (int i = 0; i < 2; i++) {
            type(last, R.id.voucher_code_edit_text, "TENPCOFF");
            click(last, R.id.apply_voucher_btn);
            assertEquals("£1.70 - £0.17", text(last, R.id.discount_value_lb));
            assertEquals("£1.53", text(last, R.id.total_fee));
        }
        // A wrong code takes the discount away.
        type(last, R.id.voucher_code_edit_text, "WRONGONE");
        click(last, R.id.apply_voucher_btn);
        assertEquals("Invalid voucher code.", dialogText());
        assertEquals("£1.70", text(last, R.id.total_fee));
        // A code of the wrong length is refused and leaves the voucher in use.
        type(last, R.id.voucher_code_edit_text, "TENPCOFF");
        click(last, R.id.apply_voucher_btn);
        // Five characters fails the length check before any lookup, so the earlier ten percent
        // stays: £1.53.
        type(last, R.id.voucher_code_edit_text, "SAVE1");
        click(last, R.id.apply_voucher_btn);
        assertEquals("Invalid voucher code length.", dialogText());
        assertEquals("£1.53", text(last, R.id.total_fee));
        click(last, R.id.parkherefinal_park_btn);
        PBTConfirmationScreen done = (PBTConfirmationScreen) next(last);
        assertEquals("£1.53", text(done, R.id.app_log_total_fee));
    }

    @Test
    public void passRefusedForABadCarRegOrATooLowBalance() {
        signedIn("447700900104", "secret4");
        // Opened without the pass details, the final screen closes.
        assertTrue(start(PBTParkFinalScreen.class).isFinishing());
        PBTSelectPeriodScreen period = start(PBTSelectPeriodScreen.class, carPark("Riverside", "2101"));
        choose(period, "Month(s)");
        PBTParkFinalScreen last = toFinal(period);
        // Refused by the car-reg check before any request, with this message.
        type(last, R.id.parkherefinal_reg, "AB.12");
        click(last, R.id.parkherefinal_park_btn);
        assertEquals("Invalid car registration.", dialogText());

        // A valid reg reaches the server, which refuses the pass for this account's balance.
        type(last, R.id.parkherefinal_reg, "GH56IJK");
        click(last, R.id.parkherefinal_park_btn);
        assertEquals("Could not create the parking pass.\nYour balance is too low.", dialogText());
        // The screen stays open after the refusal, so the user can change the pass and try again.
        assertFalse(last.isFinishing());
    }

    @Test
    public void recoveryFindsALoggedPassOrSkipsToTheHistory() {
        signedIn(ANNA, ANNA_PASSWORD);
        // The pass and the flag are static and set before the screen starts; with auto-checking
        // off, the screen looks the pass up when it opens, and this one is in the server's log, so
        // the confirmation follows.
        PBTAppLog.setAppPass(pass("SEEDPASS0001"));
        PBTAppLog.setIsAutoCheckingPass(false);
        PBTAppLog log = start(PBTAppLog.class);
        assertTrue(next(log) instanceof PBTConfirmationScreen);

        PBTAppLog.setAppPass(pass("NOTLOGGED0001"));
        PBTAppLog.setIsAutoCheckingPass(false);
        log = start(PBTAppLog.class);
        assertTrue(dialogText().endsWith("Pass not found."));
        // Declines to create the pass again; Skip, once confirmed, goes to the history instead.
        press(AlertDialog.BUTTON_NEGATIVE);
        clickIn(log.getWindow().getDecorView(), "Skip");
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(next(log) instanceof PBTParkingSessionScreen);
    }

    @Test
    public void anOlderDatabaseIsUpgradedAndTakesTheCarParks() {
        // Version 5 had no car-park ids or payment kinds in its locations table.
        new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), "evvanex.db", null, 5) {
            // Builds today's tables, then replaces locations with its version 5 layout; onUpgrade
            // stays empty because the file is created fresh at version 5.
            public void onCreate(SQLiteDatabase db) {
                DBTable.onCreate(db);
                db.execSQL("DROP TABLE locations");
                db.execSQL("CREATE TABLE locations (_id INTEGER PRIMARY KEY AUTOINCREMENT, lat VARCHAR(255),"
                        + " longitude VARCHAR(255), code VARCHAR(255), name VARCHAR(255), showOnPbt INT)");
            }

            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase().close();

        PBTMainScreen main = start(PBTMainScreen.class);
        // Starting the main screen opened the old file, brought it up to date and filled it with
        // the seven car parks.
        assertEquals(7, PBTMainScreen.LOCATIONS_NAME_CODE.length);
        DBAdapter db = new DBAdapter(main).open();
        // The mini-park flag for Mill Lane is stored in the upgraded table.
        assertEquals(1, db.fetchMiniParkLocationByLocationCode("2106").getIsMiniParkAllowed());
        db.close();
        // A later upgrade runs on a database that has every column.
        SQLiteDatabase upgraded = new DBHelper(main).getWritableDatabase();
        // Runs the 6-to-7 step on a database that already has every column; the test passes as
        // long as this does not throw.
        DBTable.onUpgrade(upgraded, 6, 7);
        upgraded.close();
    }

    // ------------------------------------------------------------------

    /** What a tap on the car park in the list or on the map hands the period screen. */
    private static Intent carPark(String name, String code) {
        return new Intent().putExtra("name", name).putExtra("code", code);
    }

    /** The titles of the rows the period screen offers. */
    private static List<String> titles(PBTSelectPeriodScreen period) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < period.getListAdapter().getCount(); i++) {
            // Each row of the period screen's adapter is a PeriodRowData.
            titles.add(((PeriodRowData) period.getListAdapter().getItem(i)).getPeriod_type_name());
        }
        return titles;
    }

    /** 10:00 on the next such weekday after today. */
    private static Calendar coming(int weekday) {
        Calendar day = Calendar.getInstance();
        // Adds a day before each check, so today is never returned even when it is that weekday.
        do {
            day.add(Calendar.DAY_OF_MONTH, 1);
        } while (day.get(Calendar.DAY_OF_WEEK) != weekday);
        // Seconds and milliseconds are kept from now; SHOWN ignores them.
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 0);
        return day;
    }

    private static Date at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so equal arguments give equal dates.
        c.clear();
        c.set(year, month, day, hour, minute);
        return c.getTime();
    }

    /** A pass as the final screen hands it over when creating it got no answer. */
    private static AppPass pass(String ref) {
        AppPass pass = new AppPass();
        pass.setPassRefId(ref);
        pass.setLocationName("Riverside");
        // Fees are strings in pence: 170 is £1.70.
        pass.setPassFee("170");
        pass.setDateFrom(Utils.dateToString(new Date()));
        return pass;
    }
}
