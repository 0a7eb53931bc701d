/*
 * Posts a voucher form to a server on a background thread and hands the parsed JSON reply to a
 * listener on the UI thread. The constructor stores the URL, form pairs and listener and builds a
 * progress dialog. onPreExecute shows the dialog, doInBackground sends the URL-encoded pairs and
 * parses the body with Gson, and onPostExecute dismisses the dialog before calling the listener.
 * When encoding, sending or parsing throws, the exception is caught and turned into a failure
 * response whose index records the failing step.
 */
package com.evvanex.api.voucher;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvanex.common.Constants;
import com.evvanex.model.VoucherApiResponse;
import com.evvanex.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class ProcessVoucherCodeTask extends AsyncTask<String, Void, VoucherApiResponse> implements Constants {

	VoucherApiResponse apiResponse;
	InputStream is = null;
	String url;
	ArrayList<NameValuePair> nameValuePairs;
	public ProcessVoucherCodeTaskComplete listener;
	private ProgressDialog dialog;

	public ProcessVoucherCodeTask(Context context, String url, ArrayList<NameValuePair> nameValuePair,
			ProcessVoucherCodeTaskComplete listener) {

		this.url = url;
		this.nameValuePairs = nameValuePair;
		this.listener = listener;
		this.apiResponse = new VoucherApiResponse();
		// The dialog is built from the caller's context here, shown in onPreExecute and dismissed
		// in onPostExecute.
		dialog = new ProgressDialog(context);

	}

	@Override
	protected void onPreExecute() {
		dialog.setMessage(PROCESSING_VOUCHER_CODE);
		dialog.show();
	}

	@Override
	protected VoucherApiResponse doInBackground(String... params) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		HttpResponse response = null;
		// The body is parsed as JSON below, so the request asks for a JSON reply.
		httpPost.setHeader("Accept", "application/json");

		try {
			// Encodes the pairs as a form body; an encoding failure returns index 1.
			httpPost.setEntity(new UrlEncodedFormEntity(this.nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			return failedResponse(1);
		}

		try {
			response = httpclient.execute(httpPost);
		} catch (ClientProtocolException e) {
			return failedResponse(2);
		} catch (IOException e) {
			return failedResponse(3);
		}

		// A failure while reading or parsing the body is logged and returns index 4.
		try {
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			String responseString = Utils.convertStreamToString(is);
			GsonBuilder gsonBuilder = new GsonBuilder();
			Gson gson = gsonBuilder.create();
			// On success the parsed object replaces the empty one made in the constructor.
			apiResponse = gson.fromJson(responseString, VoucherApiResponse.class);
			is.close();
		} catch (Exception e) {
			Utils.log(e.toString());
			return failedResponse(4);
		}
		return apiResponse;
	}

	/**
	 * Builds the default failure response.
	 * 
	 * @param index the step that failed
	 * @return VoucherApiResponse
	 */
	private VoucherApiResponse failedResponse(int index) {
		// A new object on each call, so a failure result shares nothing with apiResponse.
		VoucherApiResponse voucherApiResponse = new VoucherApiResponse();
		voucherApiResponse.setResponseCode(FAILED_PROCESS_VOUCHER_CODE);
		voucherApiResponse.setResponseText(FAILED_PROCESS_VOUCHER_TEXT);
		voucherApiResponse.setIndex(index);
		return voucherApiResponse;
	}

	@Override
	protected void onPostExecute(VoucherApiResponse apiResponse) {
		Log.i("onPostExecute", "inside");
		// The check skips dismissing a dialog that is not on screen.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		listener.processVoucherCodeTaskComplete(apiResponse);
	}
}
