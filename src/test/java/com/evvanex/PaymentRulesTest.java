/*
 * Drives the ticket, card and registration payment flows screen by screen and checks the exact
 * alert text each rule raises. Each test starts at the main screen, opens a car park from the
 * list, signs in through a chosen account and walks on to the pay step. The account's balance
 * decides which refusal branch shows. timeAndCost stores the ticket entry screen in the
 * ticketScreen field for later reuse, so it must run before that field is read. The exit-time test
 * stops StubServer around one pick and starts it again in a finally block.
 */
package com.evvanex;

import static com.evvanex.PaymentJobsTest.enter;
import static com.evvanex.PaymentJobsTest.money;
import static com.evvanex.PaymentJobsTest.park;
import static com.evvanex.PaymentJobsTest.pickExit;
import static com.evvanex.PaymentJobsTest.row;
import static com.evvanex.PaymentJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.evvanex.stubs.server.StubServer;

import org.junit.Test;

/**
 * The rules and branches the payment jobs rest on, by screen: the input checks, unknown tickets
 * and cards, a partly paid ticket, exit times, payments already made, balances too low and the
 * failure screens.
 */
public class PaymentRulesTest extends AppTestCase {

    /** Account 1004 holds 50p, less than any payment. */
    private static final String POOR_MOBILE = "447700900104", POOR_PASSWORD = "secret4";
    /** Account 1003 holds £200, enough for a five-day session. */
    private static final String RICH_MOBILE = "447700900103", RICH_PASSWORD = "secret3";
    /**
     * dialogText() is compared to these strings exactly, so any change to the app's wording must
     * be copied here.
     */
    private static final String PAID_ALREADY = "The exit time must be after the paid time.",
            TOO_LOW = "Insufficient account balance.", EARLIER = "Invalid exit date time.";

    // ---------------------------------------------------------------- Varioflex

    @Test
    public void ticketNumberIsCheckedThenLookedUp() {
        Activity ticket = next(park(start(PBTMainScreen.class), "Harbour / 2104"));
        // The three inputs are an empty field, eight digits (one short of nine) and nine
        // characters ending in a letter; each is refused before any lookup.
        assertAlerts(ticket, R.id.ticket_number,
                "", "Ticket number can not be empty",
                "41000000", "Invalid ticket number length, must be 9 digits",
                "41000000A", "Invalid ticket number");
        // This number passes every local check and the sign-in, so the alert that follows comes
        // from the lookup, not from the input checks.
        enter(ticket, R.id.ticket_number, "499999999", ANNA, ANNA_PASSWORD);
        assertEquals("Invalid ticket number.", dialogText());
    }

    @Test
    public void partlyPaidTicketTakesALaterExitAndIsPaidOnce() {
        // This ticket is already partly paid, so the time-and-cost screen opens with a "paid
        // until" notice.
        Activity cost = timeAndCost("410000002", ANNA, ANNA_PASSWORD);
        assertTrue(dialogText().startsWith("Ticket 410000002 is paid until "));
        tap(cost, "Next");
        assertEquals("Exit time can not be empty", dialogText());
        // Moving the exit back 60 minutes puts it before the allowed time; the picker must stay
        // open and show EARLIER rather than close.
        assertFalse(pickExit(cost, -60).isFinishing());
        assertEquals(EARLIER, dialogText());
        pickExit(cost, 120);
        assertTrue(money(cost, R.id.cost) > 0);
        tap(cost, "Next");
        Activity pay = next(cost);
        tap(pay, "Pay");
        assertTrue(next(pay) instanceof PBTVarioflexSuccess);
        // Going back to the same cost screen with the same exit time and paying again gives
        // PAID_ALREADY; OK then closes that second pay screen.
        tap(cost, "Next");
        Activity again = next(cost);
        tap(again, "Pay");
        assertEquals(PAID_ALREADY, dialogText());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(again.isFinishing());
    }

    @Test
    public void ticketPaymentRefusedForBalanceThenByTheCarPark() {
        // This account holds 50p, so the 60-minute payment is refused with TOO_LOW before any
        // failure screen.
        Activity cost = timeAndCost("410000003", POOR_MOBILE, POOR_PASSWORD);
        pickExit(cost, 60);
        tap(cost, "Next");
        tap(next(cost), "Pay");
        assertEquals(TOO_LOW, dialogText());

        // The entry screen kept by timeAndCost is reused, and no sign-in or welcome step is driven
        // this time.
        Activity ticket = ticketScreen;
        type(ticket, R.id.ticket_number, "410000004");
        click(ticket, R.id.next_btn);
        cost = next(ticket);
        tap(cost, "Next");
        Activity pay = next(cost);
        tap(pay, "Pay");
        Activity failure = next(pay);
        // The car park refuses this ticket; the failure screen's retry button reopens the entry
        // screen with the number already filled in.
        assertTrue(failure instanceof PBTVarioflexFailure);
        tap(failure, "Payment failed: try again");
        assertEquals("410000004", text(next(failure), R.id.ticket_number));
    }

    // ---------------------------------------------------------------- Designa

    @Test
    public void cardNumberIsCheckedThenLookedUp() {
        Activity card = next(park(start(PBTMainScreen.class), "Castle Gate / 2105"));
        assertAlerts(card, R.id.designa_card_number,
                "", "Designa card number can not be empty",
                "5100000000", "Invalid designa card number length, must be 12 digits",
                "51000000000X", "Invalid designa card number");
        enter(card, R.id.designa_card_number, "599999999999", ANNA, ANNA_PASSWORD);
        assertEquals("Invalid card number.", dialogText());
    }

    @Test
    public void cardPaymentRefusedWhenPaidForBalanceAndByTheCarPark() {
        // Card 510000000002 gives PAID_ALREADY even for the 50p account, so that alert shows
        // before any balance refusal.
        Activity card = next(park(start(PBTMainScreen.class), "Castle Gate / 2105"));
        enter(card, R.id.designa_card_number, "510000000002", POOR_MOBILE, POOR_PASSWORD);
        tap(next(card), "Pay");
        assertEquals(PAID_ALREADY, dialogText());

        // The same card screen is reused for the balance case and then for the car-park refusal,
        // without signing in again.
        type(card, R.id.designa_card_number, "510000000003");
        click(card, R.id.next_btn);
        tap(next(card), "Pay");
        assertEquals(TOO_LOW, dialogText());

        type(card, R.id.designa_card_number, "510000000004");
        click(card, R.id.next_btn);
        Activity pay = next(card);
        tap(pay, "Pay");
        Activity failure = next(pay);
        assertTrue(failure instanceof PBTDesignaFailure);
        tap(failure, "Payment failed: try again");
        assertEquals("510000000004", text(next(failure), R.id.designa_card_number));
    }

    // ---------------------------------------------------------------- MiniPark

    @Test
    public void registrationIsCheckedAndAnOlderEntryIsFoundAWeekBackAndPaidOnce() {
        // The £200 account is used so that the session found a week back can be paid.
        Activity carReg = carRegScreen(RICH_MOBILE, RICH_PASSWORD);
        assertAlerts(carReg, R.id.mini_park_enter_car_reg,
                "AB-12", "Registration may only contain alphanumeric characters",
                "AB1", "Registration must be between 4 and 12 characters.");
        type(carReg, R.id.mini_park_enter_car_reg, "LM65XYZ");
        click(carReg, R.id.next_btn);
        // LM65XYZ has no recent entry, so the app offers to search one more week back; the
        // positive button accepts and opens the movement list.
        assertTrue(dialogText().matches("No entries found since \\d\\d \\w{3} \\d{4} \\d\\d:\\d\\d\\. Search one more week back\\?"));
        press(AlertDialog.BUTTON_POSITIVE);
        Activity movements = next(carReg);
        row((ListView) movements.findViewById(R.id.mini_park_movement_list), "LM65XYZ")
                .findViewById(R.id.mini_park_this_my_car_button_list_item).performClick();
        settle();
        Activity payment = next(movements);
        // Same rule as for the ticket: an exit 60 minutes earlier keeps the picker open and shows
        // EARLIER.
        assertFalse(pickExit(payment, -60).isFinishing());
        assertEquals(EARLIER, dialogText());
        tap(payment, "Next");
        Activity confirm = next(payment);
        tap(confirm, "Pay");
        assertTrue(next(confirm) instanceof PBTMiniParkSuccess);
        // Back on the same payment screen, a second Next and Pay gives PAID_ALREADY.
        tap(payment, "Next");
        tap(next(payment), "Pay");
        assertEquals(PAID_ALREADY, dialogText());
    }

    @Test
    public void sessionPaymentRefusedByTheCarParkThenForBalance() {
        // With the 50p account, KL70MNO is refused by the car park first. Retry leads back to the
        // registration screen, and AB12CDF is then refused for the balance.
        Activity carReg = carRegScreen(POOR_MOBILE, POOR_PASSWORD);
        Activity confirm = confirm(carReg, "KL70MNO");
        tap(confirm, "Pay");
        Activity failure = next(confirm);
        assertTrue(failure instanceof PBTMiniParkFailure);
        tap(failure, "Payment failed: try again");
        carReg = next(failure);
        assertTrue(carReg instanceof PBTMiniParkCarRegScreen);
        tap(confirm(carReg, "AB12CDF"), "Pay");
        assertEquals(TOO_LOW, dialogText());
    }

    // ---------------------------------------------------------------- exit times

    @Test
    public void aNewExitTimeThatCanNotBePricedLeavesTheFirstQuoteToPay() {
        Activity cost = timeAndCost("410000005", ANNA, ANNA_PASSWORD);
        // No sign-in step is driven for Mill Lane here; this follows the sign-in done by
        // timeAndCost just above.
        Activity payment = payment(next(park(start(PBTMainScreen.class), "Mill Lane / 2106")), "AB12CDF");

        // For the ticket, then the session: a later exit is priced, another one can not be.
        Activity[] screens = {cost, payment};
        for (Activity screen : screens) {
            double first = money(screen, R.id.cost);
            pickExit(screen, 60);
            assertTrue(money(screen, R.id.cost) > first);
            // With the server down the 120-minute pick can't be priced. For example, the first
            // quote q0 rises to q1 after +60, and the failed +120 leaves q0 shown, not q1. Next
            // then carries q0 onward. The finally block restarts the server even if the pick
            // throws, so the second loop pass and later tests still have it.
            StubServer.stop();
            try {
                pickExit(screen, 120);
            } finally {
                StubServer.start();
            }
            assertEquals(first, money(screen, R.id.cost), 0.001);
            tap(screen, "Next");
            assertEquals(first, money(next(screen), R.id.cost), 0.001);
        }
    }

    // ---------------------------------------------------------------- helpers

    private Activity ticketScreen;

    /** Types each value into the field, presses Next and expects the alert that follows it. */
    private static void assertAlerts(Activity screen, int field, String... valueThenAlert) {
        // Arguments come in value-then-alert pairs; an odd count throws at i + 1.
        for (int i = 0; i < valueThenAlert.length; i += 2) {
            type(screen, field, valueThenAlert[i]);
            click(screen, R.id.next_btn);
            assertEquals(valueThenAlert[i + 1], dialogText());
        }
    }

    /** From the start to the time-and-cost screen of a Harbour ticket, signing in when asked. */
    private Activity timeAndCost(String number, String mobile, String password) {
        // The entry screen is kept in the field so the test can type another number on it later.
        ticketScreen = next(park(start(PBTMainScreen.class), "Harbour / 2104"));
        enter(ticketScreen, R.id.ticket_number, number, mobile, password);
        return next(ticketScreen);
    }

    /** From the start to the Mill Lane registration screen, signing in when the list asks. */
    private static Activity carRegScreen(String mobile, String password) {
        Activity list = park(start(PBTMainScreen.class), "Mill Lane / 2106");
        // The car-park list asks for the sign-in itself, and next(list) then yields the
        // registration screen.
        signIn(list, mobile, password);
        return next(list);
    }

    /** Types a registration and picks its movement; returns the payment screen. */
    private static Activity payment(Activity carReg, String registration) {
        type(carReg, R.id.mini_park_enter_car_reg, registration);
        click(carReg, R.id.next_btn);
        Activity movements = next(carReg);
        // The row is matched by a text containing the registration, and its "this is my car"
        // button picks that movement.
        row((ListView) movements.findViewById(R.id.mini_park_movement_list), registration)
                .findViewById(R.id.mini_park_this_my_car_button_list_item).performClick();
        settle();
        return next(movements);
    }

    /** Types a registration, picks its movement and goes on to the confirmation screen. */
    private static Activity confirm(Activity carReg, String registration) {
        Activity payment = payment(carReg, registration);
        tap(payment, "Next");
        return next(payment);
    }
}
