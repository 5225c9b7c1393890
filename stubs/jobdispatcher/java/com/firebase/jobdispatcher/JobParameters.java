// Stand-in for the Firebase JobDispatcher library (com.firebase:firebase-jobdispatcher), which is not published here:
// only the members the app calls, handed on to Android's JobScheduler.
package com.firebase.jobdispatcher;

public class JobParameters {
	final android.app.job.JobParameters params;

	JobParameters(android.app.job.JobParameters params) {
		this.params = params;
	}
}
