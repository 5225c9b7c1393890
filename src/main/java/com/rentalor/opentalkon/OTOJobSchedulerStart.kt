/*
 * Schedules and cancels a recurring background job that runs OTPushJobService through Firebase
 * JobDispatcher with the Google Play driver. start and stop use the same tag, so stop cancels what
 * start scheduled. Because replaceCurrent is set, calling start again replaces the existing job
 * rather than adding another.
 */
package com.rentalor.opentalkon

import android.content.Context
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.Job
import com.firebase.jobdispatcher.Lifetime
import com.firebase.jobdispatcher.RetryStrategy
import com.firebase.jobdispatcher.Trigger

class OTOJobSchedulerStart {
    companion object {
        private const val TAG = "OTPushJobService"

        fun start(context: Context) {
            var dispatcher = FirebaseJobDispatcher(GooglePlayDriver(context))

            // The job recurs forever and survives reboots. Failed runs retry with exponential
            // backoff.
            val task: Job = dispatcher.newJobBuilder()
                                    .setService(OTPushJobService::class.java)
                                    .setTag(TAG)
                                    .setRecurring(true)
                                    .setLifetime(Lifetime.FOREVER)
                                    .setTrigger(Trigger.executionWindow(0, 60))
                                    .setReplaceCurrent(true)
                                    .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                                    .build()

            // mustSchedule throws instead of returning a result code when the job cannot be
            // scheduled.
            dispatcher.mustSchedule(task)
        }

        fun stop(context: Context) {
            FirebaseJobDispatcher(GooglePlayDriver(context)).cancel(TAG)
        }
    }
}
