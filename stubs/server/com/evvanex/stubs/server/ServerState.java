/*
 * STAND-IN, not the app's real server: the state of the stand-in server (accounts, mobiles and
 * their activation codes, balances and cards, car parks and tariffs, passes and the API log,
 * Varioflex tickets, Designa cards, MiniPark plate movements, vouchers), seeded from
 * stubs/server/seed.json, and one method per endpoint that computes its answer from that state
 * and the request. Written from the app's callers (see shared/API.md); StubServer does the HTTP.
 */
package com.evvanex.stubs.server;

import com.evvanex.stubs.sms.SmsInbox;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ServerState {

	static final Gson GSON = new GsonBuilder().serializeNulls().create();
	private static final long MINUTE = 60000L, DAY = 86400000L;
	/** Period lengths by period type (hour, day, days, week, month, year), as Location.getToDateTime has them. */
	private static final long[] PERIOD_MS = {3600000L, DAY, DAY, 7 * DAY, 31 * DAY, 365 * DAY};
	/** The values the account settings screen offers. */
	private static final List<Integer> THRESHOLDS = Arrays.asList(500, 1000, 1500, 2000),
			AMOUNTS = Arrays.asList(2000, 3000, 4000, 5000);
	private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRTUVWXY346789";
	private static final SecureRandom RANDOM = new SecureRandom();

	static class Account {
		long userId;
		String password;
		int balanceAmount;
		boolean autoTopUp;
		int autoTopUpThreshold, autoTopUpAmount;
		String email, carReg1, carReg2;
		boolean active, parkingReminder, promotionAllowed;
		long corporateAccountID;
		boolean corporateAccountIsParkingReminder, corporateAccountIsCarRegEditable, corporateAccountIsEmailEditable;
		List<Mobile> userMobiles = new ArrayList<>();
		List<Card> cardDetails = new ArrayList<>();
	}

	static class Mobile {
		long msisdnId;
		String msisdnNumber;
		boolean isActive;
		long dateCreated;
		String activationCode;
		long dateActivated;
	}

	static class Card {
		boolean isSecureCard;
		String cardNumberLast4Digits, userCardReferenceId, corporateAccountCardReferenceId;
	}

	/** A car park; its fields below tariffPlanId are the "location" object of getLocationV1_3. */
	static class Location {
		long id;
		String name, code, timezone;
		double latitude, longitude;
		boolean isVarioflexAllowed, isDesignaAllowed, isMiniparkAllowed;
		long tariffPlanId;
		int hoursFee, dayFee, daysFee, weekFee, monthFee, yearFee;
		int hoursConvenienceFee, dayConvenienceFee, daysConvenienceFee, weekConvenienceFee,
				monthConvenienceFee, yearConvenienceFee;
		int hoursMaxAllowed, daysMaxAllowed, weekMaxAllowed, monthMaxAllowed, yearMaxAllowed;
		boolean isTotalFee, isHourAllowed, isDayAllowed, isDaysAllowed, isWeekAllowed, isMonthAllowed, isYearAllowed;
		Plan tariffPlan;
		List<Step> tariffStep;
		List<Segment> tariffSegment;
		/** Prices of Varioflex tickets, Designa cards and MiniPark sessions. */
		Tariff tariff;

		boolean allowed(int type) {
			return new boolean[] {isHourAllowed, isDayAllowed, isDaysAllowed, isWeekAllowed, isMonthAllowed, isYearAllowed}[type];
		}

		/** Location.getPassFee: fee times count, the convenience fee once (already in the fee with isTotalFee). */
		int passFee(int type, int count) {
			int fee = new int[] {hoursFee, dayFee, daysFee, weekFee, monthFee, yearFee}[type];
			int conv = new int[] {hoursConvenienceFee, dayConvenienceFee, daysConvenienceFee, weekConvenienceFee,
					monthConvenienceFee, yearConvenienceFee}[type];
			return fee * count - (isTotalFee ? conv : 0) + conv;
		}
	}

	static class Plan {
		int type;
		boolean isTotalFee;
	}

	static class Step {
		long id, tariffPlanId, accountTypeId;
		int duration, fee, convenienceFee;
		long startOffset, endOffset, endPurchaseOffset;
		String webString, smsString;
		boolean isFixedExit;
		long dateExit;
		String eventDay;
	}

	static class Segment {
		long id, tariffPlanId, accountTypeId;
		int fee, convenienceFee;
		long startOffset, endOffset, endPurchaseOffset;
		String webString, webDescription, smsString, eventDay;
	}

	/** unitFee per started unit of unitMinutes, at most dayMax per started day. */
	static class Tariff {
		int unitMinutes, unitFee, dayMax, convenienceFee;

		int price(long from, long to) {
			long minutes = Math.max(0, (to - from + MINUTE - 1) / MINUTE);
			long units = (minutes % 1440 + unitMinutes - 1) / unitMinutes;
			return (int) (minutes / 1440 * dayMax + Math.min(units * unitFee, dayMax));
		}
	}

	/** A Varioflex ticket or a Designa card, paid up to paidTo (null: not paid). */
	static class Ticket {
		String number, isoNumber;
		long locationId;
		int entryMinutesAgo;
		Integer paidMinutesAgo;
		/** The car park's own system refuses every payment for it. */
		boolean refused;
		transient long entry;
		transient Long paidTo, quoteEnd;
		transient int quoteAmount;
	}

	static class Movement {
		int sessionKey;
		long locationId;
		String vrm, image;
		int entryMinutesAgo;
		/** The car park's own system refuses every payment for it. */
		boolean refused;
		transient long entry;
		transient Long paidTo;
	}

	static class Voucher {
		int id;
		String voucherCode;
		int type, typeVaule;
		boolean isDeleted;
		long dateCreated, dateEdited;
		int controllerId, clientId;
		String userAgent, userIpAddress;
	}

	/** One line of an account's history: a pass, or a paid ticket, card or session. */
	static class Pass {
		long userId;
		String apiRef;
		String locationCode, locationName, carReg, msisdnNumber;
		long dateFrom, dateToDisplayed;
		int transactionAmount, varioflexTicketId;
		String timezone, designaCardNumber = "", miniParkSessionKey = "";
	}

	List<Account> accounts;
	List<Location> locations;
	List<Ticket> varioflexTickets, designaCards;
	List<Movement> miniParkMovements;
	List<Voucher> vouchers;
	List<Pass> passes;
	private transient String smsSender;

	/** Reads stubs/server/seed.json (or the file the system property stub.seed names). */
	static ServerState load(String smsSender) throws IOException {
		String path = System.getProperty("stub.seed", "stubs/server/seed.json");
		try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
			ServerState s = GSON.fromJson(reader, ServerState.class);
			s.smsSender = smsSender;
			long now = now();
			List<Ticket> tickets = new ArrayList<>(s.varioflexTickets);
			tickets.addAll(s.designaCards);
			for (Ticket t : tickets) {
				t.entry = now - t.entryMinutesAgo * MINUTE;
				t.paidTo = t.paidMinutesAgo == null ? null : now - t.paidMinutesAgo * MINUTE;
			}
			for (Movement m : s.miniParkMovements) {
				m.entry = now - m.entryMinutesAgo * MINUTE;
			}
			s.miniParkMovements.sort(Comparator.comparingLong((Movement m) -> m.entry).reversed());
			return s;
		}
	}

	// ---------------------------------------------------------------- replies

	static JsonObject reply(int code, String text, JsonElement result) {
		JsonObject o = new JsonObject();
		o.addProperty("responseCode", code);
		o.addProperty("responseText", text);
		o.add("result", result);
		return o;
	}

	/** Style J: a JSON object. */
	static String j(int code, String text, JsonElement result) {
		return GSON.toJson(reply(code, text, result));
	}

	/** Style K (text holds no ',' or '='), and style E with a JSON text (Gson writes '=' as \u003d). */
	static String k(int code, String text) {
		return "responseCode=" + code + ",responseText=" + text;
	}

	/** Code 1163: the ticket or card is paid up to paidTo; responseText and index carry the dates. */
	private static String paidUpTo(Ticket t) {
		JsonObject o = reply(1163, format(t.paidTo), null);
		o.addProperty("index", format(t.entry));
		return GSON.toJson(o);
	}

	// ---------------------------------------------------------------- account

	String accountDetails(Map<String, String> p) {
		Account a = login(p.get("msisdn"), p.get("msisdnPassword"));
		if (a == null) {
			return j(1101, "Invalid mobile number or password.", new JsonObject());
		}
		JsonObject result = GSON.toJsonTree(a).getAsJsonObject();
		result.remove("password");
		return j(0, "OK", result);
	}

	String createAccount(Map<String, String> p) {
		String msisdn = p.get("msisdn"), password = p.get("msisdnPassword");
		if (msisdn == null || !msisdn.matches("[0-9]{10,20}")) {
			return k(1120, "Invalid mobile number.");
		}
		if (mobile(msisdn) != null) {
			return k(1102, "This mobile number is already registered.");
		}
		if (password == null || password.length() < 6 || password.length() > 20) {
			return k(1129, "Password between 6 and 20 characters.");
		}
		Account a = new Account();
		Mobile m = new Mobile();
		for (Account other : accounts) {
			a.userId = Math.max(a.userId, other.userId + 1);
			for (Mobile om : other.userMobiles) {
				m.msisdnId = Math.max(m.msisdnId, om.msisdnId + 1);
			}
		}
		a.password = password;
		a.email = p.get("email");
		a.carReg1 = p.get("carReg");
		a.carReg2 = "";
		a.active = true;
		a.autoTopUpThreshold = THRESHOLDS.get(0);
		a.autoTopUpAmount = AMOUNTS.get(0);
		m.msisdnNumber = msisdn;
		m.dateCreated = now();
		StringBuilder code = new StringBuilder();
		while (code.length() < 5) {
			code.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
		}
		m.activationCode = code.toString();
		a.userMobiles.add(m);
		accounts.add(a);
		// The app reads the code as the 5 characters after the first "is" of the body.
		SmsInbox.deliver(smsSender, "The Activation code is " + m.activationCode + ". Enter it in the app to start parking.");
		return k(0, String.join("#", "" + a.userId, "" + a.active, a.email, a.carReg1, a.carReg2, "" + a.balanceAmount,
				"" + a.autoTopUp, "" + a.autoTopUpThreshold, "" + a.autoTopUpAmount, "" + a.parkingReminder,
				"" + a.promotionAllowed) + "###" + m.msisdnId + "#" + m.msisdnNumber + "#" + m.isActive + "#" + m.activationCode + "#####");
	}

	String activation(Map<String, String> p) {
		Mobile m = mobile(p.get("msisdn"));
		if (m == null) {
			return k(1104, "Unknown mobile number.");
		}
		if (!m.activationCode.equals(p.get("activateCode"))) {
			return k(1105, "Invalid activation code.");
		}
		m.isActive = true;
		m.dateActivated = now();
		return k(0, "Mobile activated.");
	}

	String updateAccount(Map<String, String> p) {
		Account a = user(p);
		if (a == null) {
			return k(1101, "Invalid mobile number or password.");
		}
		int threshold = Integer.parseInt(p.get("autoTopupThreshold")), amount = Integer.parseInt(p.get("autoTopupAmount"));
		if (!THRESHOLDS.contains(threshold) || !AMOUNTS.contains(amount)) {
			return k(1130, "Invalid auto top-up value.");
		}
		if (p.get("email") == null || p.get("email").isEmpty()) {
			return k(1122, "Email address can not be empty.");
		}
		a.carReg1 = p.get("carReg1");
		a.carReg2 = p.getOrDefault("carReg2", "");
		a.email = p.get("email");
		a.autoTopUp = Boolean.parseBoolean(p.get("isAutoTopup"));
		a.autoTopUpThreshold = threshold;
		a.autoTopUpAmount = amount;
		a.parkingReminder = Boolean.parseBoolean(p.get("isParkingReminder"));
		a.promotionAllowed = Boolean.parseBoolean(p.get("isPromotionAllowed"));
		return k(0, "Account updated.");
	}

	/** Top-up from a saved card, or from a new card, which is then saved. */
	String topUp(Map<String, String> p) {
		Account a = user(p);
		if (a == null) {
			return k(1101, "Invalid mobile number or password.");
		}
		int amount = Integer.parseInt(p.get("amount"));
		if (amount <= 0) {
			return k(1141, "Invalid top-up amount.");
		}
		if (Boolean.parseBoolean(p.get("isSecureCard"))) {
			String reference = p.get("userCardReferenceId");
			if (a.cardDetails.stream().noneMatch(c -> !c.userCardReferenceId.isEmpty() && c.userCardReferenceId.equals(reference))) {
				return k(1140, "Unknown saved card.");
			}
		} else {
			String number = p.get("cardNumber");
			if (number == null || !number.matches("[0-9]{12,19}")) {
				return k(1036, "Invalid card number.");
			}
			// The card acquirer declines a number whose Luhn check digit is wrong.
			int sum = 0;
			for (int i = 0; i < number.length(); i++) {
				int d = number.charAt(number.length() - 1 - i) - '0';
				sum += i % 2 == 0 ? d : (d * 2 > 9 ? d * 2 - 9 : d * 2);
			}
			if (sum % 10 != 0) {
				return k(1037, "Card declined.");
			}
			Card c = new Card();
			c.isSecureCard = true;
			c.cardNumberLast4Digits = number.substring(number.length() - 4);
			c.userCardReferenceId = "UCR-" + a.userId + "-" + (a.cardDetails.size() + 1);
			c.corporateAccountCardReferenceId = "";
			a.cardDetails.add(c);
		}
		a.balanceAmount += amount;
		return k(0, "Top up successful.");
	}

	String apiLog(Map<String, String> p) {
		String ref = p.get("apiRef");
		boolean logged = ref != null && passes.stream().anyMatch(s -> ref.equals(s.apiRef));
		return logged ? j(0, "Pass found.", null) : j(1302, "Pass not found.", null);
	}

	// ---------------------------------------------------------------- car parks and passes

	String locationList(Map<String, String> p) {
		JsonArray list = new JsonArray();
		for (Location l : locations) {
			JsonObject o = new JsonObject();
			o.addProperty("name", l.name);
			o.addProperty("code", l.code);
			o.addProperty("latitude", l.latitude);
			o.addProperty("longitude", l.longitude);
			o.addProperty("id", l.id);
			o.addProperty("isVarioflexAllowed", l.isVarioflexAllowed);
			o.addProperty("isDesignaAllowed", l.isDesignaAllowed);
			o.addProperty("isMiniparkAllowed", l.isMiniparkAllowed);
			list.add(o);
		}
		return k(0, GSON.toJson(list));
	}

	String locationV13(Map<String, String> p) {
		Location l = locations.stream().filter(x -> x.code.equals(p.get("locationCode"))).findFirst().orElse(null);
		if (l == null) {
			return k(1202, "Unknown car park.");
		}
		JsonObject location = GSON.toJsonTree(l).getAsJsonObject();
		JsonObject result = new JsonObject();
		for (String key : new String[] {"tariffPlan", "tariffStep", "tariffSegment"}) {
			result.add(key, location.remove(key));
		}
		location.remove("tariff");
		result.add("location", location);
		return k(0, GSON.toJson(result));
	}

	String createPass(Map<String, String> p) throws ParseException {
		Account a = user(p);
		if (a == null) {
			return j(1101, "Invalid mobile number or password.", null);
		}
		String ref = p.get("apiRef");
		if (passes.stream().anyMatch(s -> s.apiRef != null && s.apiRef.equals(ref))) {
			return j(0, "Duplicate Pass.", null);
		}
		Location l = location(p.get("locationId"), false);
		if (l == null) {
			return j(1202, "Unknown car park.", null);
		}
		long from = parse(p.get("dateFrom")), to;
		int type = Integer.parseInt(p.get("periodType")), count = Integer.parseInt(p.get("periodCount")), fee;
		if (type == -1) {
			long tariffId = Long.parseLong(p.get("tariffId"));
			Plan plan = l.tariffPlan;
			Step step = plan != null && plan.type == 1
					? l.tariffStep.stream().filter(x -> x.id == tariffId).findFirst().orElse(null) : null;
			Segment segment = plan != null && plan.type == 2
					? l.tariffSegment.stream().filter(x -> x.id == tariffId).findFirst().orElse(null) : null;
			if (step == null && segment == null) {
				return j(1203, "Unknown tariff.", null);
			}
			fee = step != null ? step.fee + (plan.isTotalFee ? 0 : step.convenienceFee)
					: segment.fee + (plan.isTotalFee ? 0 : segment.convenienceFee);
			to = step != null ? stepEnd(from, step) : startOfWeek(from) + segment.endOffset;
		} else {
			if (type < 0 || type >= PERIOD_MS.length || !l.allowed(type) || count < 1) {
				return j(1204, "This period can not be bought at this car park.", null);
			}
			fee = l.passFee(type, count);
			to = from + count * PERIOD_MS[type];
		}
		String voucherCode = p.get("voucherCode");
		if (voucherCode != null && !voucherCode.isEmpty()) {
			Voucher v = voucher(voucherCode);
			if (v == null) {
				return j(7214, "Invalid voucher code.", null);
			}
			// Type 1 takes typeVaule pence off, type 2 typeVaule/100 percent, as the app shows it.
			fee = Math.max(0, fee - (v.type == 1 ? v.typeVaule : fee * (v.typeVaule / 100) / 100));
		}
		if (Integer.parseInt(p.get("passFee")) != fee) {
			return j(1205, "The pass fee does not match the tariff.", null);
		}
		if (!charge(a, fee)) {
			return j(1303, "Your balance is too low.", null);
		}
		Pass s = history(a, l, p.get("carReg"), p.get("passMsisdn"), from, to, fee);
		s.apiRef = ref;
		return j(0, "Pass created.", null);
	}

	String passesForAccount(Map<String, String> p) {
		Account a = user(p);
		JsonArray list = new JsonArray();
		if (a == null) {
			return j(1101, "Invalid mobile number or password.", list);
		}
		passes.stream().filter(s -> s.userId == a.userId).sorted(Comparator.comparingLong((Pass s) -> s.dateFrom).reversed())
				.forEach(s -> {
					JsonObject o = GSON.toJsonTree(s).getAsJsonObject();
					o.remove("userId");
					o.remove("apiRef");
					list.add(o);
				});
		return j(0, "OK", list);
	}

	String processVoucher(Map<String, String> p) {
		if (user(p) == null) {
			return j(1101, "Invalid mobile number or password.", null);
		}
		Voucher v = voucher(p.get("voucherCode"));
		return v == null ? j(7214, "Invalid voucher code.", null) : j(0, "Voucher accepted.", GSON.toJsonTree(v));
	}

	// ---------------------------------------------------------------- Varioflex tickets

	String varioflexTicket(Map<String, String> p) throws ParseException {
		Ticket t = ticket(varioflexTickets, p.get("ticketId"), p.get("locationId"));
		if (t == null) {
			return j(1166, "Unknown ticket.", null);
		}
		if (!p.containsKey("exitDate") && t.paidTo != null) {
			return paidUpTo(t);
		}
		long exit = p.containsKey("exitDate") ? parse(p.get("exitDate")) : now();
		if (exit <= t.entry) {
			return j(1164, "The exit time must be after the entry time.", null);
		}
		if (t.paidTo != null && exit <= t.paidTo) {
			return j(1167, "This exit time is paid already.", null);
		}
		Tariff tariff = location(String.valueOf(t.locationId), false).tariff;
		JsonObject result = new JsonObject();
		result.addProperty("amountToPay", due(tariff, t, exit));
		result.addProperty("convenienceFee", tariff.convenienceFee);
		result.addProperty("entryDateTime", format(t.entry));
		result.addProperty("exitDateTime", format(exit));
		result.addProperty("paidDateTime", t.paidTo == null ? "" : format(t.paidTo));
		return j(0, "OK", result);
	}

	String varioflexPayment(Map<String, String> p) throws ParseException {
		Account a = user(p);
		if (a == null) {
			return j(1101, "Invalid mobile number or password.", null);
		}
		Ticket t = ticket(varioflexTickets, p.get("ticketId"), p.get("locationId"));
		if (t == null) {
			return j(11402, "Unknown ticket.", null);
		}
		long exit = parse(p.get("exitDate"));
		if (t.paidTo != null && exit <= t.paidTo) {
			return j(1167, "This exit time is paid already.", null);
		}
		Location l = location(String.valueOf(t.locationId), false);
		int amount = due(l.tariff, t, exit);
		if (exit <= t.entry || amount != Integer.parseInt(p.get("amountToPay"))) {
			return j(11402, "The ticket price has changed.", null);
		}
		if (t.refused) {
			return j(11402, "The car park system refused the payment.", null);
		}
		if (!charge(a, amount + l.tariff.convenienceFee)) {
			return j(1303, "Your balance is too low.", null);
		}
		t.paidTo = exit;
		history(a, l, "", p.get("passMsisdn"), t.entry, exit, amount + l.tariff.convenienceFee).varioflexTicketId = Integer.parseInt(t.number);
		return j(0, "Ticket paid.", null);
	}

	// ---------------------------------------------------------------- Designa cards

	/** Quotes what the card owes now, in whole currency units; the settlement pays that quote. */
	String designaCard(Map<String, String> p) {
		Ticket c = ticket(designaCards, p.get("cardNumber"), p.get("locationId"));
		if (c == null) {
			return j(1179, "Unknown card.", null);
		}
		long now = now();
		if (c.paidTo != null && c.paidTo >= now) {
			return paidUpTo(c);
		}
		Tariff tariff = location(String.valueOf(c.locationId), false).tariff;
		c.quoteAmount = (due(tariff, c, now) + 99) / 100;
		c.quoteEnd = now;
		JsonObject result = new JsonObject();
		result.addProperty("cardNumber", c.number);
		result.addProperty("isoNumber", c.isoNumber);
		result.addProperty("amountDueCurrency", c.quoteAmount);
		result.addProperty("convenienceFee", tariff.convenienceFee);
		result.addProperty("amountDuePeriodStart", c.paidTo == null ? c.entry : c.paidTo);
		result.addProperty("amountDuePeriodEnd", now);
		return j(0, "OK", result);
	}

	String designaSettlement(Map<String, String> p) {
		Account a = user(p);
		if (a == null) {
			return j(1101, "Invalid mobile number or password.", null);
		}
		Ticket c = ticket(designaCards, p.get("cardNumber"), p.get("locationId"));
		if (c == null) {
			return j(7206, "Unknown card.", null);
		}
		if (c.paidTo != null && (c.quoteEnd == null || c.quoteEnd <= c.paidTo)) {
			return j(1167, "This card is paid already.", null);
		}
		if (c.quoteEnd == null || c.quoteAmount != Integer.parseInt(p.get("amountToBePaid"))) {
			return j(7206, "The card amount has changed.", null);
		}
		if (c.refused) {
			return j(7206, "The car park system refused the payment.", null);
		}
		Location l = location(String.valueOf(c.locationId), false);
		int fee = c.quoteAmount * 100 + l.tariff.convenienceFee;
		if (!charge(a, fee)) {
			return j(1303, "Your balance is too low.", null);
		}
		history(a, l, "", p.get("passMsisdn"), c.entry, c.quoteEnd, fee).designaCardNumber = c.number;
		c.paidTo = c.quoteEnd;
		return j(0, "Card settled.", null);
	}

	// ---------------------------------------------------------------- MiniPark sessions

	/** Movements whose plate reads like carReg, since entryTime (default: the last 24 hours). */
	String miniParkMovements(Map<String, String> p) throws ParseException {
		String reg = p.getOrDefault("carReg", "").replace(" ", "").toUpperCase(Locale.ROOT);
		if (!reg.matches("[A-Z0-9]*")) {
			return j(1118, "Registration may only contain letters and digits.", null);
		}
		if (reg.length() < 4 || reg.length() > 12) {
			return j(1201, "Registration must be between 4 and 12 characters.", null);
		}
		Location l = location(p.get("locationId"), true);
		if (l == null) {
			return j(1206, "Unknown car park.", null);
		}
		long since = p.containsKey("entryTime") ? parse(p.get("entryTime")) : now() - DAY;
		JsonArray list = new JsonArray();
		for (Movement m : miniParkMovements) {
			int score = matchScore(reg, m.vrm);
			if (m.locationId == l.id && m.entry >= since && score >= 70) {
				JsonObject o = new JsonObject();
				o.addProperty("sessionKey", m.sessionKey);
				o.addProperty("vrm", m.vrm);
				o.addProperty("matchScore", score);
				o.addProperty("entryTime", m.entry / 1000);
				o.addProperty("image", m.image);
				list.add(o);
			}
		}
		if (list.size() == 0) {
			return j(1202, "No movements found.", null);
		}
		JsonObject result = new JsonObject();
		result.add("movements", list);
		result.addProperty("fromTime", since);
		result.addProperty("convenienceFee", l.tariff.convenienceFee);
		return j(0, "OK", result);
	}

	String miniParkPrice(Map<String, String> p) throws ParseException {
		Location l = location(p.get("locationId"), true);
		if (l == null) {
			return j(1206, "Unknown car park.", null);
		}
		long entry = parse(p.get("entryTime")), exit = parse(p.get("exitTime"));
		if (exit <= entry) {
			return j(1204, "The exit time must be after the entry time.", null);
		}
		JsonObject result = new JsonObject();
		result.addProperty("amountPayable", l.tariff.price(entry, exit));
		result.addProperty("validUntil", exit / 1000);
		return j(0, "OK", result);
	}

	String miniParkPayment(Map<String, String> p) throws ParseException {
		Account a = user(p);
		if (a == null) {
			return j(1101, "Invalid mobile number or password.", null);
		}
		Location l = location(p.get("locationId"), true);
		Movement m = l == null ? null : miniParkMovements.stream()
				.filter(x -> x.locationId == l.id && String.valueOf(x.sessionKey).equals(p.get("sessionKey"))).findFirst().orElse(null);
		if (m == null) {
			return j(7212, "Unknown session.", null);
		}
		if (m.paidTo != null) {
			return j(1167, "This session is paid already.", null);
		}
		long exit = parse(p.get("exitTime"));
		int amount = l.tariff.price(m.entry, exit);
		if (exit <= m.entry || amount != Integer.parseInt(p.get("amountPaid"))) {
			return j(7212, "The session price has changed.", null);
		}
		if (m.refused) {
			return j(7212, "The car park system refused the payment.", null);
		}
		if (!charge(a, amount + l.tariff.convenienceFee)) {
			return j(1303, "Your balance is too low.", null);
		}
		m.paidTo = exit;
		history(a, l, m.vrm, p.get("passMsisdn"), m.entry, exit, amount + l.tariff.convenienceFee).miniParkSessionKey = String.valueOf(m.sessionKey);
		return j(0, "Session paid.", null);
	}

	// ---------------------------------------------------------------- helpers

	private Mobile mobile(String msisdn) {
		for (Account a : accounts) {
			for (Mobile m : a.userMobiles) {
				if (m.msisdnNumber.equals(msisdn)) {
					return m;
				}
			}
		}
		return null;
	}

	/** The account that holds this mobile, if the password is its own. */
	private Account login(String msisdn, String password) {
		for (Account a : accounts) {
			if (a.password.equals(password) && a.userMobiles.stream().anyMatch(m -> m.msisdnNumber.equals(msisdn))) {
				return a;
			}
		}
		return null;
	}

	/** The account of passMsisdn and passMsisdnPassword, if it is the account of userId. */
	private Account user(Map<String, String> p) {
		Account a = login(p.get("passMsisdn"), p.get("passMsisdnPassword"));
		return a != null && String.valueOf(a.userId).equals(p.get("userId")) ? a : null;
	}

	private Location location(String id, boolean miniPark) {
		return locations.stream().filter(l -> String.valueOf(l.id).equals(id) && (!miniPark || l.isMiniparkAllowed))
				.findFirst().orElse(null);
	}

	private static Ticket ticket(List<Ticket> tickets, String number, String locationId) {
		return tickets.stream().filter(t -> t.number.equals(number) && String.valueOf(t.locationId).equals(locationId))
				.findFirst().orElse(null);
	}

	private Voucher voucher(String code) {
		return vouchers.stream().filter(v -> !v.isDeleted && v.voucherCode.equalsIgnoreCase(code)).findFirst().orElse(null);
	}

	/** What a ticket or card owes for the time from where it is paid to (or its entry) to exit. */
	private static int due(Tariff tariff, Ticket t, long exit) {
		return tariff.price(t.entry, exit) - (t.paidTo == null ? 0 : tariff.price(t.entry, t.paidTo));
	}

	private static boolean charge(Account a, int fee) {
		if (a.balanceAmount < fee) {
			return false;
		}
		a.balanceAmount -= fee;
		return true;
	}

	private Pass history(Account a, Location l, String carReg, String msisdn, long from, long to, int amount) {
		Pass s = new Pass();
		s.userId = a.userId;
		s.locationCode = l.code;
		s.locationName = l.name;
		s.carReg = carReg;
		s.msisdnNumber = msisdn;
		s.dateFrom = from;
		s.dateToDisplayed = to;
		s.transactionAmount = amount;
		s.timezone = l.timezone;
		passes.add(s);
		return s;
	}

	/** Percent of positions where the two plates have the same character. */
	private static int matchScore(String a, String b) {
		int same = 0;
		for (int i = 0; i < Math.min(a.length(), b.length()); i++) {
			same += a.charAt(i) == b.charAt(i) ? 1 : 0;
		}
		return same * 100 / Math.max(a.length(), b.length());
	}

	/** A step's end as Location.getToDateTime works it out, fixed exit included. */
	private static long stepEnd(long from, Step step) {
		long paidEnd = from + step.duration * MINUTE;
		if (!step.isFixedExit) {
			return paidEnd;
		}
		Calendar start = calendar(from), exitTime = calendar(step.dateExit), exit = calendar(paidEnd);
		exit.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH),
				exitTime.get(Calendar.HOUR_OF_DAY), exitTime.get(Calendar.MINUTE), exitTime.get(Calendar.SECOND));
		int days = weekday(from) - weekday(startOfWeek(from) + step.startOffset);
		exit.set(Calendar.DAY_OF_MONTH, exit.get(Calendar.DAY_OF_MONTH) + exitTime.get(Calendar.DAY_OF_MONTH) - (days + 1));
		return paidEnd < exit.getTimeInMillis() ? paidEnd : exit.getTimeInMillis();
	}

	/** Monday 00:00:00 of the week of t, keeping t's milliseconds, as Utils.getStartOfWeek does. */
	private static long startOfWeek(long t) {
		Calendar c = calendar(t - weekday(t) * DAY);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		return c.getTimeInMillis();
	}

	/** Monday 0 ... Sunday 6. */
	private static int weekday(long t) {
		return (calendar(t).get(Calendar.DAY_OF_WEEK) + 5) % 7;
	}

	private static Calendar calendar(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		return c;
	}

	static long now() {
		return System.currentTimeMillis() / 1000 * 1000;
	}

	private static String format(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t);
	}

	private static long parse(String s) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
	}
}
