// Stand-in for the Firebase JobDispatcher library (com.firebase:firebase-jobdispatcher), which is not published here:
// only the members the app calls, handed on to Android's JobScheduler.
package com.firebase.jobdispatcher;

public final class Lifetime {
	public static final int FOREVER = 2;

	private Lifetime() {
	}
}
