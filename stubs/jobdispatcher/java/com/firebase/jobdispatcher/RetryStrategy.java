// Stand-in for the Firebase JobDispatcher library (com.firebase:firebase-jobdispatcher), which is not published here:
// only the members the app calls, handed on to Android's JobScheduler.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;

public final class RetryStrategy {
	public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(JobInfo.BACKOFF_POLICY_EXPONENTIAL, 30);

	final int policy;
	final int initialBackoffSeconds;

	private RetryStrategy(int policy, int initialBackoffSeconds) {
		this.policy = policy;
		this.initialBackoffSeconds = initialBackoffSeconds;
	}
}
