package com.caldero;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/** The phone's contacts in a test: every query of the contacts provider answers the numbers and names given to install(). */
public class Contacts extends ContentProvider {
	private static String[] numbersAndNames = {};

	/** Puts the contacts in place: a number, then its name (null where the test needs none), for each contact. */
	public static void install(String... numberAndName) {
		numbersAndNames = numberAndName;
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
		for (int i = 0; i < numbersAndNames.length; i += 2) c.addRow(new Object[]{numbersAndNames[i], numbersAndNames[i + 1]});
		return c;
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
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
