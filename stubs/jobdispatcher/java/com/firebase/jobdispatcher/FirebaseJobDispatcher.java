// Stand-in for the Firebase JobDispatcher library (com.firebase:firebase-jobdispatcher), which is not published here:
// only the members the app calls, handed on to Android's JobScheduler.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

public class FirebaseJobDispatcher {
	private final Context context;
	private final JobScheduler scheduler;

	public FirebaseJobDispatcher(GooglePlayDriver driver) {
		context = driver.context;
		scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
	}

	public Job.Builder newJobBuilder() {
		return new Job.Builder();
	}

	/** The JobScheduler job id of a tag. */
	static int jobId(String tag) {
		return tag.hashCode();
	}

	/** Schedules the job; throws if JobScheduler refuses it. */
	public void mustSchedule(Job job) {
		int id = jobId(job.tag);
		if (!job.replaceCurrent && scheduler.getPendingJob(id) != null) {
			return;
		}
		JobInfo.Builder b = new JobInfo.Builder(id, new ComponentName(context, job.service))
				.setPersisted(job.lifetime == Lifetime.FOREVER)
				.setBackoffCriteria(job.retryStrategy.initialBackoffSeconds * 1000L, job.retryStrategy.policy);
		if (job.recurring) {
			b.setPeriodic(job.trigger.windowEnd * 1000L);
		} else {
			b.setMinimumLatency(job.trigger.windowStart * 1000L).setOverrideDeadline(job.trigger.windowEnd * 1000L);
		}
		if (scheduler.schedule(b.build()) != JobScheduler.RESULT_SUCCESS) {
			throw new IllegalStateException("Job not scheduled: " + job.tag);
		}
	}

	public void cancel(String tag) {
		scheduler.cancel(jobId(tag));
	}
}
