/*
 * Keeps a sticky foreground service running to hold the push token client alive, and arranges for
 * itself to be brought back. Each start command may restart the token client on a worker thread,
 * and it always posts the ongoing service notification. When the service is destroyed or its task
 * is swiped away, an alarm fires ECTKReceiver about three seconds later.
 */
package com.caldero.push

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.caldero.R
import com.rentalor.opentalkon.OTOApp
import java.util.Calendar

class ECTKService : Service() {

    /**
     * Schedules the same three-second RTC_WAKEUP alarm as onTaskRemoved. Both methods build an
     * equal intent with request code 0, so a second scheduling replaces the pending alarm instead
     * of adding another.
     */
    override fun onDestroy() {
        super.onDestroy()
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        calendar.add(Calendar.SECOND, 3)
        val intent = Intent(this, ECTKReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0)
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The index-set syntax calls AlarmManager.set(type, time, operation), just like
        // onTaskRemoved.
        alarmManager[AlarmManager.RTC_WAKEUP, calendar.timeInMillis] = pendingIntent
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        calendar.add(Calendar.SECOND, 3)
        val intent = Intent(this, ECTKReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0)
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
    }

    /**
     * Keeps the restart off the main thread; nothing happens if the app has no push client.
     */
    private fun startTokenClient() {
        val tokenClientThread = Thread {
            val pushClient = OTOApp.instance.getPushClient
            pushClient?.restartTokenClient()
        }
        tokenClientThread.name = "restartTokenClientThread"
        tokenClientThread.start()
    }

    /**
     * The client restarts only when a token is already stored. START_STICKY asks the system to
     * recreate the service after it is killed, possibly with a null intent, which this method
     * ignores.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if(OTOApp.instance.getToken.isNotEmpty()) {
            startTokenClient()
        }
        initializeNotification()
        return START_STICKY
    }

    /**
     * Binding is not supported; the service is driven only by start commands.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Tapping the notification broadcasts to ECTKNotiReceiver. The builder comes from
     * NotificationUtils.showNotiService, and startForeground runs on every start command.
     */
    private fun initializeNotification() {
        val serviceIntent = PendingIntent.getBroadcast(this, NotificationUtils.NOTIFICATION_SERVICE_ID,
            Intent(this, ECTKNotiReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
        val mBuilder = NotificationUtils.showNotiService(this, R.mipmap.app_icon_white, getString(R.string.service_style_big_text),
            getString(R.string.service_style_summary_text), serviceIntent)
        startForeground(NotificationUtils.NOTIFICATION_SERVICE_ID, mBuilder.build())
    }

}
