// Stand-in for the Firebase JobDispatcher library (com.firebase:firebase-jobdispatcher), which is not published here:
// only the members the app calls, handed on to Android's JobScheduler.
package com.firebase.jobdispatcher;

/** Run by JobScheduler (declare the subclass with android.permission.BIND_JOB_SERVICE). */
public abstract class JobService extends android.app.job.JobService {
	public abstract boolean onStartJob(JobParameters job);

	public abstract boolean onStopJob(JobParameters job);

	@Override
	public final boolean onStartJob(android.app.job.JobParameters params) {
		return onStartJob(new JobParameters(params));
	}

	@Override
	public final boolean onStopJob(android.app.job.JobParameters params) {
		return onStopJob(new JobParameters(params));
	}
}
