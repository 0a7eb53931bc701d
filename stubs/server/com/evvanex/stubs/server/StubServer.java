/*
 * STAND-IN, not the app's real server, which cannot be had: an HTTP server on this machine that
 * answers the app's endpoints in the reply style each caller parses. It reads the addresses
 * (PBT_URL_LIVE, POAM_URL_LIVE), the endpoint paths, the system login (API_NAME, PASS_LIVE) and
 * the SMS sender (message_header) from the app's own strings.xml, refuses a wrong system login,
 * and hands each call to ServerState, which keeps the state and computes the answer.
 * Tests start it in their JVM with start(); main runs it alone (from the project root).
 */
package com.evvanex.stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class StubServer {

	private static final String STRINGS = "src/main/res/values/strings.xml";
	private static HttpServer server;

	private interface Call {
		String answer(Map<String, String> params) throws Exception;
	}

	/** style: 'J' JSON, 'K' responseCode=N,responseText=T, 'E' the same with a JSON text. */
	private record Route(char style, Call call) {
	}

	private StubServer() {
	}

	/**
	 * Starts the server with the state of the seed file, unless it runs already in this JVM or
	 * something else answers on its port.
	 */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			Map<String, String> strings = readStrings();
			InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(),
					URI.create(strings.get("PBT_URL_LIVE")).getPort());
			if (answers(address)) {
				return;
			}
			ServerState state = ServerState.load(strings.get("message_header"));
			Map<String, Route> routes = routes(strings, state);
			HttpServer httpServer = HttpServer.create(address, 0);
			httpServer.createContext("/", exchange -> handle(exchange, routes, strings, state));
			httpServer.start();
			server = httpServer;
		} catch (Exception e) {
			throw new IllegalStateException("The stand-in server could not start", e);
		}
	}

	/** Stops the server started by start(); a later start() begins again from the seed file. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static void main(String[] args) {
		start();
		System.out.println(server != null ? "Stand-in server listening on " + server.getAddress()
				: "Something already answers on the stand-in server's port");
	}

	private static Map<String, Route> routes(Map<String, String> strings, ServerState state) {
		Map<String, Route> routes = new HashMap<>();
		String pbt = "PBT_URL_LIVE", poam = "POAM_URL_LIVE";
		route(routes, strings, pbt, "PBT_GET_ACCOUNT_DETAILS", 'J', state::accountDetails);
		route(routes, strings, pbt, "PBT_CREATE_ACCOUNT", 'K', state::createAccount);
		route(routes, strings, pbt, "PBT_ACTIVATION", 'K', state::activation);
		route(routes, strings, pbt, "PBT_UPDATE_ACCOUNT", 'K', state::updateAccount);
		route(routes, strings, pbt, "PBT_PROCESS_ACCOUNT_PAYMENT", 'K', state::topUp);
		route(routes, strings, pbt, "PBT_GET_API_LOG", 'J', state::apiLog);
		route(routes, strings, pbt, "PBT_CREATE_PASS_FOR_ACCOUNT", 'J', state::createPass);
		route(routes, strings, pbt, "PBT_GET_PASSES_FOR_ACCOUNT_V1_6_1", 'J', state::passesForAccount);
		route(routes, strings, pbt, "PBT_PROCESS_VOUCHER_CODE", 'J', state::processVoucher);
		route(routes, strings, pbt, "PBT_GET_VARIOFLEX_TICKET_DETAILS_AND_PRICE", 'J', state::varioflexTicket);
		route(routes, strings, pbt, "PBT_PROCESS_VARIOFLEX_PAYMENT", 'J', state::varioflexPayment);
		route(routes, strings, pbt, "PBT_GET_DESIGNA_CARD_INFORMATION", 'J', state::designaCard);
		route(routes, strings, pbt, "PBT_SET_DESIGNA_CARD_SETTLEMENT", 'J', state::designaSettlement);
		route(routes, strings, pbt, "PBT_GET_MINIPARK_MOVEMENTS", 'J', state::miniParkMovements);
		route(routes, strings, pbt, "PBT_GET_MINIPARK_SESSION_PRICE", 'J', state::miniParkPrice);
		route(routes, strings, pbt, "PBT_PROCESS_MINIPARK_SESSION_PAYMENT", 'J', state::miniParkPayment);
		route(routes, strings, poam, "POAM_GET_LOCATION_LIST", 'E', state::locationList);
		route(routes, strings, poam, "POAM_GET_LOCATION_V1_3", 'E', state::locationV13);
		return routes;
	}

	/** The path is the base URL's string joined with the endpoint's string, as the app joins them. */
	private static void route(Map<String, Route> routes, Map<String, String> strings, String base, String endpoint,
			char style, Call call) {
		routes.put(URI.create(strings.get(base) + strings.get(endpoint)).getPath(), new Route(style, call));
	}

	private static void handle(HttpExchange exchange, Map<String, Route> routes, Map<String, String> strings,
			ServerState state) throws IOException {
		try {
			Route route = routes.get(exchange.getRequestURI().getPath());
			if (route == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String body;
			if (!strings.get("API_NAME").equals(params.get("username"))
					|| !strings.get("PASS_LIVE").equals(params.get("password"))) {
				body = failure(route.style(), 1001, "Invalid API user.");
			} else {
				synchronized (state) {
					try {
						body = route.call().answer(params);
					} catch (Exception e) {
						// A missing or malformed value
						body = failure(route.style(), 1000, "Invalid request.");
					}
				}
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type",
					(route.style() == 'J' ? "application/json" : "text/plain") + "; charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
		} finally {
			exchange.close();
		}
	}

	private static String failure(char style, int code, String text) {
		return style == 'J' ? ServerState.j(code, text, new JsonObject()) : ServerState.k(code, text);
	}

	private static Map<String, String> form(String body) {
		Map<String, String> params = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static Map<String, String> readStrings() throws Exception {
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(STRINGS))
				.getElementsByTagName("string");
		Map<String, String> strings = new HashMap<>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			strings.put(e.getAttribute("name"), e.getTextContent());
		}
		return strings;
	}

	private static boolean answers(InetSocketAddress address) {
		try (Socket socket = new Socket()) {
			socket.connect(address, 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
