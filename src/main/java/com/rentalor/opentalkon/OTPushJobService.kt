/*
 * Job body run by the dispatcher. When a token is stored, it restarts the push client on its own
 * thread and creates the notification channel. onStartJob returns false, telling the dispatcher no
 * work remains, so the job counts as finished while the thread keeps running.
 */
package com.rentalor.opentalkon

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.rentalor.R

/**
 * JobDispatcher
 */

class OTPushJobService : JobService() {
    
    override fun onStartJob(job: JobParameters): Boolean {
        // An empty token skips the restart. getToken throws if OTOApp was never initialized in
        // this process.
        if (OTOApp.instance.getToken.length > 0) {
            startTokenClient()
        }
        return false
    }

    override fun onStopJob(job: JobParameters): Boolean {
        return false
    }

    private fun startTokenClient() {
        val thread = Thread(Runnable {
            OTOApp.instance.getPushClient?.restartTokenClient()
        }, "restartTokenClientThread")
        thread.start()
        onCreateChannel()
    }

    private fun onCreateChannel() {
        // Notification channels exist only from API 26 (Oreo) on, so older versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = getString(R.string.oto_channel_id)
            val channelName = getString(R.string.oto_channel_name)
            val notificationChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
            var notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

}
