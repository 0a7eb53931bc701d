/*
 * STAND-IN for the phone's SMS inbox (content://sms/inbox), which Robolectric lacks. The start
 * and the tests register it with Robolectric.setupContentProvider(SmsInbox.class, "sms"); the
 * stand-in server delivers the activation SMS to it with deliver(). Its rows have the columns of
 * the platform's inbox that PBTActivationScreen reads, the sender ("address") before "body".
 */
package com.evvanex.stubs.sms;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class SmsInbox extends ContentProvider {

	private static final String[] COLUMNS = {"_id", "address", "date", "body"};
	private static final List<Object[]> MESSAGES = new ArrayList<>();

	/** An SMS arrives on the phone; it is also printed. */
	public static synchronized void deliver(String address, String body) {
		MESSAGES.add(new Object[] {(long) MESSAGES.size() + 1, address, System.currentTimeMillis(), body});
		System.out.println("SMS from " + address + ": " + body);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/** content://sms and content://sms/inbox: every message, newest first. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		if (uri.getPathSegments().isEmpty() || "inbox".equals(uri.getLastPathSegment())) {
			synchronized (SmsInbox.class) {
				for (int i = MESSAGES.size() - 1; i >= 0; i--) {
					cursor.addRow(MESSAGES.get(i));
				}
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
