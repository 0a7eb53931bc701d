/*
 * Sends one form-encoded POST per call for the app's screens and hands the outcome back to the
 * calling activity. StartCall checks connectivity, shows a spinner unless in background mode, and
 * starts an HttpCall task. Its background step splits the '#'-joined value string against
 * httpKeyList, and get() adds the stored login and a channel value, posts the form and returns the
 * body or a sentinel error word. On the UI thread the task clears isCalling, then stores the body
 * or shows an alert, and dispatches by apiIndex and the activity's concrete type through
 * handleCallBack or handleCallError. Callers must set httpKeyList before each StartCall, because a
 * successful call clears it.
 */
package com.evvanex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evvanex.DBAdapter;
import com.evvanex.PBTAccountSettingScreen;
import com.evvanex.PBTActivationScreen;
import com.evvanex.PBTAppLog;
import com.evvanex.PBTDesignaCardNumberScreen;
import com.evvanex.PBTDesignaPayment;
import com.evvanex.PBTLoginScreen;
import com.evvanex.PBTMainScreen;
import com.evvanex.PBTMiniParkCarRegScreen;
import com.evvanex.PBTMiniParkConfirmPaymentScreen;
import com.evvanex.PBTMiniParkMovementsScreen;
import com.evvanex.PBTMiniParkPaymentScreen;
import com.evvanex.PBTParkFinalScreen;
import com.evvanex.PBTParkingSessionScreen;
import com.evvanex.PBTRegisterScreen;
import com.evvanex.PBTSelectPeriodScreen;
import com.evvanex.PBTTicketNubmerScreen;
import com.evvanex.PBTTimeAndCost;
import com.evvanex.PBTTopUpScreen;
import com.evvanex.PBTVarioflexPayment;
import com.evvanex.R;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One instance serves one API kind, fixed by apiIndex at construction. The fields below carry
 * state between StartCall, the background task and the dispatch methods, and isCalling keeps an
 * instance to one request at a time.
 */
public class PbtRemoteCall {
	/**
	 * Values for apiIndex; each one selects a branch in each of the three dispatch methods below,
	 * so a new API needs a new constant and a branch in all three.
	 */
	public static int API_GET_ACCOUNT_DETAILS = 1;
	public static int API_GET_PASSES_FOR_ACCOUNT = 2;
	public static int API_CREATE_ACCOUNT = 3;
	public static int API_CREATE_PASS_FOR_ACCOUNT = 4;
	public static int API_GET_LOCATION = 5;
	public static int API_GET_LOCATION_V1_3 = 6;
	public static int API_PROCESS_ACCOUNT_PAYMENT = 7;
	public static int API_REGISTER_MOBILE = 8;
	public static int API_UNREGISTER_MOBILE = 9;
	public static int API_UPDATE_ACCOUNT = 10;
	public static int API_GET_LOCATION_LIST = 11;
	public static int API_ACTIVATION = 12;
	public static int API_GET_API_LOG = 13;
	public static int PBT_GET_VARIOFLEX_TICKET_DETAILS_AND_PRICE = 14;
	public static int PBT_PROCESS_VARIOFLEX_PAYMENT = 15;
	public static int PBT_GET_DESIGNA_CARD_INFORMATION = 16;
	public static int PBT_SET_DESIGNA_CARD_SETTLEMENT = 17;
	public static int PBT_GET_MINI_PARK_MOVEMENTS = 18;
	public static int PBT_GET_MINI_PARK_SESSION_PRICE = 19;
	public static int PBT_GET_MINI_PARK_SESSION_PRICE_PAYMENT = 20;
	public static int PBT_PROCESS_MINI_PARK_PAYMENT = 21;
	public static int PBT_GET_MORE_MINI_PARK_MOVEMENTS = 22;
	/**
	 * Used for string resources, the connectivity service and the database adapter in get().
	 */
	private Context context = null;
	/**
	 * This class only stores the two URLs; the address get() actually opens is the APIName passed
	 * to StartCall.
	 */
	private String POAM_URL = null;
	private String PBT_URL = null;
	/**
	 * The running HttpCall, or null; CancelCall cancels it and onCancelled clears it.
	 */
	private HttpCall task = null;
	/**
	 * Form field names, matched by position to the '#'-separated values of the search string; set
	 * to null after each successful call.
	 */
	private List<String> httpKeyList = null;
	/**
	 * Set by StartCall and cleared when the task finishes or is cancelled; while true, a further
	 * StartCall starts no task.
	 */
	private boolean isCalling = false;
	/**
	 * Body of the last successful call, or the sentinel word after a foreground failure; the
	 * dispatch methods pass this to the activity.
	 */
	private String responseContent = null;
	/**
	 * Created in StartCall only when isInBackground is false, and dismissed on completion or
	 * cancel under the same test.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Holds the last error alert built by Utils.getAlertOk in this class.
	 */
	private AlertDialog alertDialog = null;
	private DBAdapter dbAdapter = null;
	private int apiIndex = 0;
	/**
	 * When true, no spinner is shown, failure alerts are skipped and a failure leaves
	 * responseContent unchanged.
	 */
	private boolean isInBackground = false;
	/**
	 * Shown as the spinner's message text.
	 */
	private String progressDialogTitle = null;

	/**
	 * There is no setter for the index, so a screen that calls several APIs needs one instance per
	 * API.
	 */
	public PbtRemoteCall(Context context, int index) {
		this.context = context;
		apiIndex = index;

		// Both URLs start as the live values from string resources; setPOAM_URL and setPBT_URL can
		// replace them.
		POAM_URL = context.getString(R.string.POAM_URL_LIVE);
		PBT_URL = context.getString(R.string.PBT_URL_LIVE);


	}

	public String getPOAM_URL() {
		return POAM_URL;
	}

	public void setPOAM_URL(String pOAM_URL) {
		POAM_URL = pOAM_URL;
	}

	public String getPBT_URL() {
		return PBT_URL;
	}

	public void setPBT_URL(String pBT_URL) {
		PBT_URL = pBT_URL;
	}

	public boolean isCalling() {
		return isCalling;
	}

	public void setIsCalling(boolean isCalling) {
		this.isCalling = isCalling;
	}

	public HttpCall getTask() {
		return task;
	}

	public void setTask(HttpCall task) {
		this.task = task;
	}

	public String getResponseContent() {
		return responseContent;
	}

	public void setResponseContent(String responseContent) {
		this.responseContent = responseContent;
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public void setProgressDialog(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	public AlertDialog getAlertDialog() {
		return alertDialog;
	}

	public void setAlertDialog(AlertDialog alertDialog) {
		this.alertDialog = alertDialog;
	}

	public DBAdapter getDbAdapter() {
		return dbAdapter;
	}

	public void setDbAdapter(DBAdapter dbAdapter) {
		this.dbAdapter = dbAdapter;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public List<String> getHttpKeyList() {
		return httpKeyList;
	}

	public void setHttpKeyList(List<String> httpKeyList) {
		this.httpKeyList = httpKeyList;
	}

	public boolean isInBackground() {
		return isInBackground;
	}

	public void setInBackground(boolean isInBackground) {
		this.isInBackground = isInBackground;
	}
	
	public String getProgressDialogTitle() {
		return progressDialogTitle;
	}

	public void setProgressDialogTitle(String progressDialogTitle) {
		this.progressDialogTitle = progressDialogTitle;
	}

	/**
	 * AsyncTask for one request: the parameter is the '#'-joined value string and the result is
	 * the body or an error word. Its callbacks run on the UI thread, where they may touch dialogs
	 * and the activity.
	 */
	private class HttpCall extends AsyncTask<String, Integer, String> {
		private Activity activity = null;
		private String apiName = "";

		/**
		 * APIName is the full URL that is later handed to get().
		 */
		HttpCall(Activity theActivity, String APIName) {
			activity = theActivity;
			apiName = APIName;
		}

		/**
		 * Only the first parameter is read; if the task was cancelled before it ran, null is
		 * returned without any network access.
		 */
		protected String doInBackground(String... searchKey) {

			String searchRequest = null;
			if (!isCancelled()) {
				// Search request for passed search key
				String key = searchKey[0];

				searchRequest = SearchRequest(key, apiName);

			}
			return searchRequest;
		}

		/**
		 * Runs instead of onPostExecute after cancel, including a cancel through CancelCall.
		 * responseContent keeps its old value, so a handler that reads it sees the previous call's
		 * data.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();

			// Clean up and report the error; a later StartCall may start a new request
			task = null;
			isCalling = false;
			// Same isInBackground test as in StartCall, which created the dialog only in
			// foreground mode.
			if (!isInBackground) {
				progressDialog.dismiss();
			}

			handleCallError(activity);
		}

		/**
		 * isCalling is cleared before dispatch, so a handler may start the next call from inside
		 * its callback.
		 */
		protected void onPostExecute(String result) {
			if (!isInBackground) {
				progressDialog.dismiss();
			}

			isCalling = false;

			// get() reports failures as these exact words, so an empty body, or a body equal to
			// one of the words, also counts as a failure. The last | is a non-short-circuit or
			// that binds tighter than ||, and gives the same result here.
			if (result == null || result.equals("") || result.equals("IOException")
					|| result.equals("Exception") || result.equals("SocketTimeoutException")
					| result.equals("ConnectException")) {
				if (!isInBackground) {

					// Set only in foreground mode; in background mode handleCallError sees
					// whatever responseContent held before.
					responseContent = result;

					// A timeout or refused connection shows no alert on PBTParkFinalScreen, which
					// leaves the reaction to that screen's handler. Every other failure shows the
					// same server-connection message.
					if (result.equals("SocketTimeoutException")) {
						// Time out error
						if(!(activity instanceof PBTParkFinalScreen))
						{
							alertDialog = Utils.getAlertOk(activity,
									activity.getString(R.string.dialog_name),
									activity.getString(R.string.dialog_error_server_connection));
						}
					} else if (result.equals("ConnectException")) {
						// Connection refused
						if(!(activity instanceof PBTParkFinalScreen))
						{
							alertDialog = Utils.getAlertOk(activity,
									activity.getString(R.string.dialog_name),
									activity.getString(R.string.dialog_error_server_connection));
						}
					} else if (result.equals("IOException")) {

						alertDialog = Utils.getAlertOk(activity,
								activity.getString(R.string.dialog_name),
								activity.getString(R.string.dialog_error_server_connection));

					} else {

						alertDialog = Utils.getAlertOk(activity,
								activity.getString(R.string.dialog_name),
								activity.getString(R.string.dialog_error_server_connection));
					}

				}

				// Called in both modes, so background callers are still told of the failure.
				handleCallError(activity);

			} else {
				responseContent = result;

				// The dispatch reads responseContent, so the body must be stored first.
				handleCallBack(activity);

				// The next StartCall needs a new setHttpKeyList, or SearchRequest will meet a null
				// list.
				httpKeyList = null;

			}
		}
	}

	/**
	 * Blocking network call, run from doInBackground and kept off the UI thread. Returns the
	 * joined body or one of SocketTimeoutException, ConnectException, IOException or Exception,
	 * the words that onPostExecute tests for.
	 */
	public String get(String apiName, List<NameValuePair> nameValuePairs) {

		String response = "";

		// The first row of fetchSystemLogin supplies the username (column 1) and password (column
		// 2) that are sent with every request.
		dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		Cursor cursorSystemUser = dbAdapter.fetchSystemLogin();
		cursorSystemUser.moveToFirst();
		dbAdapter.close();

		HttpURLConnection conn = null;
		// Milliseconds: the connect and the read may each wait up to 60 seconds.
		int TIMEOUT_VALUE = 60000;

		try {
			URL url = new URL(apiName);

			// These pairs are appended to the caller's list, so it grows by three. With keys [id],
			// the body becomes id=..&username=..&password=..&channel=1.
			nameValuePairs.add(new BasicNameValuePair("username", cursorSystemUser.getString(1)));
			nameValuePairs.add(new BasicNameValuePair("password", cursorSystemUser.getString(2)));
			nameValuePairs.add(new BasicNameValuePair("channel", "1"));


			for (NameValuePair nvp : nameValuePairs) {
				// Never write the password to the log
				Utils.log(nvp.getName() + ":"
						+ ("password".equals(nvp.getName()) ? "****" : nvp.getValue()));
			}

			// Turns off HTTP keep-alive through a process-wide system property rather than a
			// setting on this connection.
			System.setProperty("http.keepAlive", "false");

			conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(TIMEOUT_VALUE);
			conn.setReadTimeout(TIMEOUT_VALUE );

			// With setDoOutput and POST the form goes in the request body, which must be written
			// and closed before getInputStream reads the reply.
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");

			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
				new OutputStreamWriter(os, "UTF-8"));
			writer.write(getQuery(nameValuePairs));
			writer.close();
			os.close();

			// Lines are joined with no separator, so a reply with "a" and "b" on two lines becomes
			// "ab".
			Scanner inStream = new Scanner(conn.getInputStream());

			// process the results from webservice
			while (inStream.hasNextLine()) {
				response += (inStream.nextLine());
			}

			conn.disconnect();

		} catch (SocketTimeoutException ex) {
			ex.printStackTrace();
			return "SocketTimeoutException";
		} catch (ConnectException ex) {
			ex.printStackTrace();
			return "ConnectException";
		} catch (IOException ex) {
			ex.printStackTrace();
			return "IOException";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception";
		} finally {

			// Runs on every path, including the early returns, so the connection is released after
			// a failure too.
			if (conn != null) {
				conn.disconnect();
			}


		}

		return response;
	}
	/**
	 * Builds the form body in list order, URL-encoding names and values as UTF-8: [(a, "x y"), (b,
	 * "1&2")] gives a=x+y&b=1%262. A null value makes URLEncoder throw, which get() reports as
	 * "Exception".
	 */
	private static String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException
	{
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (NameValuePair pair : params)
		{
			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}

		return result.toString();
	}

	/**
	 * Cancel http call
	 * 
	 */
	public void CancelCall() {
		// cancel(true) may interrupt the running request, after which onCancelled resets state and
		// reports the error. Does nothing when no task has been created.
		if (task != null) {
			task.cancel(true);
		}
	}

	/*
	 * Search for search key
	 */
	public String SearchRequest(String searchString, String APIName) {
		// Values are trimmed and matched to httpKeyList by position: keys [id, code] with "12 #
		// AB" give id=12 and code=AB. There must be at least as many values as keys. split drops
		// trailing empty fields, so "12#" counts as one value, and extra values are ignored.
		String[] httpValues = searchString.split("#");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

		for (int i = 0; i < httpKeyList.size(); i++) {
			nameValuePairs
					.add(new BasicNameValuePair(httpKeyList.get(i), httpValues[i].trim()));
		}

		// Return the search response content
		return get(APIName, nameValuePairs);
	}

	/*
	 * Start search call to api in async method
	 */
	public void StartCall(Activity activity, String searchString, String APIName) {

		// Check if there is a connection
		if (isNetworkConnected(activity)) {
			// Start call if not already started
			if (!isCalling) {
				// The spinner cannot be dismissed by the user, so it holds the screen until
				// onPostExecute or onCancelled dismisses it.
				if (!isInBackground) {
					// Show spinner wheel
					progressDialog = new ProgressDialog(activity);
					progressDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog
							.setMessage(progressDialogTitle);
					progressDialog.setCancelable(false);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
				}

				// A new HttpCall is made for each request, since an AsyncTask can execute only
				// once.
				task = new HttpCall(activity, APIName);
				task.execute(searchString);
			}

			// Also set when a call is already running; that second request's search string is then
			// dropped, and no callback is made for it.
			isCalling = true;
		} else {

			// Offline: nothing is sent and isCalling is left as it was. isNetworkConnected has
			// already shown or built the screen's message.
			handleNoNetworkError(activity);
		}
	}

	/*
	 * Check if there is an Internet connection
	 */
	public boolean isNetworkConnected(Activity activity) {
		// Network connectivity
		boolean connect = true;
		// Takes the service from the stored context but shows messages on the activity. Only a
		// missing active network counts as offline; a network that exists but is not connected yet
		// passes the test.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Test for connection
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			// PBTSelectPeriodScreen gets a toast and is finished at once, and
			// PBTParkingSessionScreen goes through Utils.showAlertOkFinish. Any other screen only
			// has an alert built into alertDialog.
			if (activity instanceof PBTSelectPeriodScreen) {
				Toast.makeText(activity,
						activity.getString(R.string.dialog_errorConnection),
						Toast.LENGTH_LONG).show();
				activity.finish();
			} else if (activity instanceof PBTParkingSessionScreen) {
				Utils.showAlertOkFinish(
						activity,
						activity.getString(R.string.dialog_name),
						activity.getString(R.string.dialog_errorConnection));
			} else {

				alertDialog = Utils
						.getAlertOk(
								activity,
								activity.getString(R.string.dialog_name),
								activity.getString(R.string.dialog_errorConnection));
			}

			connect = false;
		}

		return connect;
	}

	/**
	 * Static variant for callers without an instance: it makes the same test, shows the alert
	 * itself when offline, and has no per-screen cases.
	 */
	public static boolean CheckNetworkConnection(Activity activity) {
		boolean connect = true;
		/* Network connectivity */

		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		/* Test for connection */
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			AlertDialog theAlertDialog = Utils
					.getAlertOk(
							activity,
							activity.getString(R.string.dialog_name),
							activity.getString(R.string.dialog_errorConnection));
			theAlertDialog.show();

			connect = false;
		}

		return connect;
	}

	// Handle network errors for each API call
	public void handleNoNetworkError(Activity activity) {
		// Each branch calls the screen's NetWorkErrorDidFinish method only if the activity has the
		// expected type. On any other screen, and for the get-location, register-mobile and
		// unregister-mobile indices, nothing is called.
		if (apiIndex == API_GET_ACCOUNT_DETAILS) {
			if (activity instanceof PBTLoginScreen) {
				((PBTLoginScreen) activity)
						.getAccountDetailCallNetWorkErrorDidFinish();
			}
			if (activity instanceof PBTTopUpScreen) {
				((PBTTopUpScreen) activity)
						.getAccountDetailCallNetWorkErrorDidFinish();
			}
			if (activity instanceof PBTMainScreen) {
				((PBTMainScreen) activity)
						.getAccountDetailCallNetWorkErrorDidFinish();
			}
		} else if (apiIndex == API_GET_PASSES_FOR_ACCOUNT) {
			if (activity instanceof PBTParkingSessionScreen) {
				((PBTParkingSessionScreen) activity)
						.getPassesForAccountCallNetWorkErrorDidFinish();
			}
		} else if (apiIndex == API_CREATE_ACCOUNT) {
			if (activity instanceof PBTRegisterScreen) {
				((PBTRegisterScreen) activity)
						.createAccountCallNetWorkErrorDidFinish();
			}
		} else if (apiIndex == API_CREATE_PASS_FOR_ACCOUNT) {
			if (activity instanceof PBTParkFinalScreen) {
				((PBTParkFinalScreen) activity)
						.createPassForAccountCallNetWorkErrorDidFinish();
			}
			if (activity instanceof PBTAppLog) {
				((PBTAppLog) activity)
						.createPassForAccountCallNetWorkErrorDidFinish();
			}
		} else if (apiIndex == API_GET_LOCATION) {

		} else if (apiIndex == API_GET_LOCATION_V1_3) {
			if (activity instanceof PBTSelectPeriodScreen) {
				((PBTSelectPeriodScreen) activity)
						.getLocationV1_3CallNetWorkErrorDidFinish();
			}
		} else if (apiIndex == API_PROCESS_ACCOUNT_PAYMENT) {
			if (activity instanceof PBTTopUpScreen) {
				((PBTTopUpScreen) activity)
						.processAccountPaymentCallNetWorkErrorDidFinish();
			}
		} else if (apiIndex == API_REGISTER_MOBILE) {

		} else if (apiIndex == API_UNREGISTER_MOBILE) {

		} else if (apiIndex == API_UPDATE_ACCOUNT) {
			if (activity instanceof PBTAccountSettingScreen) {
				((PBTAccountSettingScreen) activity)
						.updateAccountCallNetWorkErrorDidFinish();
			}
		} else if (apiIndex == API_GET_LOCATION_LIST) {
			if (activity instanceof PBTMainScreen) {
				((PBTMainScreen) activity)
						.getLocationListCallNetWorkErrorDidFinish();
			}
		}

		else if (apiIndex == API_ACTIVATION) {
			if (activity instanceof PBTActivationScreen) {
				((PBTActivationScreen) activity)
						.activationCallNetWorkErrorDidFinish();
			}
		} else if (apiIndex == API_GET_API_LOG) {
			if (activity instanceof PBTAppLog) {
				((PBTAppLog) activity)
						.getAPILogCallNetWorkErrorDidFinish();
			}
		} else if (apiIndex == PBT_GET_VARIOFLEX_TICKET_DETAILS_AND_PRICE) {
			// Unlike handleCallError and handleCallBack, this branch has no case for
			// PBTTicketNubmerScreen, so that screen gets no callback when offline.
			if (activity instanceof PBTTimeAndCost) {
				((PBTTimeAndCost) activity)
						.getAPIVarioflexTicketDetailsAndPriceCallNetWorkErrorDidFinish();
			}
		} else if (apiIndex == PBT_PROCESS_VARIOFLEX_PAYMENT) {
			if (activity instanceof PBTVarioflexPayment) {
				((PBTVarioflexPayment) activity)
						.processVarioflexPaymentCallNetWorkErrorDidFinish();
			}
		} else if (apiIndex == PBT_GET_DESIGNA_CARD_INFORMATION) {
			if (activity instanceof PBTDesignaCardNumberScreen) {
				((PBTDesignaCardNumberScreen) activity)
						.getDesignaCardInformationCallNetWorkErrorDidFinish();
			}
		} else if (apiIndex == PBT_SET_DESIGNA_CARD_SETTLEMENT) {
			if (activity instanceof PBTDesignaPayment) {
				((PBTDesignaPayment) activity)
						.processDesignaPaymentCallNetWorkErrorDidFinish();
			}
		} else if (apiIndex == PBT_GET_MINI_PARK_MOVEMENTS) {

			if (activity instanceof PBTMiniParkCarRegScreen) {
				((PBTMiniParkCarRegScreen) activity)
						.getMiniParkMovementsCallNetWorkErrorDidFinish();
			}
		} else if (apiIndex == PBT_GET_MINI_PARK_SESSION_PRICE) {

			if (activity instanceof PBTMiniParkMovementsScreen) {
				((PBTMiniParkMovementsScreen) activity)
						.getMiniParkSessionPriceCallNetWorkErrorDidFinish();
			}
		} else if (apiIndex == PBT_GET_MINI_PARK_SESSION_PRICE_PAYMENT) {

			// Both session-price indices call a method with the same name, on different screens.
			if (activity instanceof PBTMiniParkPaymentScreen) {
				((PBTMiniParkPaymentScreen) activity)
						.getMiniParkSessionPriceCallNetWorkErrorDidFinish();
			}
		} else if (apiIndex == PBT_PROCESS_MINI_PARK_PAYMENT) {
			if (activity instanceof PBTMiniParkConfirmPaymentScreen) {
				((PBTMiniParkConfirmPaymentScreen) activity)
						.processMiniParkSessionCallNetWorkErrorDidFinish();
			}
		} else if (apiIndex == PBT_GET_MORE_MINI_PARK_MOVEMENTS) {

			if (activity instanceof PBTMiniParkMovementsScreen) {
				((PBTMiniParkMovementsScreen) activity)
						.getMoreMiniParkMovementsCallNetWorkErrorDidFinish();
			}
		}

	}

	// Handle failed API calls
	public void handleCallError(Activity activity) {
		// Has the same branches as handleNoNetworkError but is reached from onPostExecute and
		// onCancelled. Only the create-pass screens receive responseContent, which holds the error
		// word after a foreground failure.
		if (apiIndex == API_GET_ACCOUNT_DETAILS) {
			if (activity instanceof PBTLoginScreen) {
				((PBTLoginScreen) activity).getAccountDetailCallErrorDidFinish();
			}
			if (activity instanceof PBTTopUpScreen) {
				((PBTTopUpScreen) activity).getAccountDetailCallErrorDidFinish();
			}
			if (activity instanceof PBTMainScreen) {
				((PBTMainScreen) activity).getAccountDetailCallErrorDidFinish();
			}
		} else if (apiIndex == API_GET_PASSES_FOR_ACCOUNT) {
			if (activity instanceof PBTParkingSessionScreen) {
				((PBTParkingSessionScreen) activity)
						.getPassesForAccountCallErrorDidFinish();
			}
		} else if (apiIndex == API_CREATE_ACCOUNT) {
			if (activity instanceof PBTRegisterScreen) {
				((PBTRegisterScreen) activity).createAccountCallErrorDidFinish();
			}
		} else if (apiIndex == API_CREATE_PASS_FOR_ACCOUNT) {
			if (activity instanceof PBTParkFinalScreen) {
				((PBTParkFinalScreen) activity)
						.createPassForAccountCallErrorDidFinish(responseContent);

			}
			if (activity instanceof PBTAppLog) {
				((PBTAppLog) activity)
						.createPassForAccountCallErrorDidFinish(responseContent);
			}
		} else if (apiIndex == API_GET_LOCATION) {

		} else if (apiIndex == API_GET_LOCATION_V1_3) {
			if (activity instanceof PBTSelectPeriodScreen) {
				((PBTSelectPeriodScreen) activity)
						.getLocationV1_3CallErrorDidFinish();
			}
		} else if (apiIndex == API_PROCESS_ACCOUNT_PAYMENT) {
			if (activity instanceof PBTTopUpScreen) {
				((PBTTopUpScreen) activity)
						.processAccountPaymentCallErrorDidFinish();
			}
		} else if (apiIndex == API_REGISTER_MOBILE) {

		} else if (apiIndex == API_UNREGISTER_MOBILE) {

		} else if (apiIndex == API_UPDATE_ACCOUNT) {
			if (activity instanceof PBTAccountSettingScreen) {
				((PBTAccountSettingScreen) activity)
						.updateAccountCallErrorDidFinish();
			}
		} else if (apiIndex == API_GET_LOCATION_LIST) {
			if (activity instanceof PBTMainScreen) {
				((PBTMainScreen) activity).getLocationListCallErrorDidFinish();
			}
		} else if (apiIndex == API_ACTIVATION) {
			if (activity instanceof PBTActivationScreen) {
				((PBTActivationScreen) activity).activationCallErrorDidFinish();
			}
		} else if (apiIndex == API_GET_API_LOG) {
			if (activity instanceof PBTAppLog) {
				((PBTAppLog) activity).getAPILogCallErrorDidFinish();
			}
		} else if (apiIndex == PBT_GET_VARIOFLEX_TICKET_DETAILS_AND_PRICE) {
			if (activity instanceof PBTTimeAndCost) {
				((PBTTimeAndCost) activity)
						.getAPIVarioflexTicketDetailsAndPriceCallErrorDidFinish();
			}
			// The ticket-details index serves two screens; the activity's type picks which one is
			// called.
			if (activity instanceof PBTTicketNubmerScreen) {
				((PBTTicketNubmerScreen) activity)
						.getAPIVarioflexTicketDetailsAndPriceCallErrorDidFinish();
			}
		} else if (apiIndex == PBT_PROCESS_VARIOFLEX_PAYMENT) {
			if (activity instanceof PBTVarioflexPayment) {
				((PBTVarioflexPayment) activity)
						.processVarioflexPaymentCallErrorDidFinish();
			}
		} else if (apiIndex == PBT_GET_DESIGNA_CARD_INFORMATION) {
			if (activity instanceof PBTDesignaCardNumberScreen) {
				((PBTDesignaCardNumberScreen) activity)
						.getDesignaCardInformationCallErrorDidFinish();
			}
		} else if (apiIndex == PBT_SET_DESIGNA_CARD_SETTLEMENT) {
			if (activity instanceof PBTDesignaPayment) {
				((PBTDesignaPayment) activity)
						.processDesignaPaymentCallErrorDidFinish();
			}
		} else if (apiIndex == PBT_GET_MINI_PARK_MOVEMENTS) {

			if (activity instanceof PBTMiniParkCarRegScreen) {
				((PBTMiniParkCarRegScreen) activity)
						.getMiniParkMovementsCallErrorDidFinish();
			}
		} else if (apiIndex == PBT_GET_MINI_PARK_SESSION_PRICE) {

			if (activity instanceof PBTMiniParkMovementsScreen) {
				((PBTMiniParkMovementsScreen) activity)
						.getMiniParkSessionPriceCallErrorDidFinish();
			}
		} else if (apiIndex == PBT_GET_MINI_PARK_SESSION_PRICE_PAYMENT) {

			if (activity instanceof PBTMiniParkPaymentScreen) {
				((PBTMiniParkPaymentScreen) activity)
						.getMiniParkSessionPriceCallErrorDidFinish();
			}
		} else if (apiIndex == PBT_PROCESS_MINI_PARK_PAYMENT) {

			if (activity instanceof PBTMiniParkConfirmPaymentScreen) {
				((PBTMiniParkConfirmPaymentScreen) activity)
						.processMiniParkSessionCallErrorDidFinish();
			}
		} else if (apiIndex == PBT_GET_MORE_MINI_PARK_MOVEMENTS) {

			if (activity instanceof PBTMiniParkMovementsScreen) {
				((PBTMiniParkMovementsScreen) activity)
						.getMoreMiniParkMovementsCallErrorDidFinish();
			}
		}

	}

	// Handle successful API calls
	public void handleCallBack(Activity activity) {
		// Success dispatch: each matched screen receives the raw body held in responseContent and
		// does its own parsing.
		if (apiIndex == API_GET_ACCOUNT_DETAILS) {
			if (activity instanceof PBTLoginScreen) {
				((PBTLoginScreen) activity).getAccountDetailCallDidFinish(responseContent);
			}
			if (activity instanceof PBTTopUpScreen) {
				((PBTTopUpScreen) activity).getAccountDetailCallDidFinish(responseContent);
			}
			if (activity instanceof PBTMainScreen) {
				((PBTMainScreen) activity).getAccountDetailCallDidFinish(responseContent);
			}
		} else if (apiIndex == API_GET_PASSES_FOR_ACCOUNT) {
			if (activity instanceof PBTParkingSessionScreen) {
				((PBTParkingSessionScreen) activity)
						.getPassesForAccountCallDidFinish(responseContent);
			}
		} else if (apiIndex == API_CREATE_ACCOUNT) {
			if (activity instanceof PBTRegisterScreen) {
				((PBTRegisterScreen) activity).createAccountCallDidFinish(responseContent);
			}
		} else if (apiIndex == API_CREATE_PASS_FOR_ACCOUNT) {
			if (activity instanceof PBTParkFinalScreen) {
				((PBTParkFinalScreen) activity)
						.createPassForAccountCallDidFinish(responseContent);
			}
			if (activity instanceof PBTAppLog) {
				((PBTAppLog) activity).createPassForAccountCallDidFinish(responseContent);
			}
		} else if (apiIndex == API_GET_LOCATION) {

		} else if (apiIndex == API_GET_LOCATION_V1_3) {
			if (activity instanceof PBTSelectPeriodScreen) {
				((PBTSelectPeriodScreen) activity)
						.getLocationV1_3CallDidFinish(responseContent);
			}
		} else if (apiIndex == API_PROCESS_ACCOUNT_PAYMENT) {
			if (activity instanceof PBTTopUpScreen) {
				((PBTTopUpScreen) activity)
						.processAccountPaymentCallDidFinish(responseContent);
			}
		} else if (apiIndex == API_REGISTER_MOBILE) {

		} else if (apiIndex == API_UNREGISTER_MOBILE) {

		} else if (apiIndex == API_UPDATE_ACCOUNT) {
			if (activity instanceof PBTAccountSettingScreen) {
				((PBTAccountSettingScreen) activity)
						.updateAccountCallDidFinish(responseContent);
			}
		} else if (apiIndex == API_GET_LOCATION_LIST) {
			if (activity instanceof PBTMainScreen) {
				((PBTMainScreen) activity).getLocationListCallDidFinish(responseContent);
			}
		} else if (apiIndex == API_ACTIVATION) {
			if (activity instanceof PBTActivationScreen) {
				((PBTActivationScreen) activity).activationCallDidFinish(responseContent);
			}
		} else if (apiIndex == API_GET_API_LOG) {
			if (activity instanceof PBTAppLog) {
				((PBTAppLog) activity).getAPILogCallDidFinish(responseContent);
			}
		} else if (apiIndex == PBT_GET_VARIOFLEX_TICKET_DETAILS_AND_PRICE) {
			if (activity instanceof PBTTimeAndCost) {
				((PBTTimeAndCost) activity)
						.getAPIVarioflexTicketDetailsAndPriceCallDidFinish(responseContent);
			}
			if (activity instanceof PBTTicketNubmerScreen) {
				((PBTTicketNubmerScreen) activity)
						.getAPIVarioflexTicketDetailsAndPriceCallDidFinish(responseContent);
			}
		} else if (apiIndex == PBT_PROCESS_VARIOFLEX_PAYMENT) {
			if (activity instanceof PBTVarioflexPayment) {
				((PBTVarioflexPayment) activity)
						.processVarioflexPaymentCallDidFinish(responseContent);
			}
		} else if (apiIndex == PBT_GET_DESIGNA_CARD_INFORMATION) {
			if (activity instanceof PBTDesignaCardNumberScreen) {
				((PBTDesignaCardNumberScreen) activity)
						.getDesignaCardInformationCallDidFinish(responseContent);
			}
		} else if (apiIndex == PBT_SET_DESIGNA_CARD_SETTLEMENT) {
			if (activity instanceof PBTDesignaPayment) {
				((PBTDesignaPayment) activity)
						.processDesignaPaymentCallDidFinish(responseContent);
			}
		} else if (apiIndex == PBT_GET_MINI_PARK_MOVEMENTS) {

			if (activity instanceof PBTMiniParkCarRegScreen) {
				((PBTMiniParkCarRegScreen) activity)
						.getMiniParkMovementsCallDidFinish(responseContent);
			}
		} else if (apiIndex == PBT_GET_MINI_PARK_SESSION_PRICE) {

			if (activity instanceof PBTMiniParkMovementsScreen) {
				((PBTMiniParkMovementsScreen) activity)
						.getMiniParkSessionPriceCallDidFinish(responseContent);
			}
		} else if (apiIndex == PBT_GET_MINI_PARK_SESSION_PRICE_PAYMENT) {

			if (activity instanceof PBTMiniParkPaymentScreen) {
				((PBTMiniParkPaymentScreen) activity)
						.getMiniParkSessionPriceCallDidFinish(responseContent);
			}
		} else if (apiIndex == PBT_PROCESS_MINI_PARK_PAYMENT) {

			if (activity instanceof PBTMiniParkConfirmPaymentScreen) {
				((PBTMiniParkConfirmPaymentScreen) activity)
						.processMiniParkSessionCallDidFinish(responseContent);
			}
		} else if (apiIndex == PBT_GET_MORE_MINI_PARK_MOVEMENTS) {

			// PBTMiniParkMovementsScreen serves two indices, so the instance's apiIndex, not the
			// screen, decides whether this callback or the session-price one runs.
			if (activity instanceof PBTMiniParkMovementsScreen) {
				((PBTMiniParkMovementsScreen) activity)
						.getMoreMiniParkMovementsCallDidFinish(responseContent);
			}
		}

	}

}
