/*
 * Registers the app's notification channels and posts, sounds and cancels its notifications.
 * createChannel must run before anything is posted, because the builders here refer to the
 * MESSAGE, NOTMESSAGE and SERVICE channels by key. Those channels are silent and do not vibrate,
 * so chatMessage produces sound and vibration itself through setNotiSoundVibrator, based on app
 * preferences and the ringer mode. Chat notifications and other notifications each use one fixed
 * id, so a new one replaces the previous one of its kind instead of stacking.
 */
package com.caldero.push

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.caldero.R
import com.caldero.comm.util.Preferences
import me.leolin.shortcutbadger.ShortcutBadger

object NotificationUtils {

    /**
     * KEY is the channel id registered with the system and passed to each builder.
     */
    enum class Channel(val KEY: String) {
        MESSAGE("message"),
        AUDIO("audio"),
        SERVICE("service"),
        NOTMESSAGE("notmessage");
    }

    /**
     * The same constant serves as both the notify id and the PendingIntent request code for its
     * kind of notification.
     */
    private const val GROUP_ECTKTALK = "ECTK_NOTIFY_GROUP"
    private const val NOTIFICATION_MSG_ID = 14051501
    private const val NOTIFICATION_AUDIO_ID = 14051502
    private const val NOTIFICATION_LOGIN_ID = 14051503
    const val NOTIFICATION_SERVICE_ID = 14051502

    /**
     * Deletes a fixed list of channel ids that createChannel does not recreate, so they do not
     * stay listed beside the channels it defines.
     */
    fun removeOldChannel(context:Context) {
        deleteChannel(context, "Ectk_Channel_ID")
        deleteChannel(context, "Ectk_Channel_ID2")
        deleteChannel(context, "Service_Channel_ID1")
        deleteChannel(context, "ectkAppNotifiChannel3")
        deleteChannel(context, "OpenTalkOn Channel ID")
    }

    /**
     * Calling this again on existing channels mostly updates only their visible name and
     * description. The behaviour settings below therefore take effect when a channel is first
     * created.
     */
    fun createChannel(context: Context) {
        removeOldChannel(context)

        var channelName: String
        var description: String
        var importance = NotificationManager.IMPORTANCE_DEFAULT

        // The group is created first so each channel can be assigned to it.
        val groupChannel = NotificationChannelGroup(GROUP_ECTKTALK, GROUP_ECTKTALK)
        getManager(context).createNotificationChannelGroup(groupChannel)

        // These strings are the user-visible channel name and description shown in the system
        // settings.
        channelName = "메시지"
        description = "알림 및 공지, 채팅방 등 메시지에 대한 알림을 받습니다. 중요도를 변경할 경우 알림을 정상적으로 받아보지 못할 수 있습니다."
        var mChannel = NotificationChannel(Channel.MESSAGE.KEY, channelName, importance).apply {
            setDescription(description)
            group = GROUP_ECTKTALK
            enableLights(true)
            setLightColor(Color.RED)
            setShowBadge(true)
            // Sound and vibration are disabled on the channel itself; setNotiSoundVibrator
            // supplies them when a chat message asks for an alert.
            enableVibration(false)
            setSound(null, null)
            lockscreenVisibility = NotificationCompat.VISIBILITY_PRIVATE
        }
        getManager(context).createNotificationChannel(mChannel)

        // Unlike MESSAGE, this channel shows no badge and no light. It carries the notifications
        // posted by etcMessage.
        channelName = "알림 받지 않는 메시지"
        description = "배지 카운트가 적용되지 않는 메시지 알림을 설정합니다."
        importance = NotificationManager.IMPORTANCE_DEFAULT
        mChannel = NotificationChannel(Channel.NOTMESSAGE.KEY, channelName, importance).apply {
            setDescription(description)
            group = GROUP_ECTKTALK
            enableLights(false)
            setShowBadge(false)
            enableVibration(false)
            setSound(null, null)
            lockscreenVisibility = -1
        }
        getManager(context).createNotificationChannel(mChannel)

        channelName = "서비스"
        description = "메시지를 수신을 위한 서비스 동작이 표시됩니다."
        importance = NotificationManager.IMPORTANCE_DEFAULT
        // Holds the ongoing notification built by showNotiService; public visibility lets its
        // content show on the lock screen.
        mChannel = NotificationChannel(Channel.SERVICE.KEY, channelName, importance).apply {
            setDescription(description)
            group = GROUP_ECTKTALK
            enableLights(false)
            setShowBadge(false)
            enableVibration(false)
            setSound(null, null)
            lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
        }
        getManager(context).createNotificationChannel(mChannel)
    }

    private fun getManager(context: Context): NotificationManager {
        return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    fun deleteChannel(context:Context, channelNm:String) {
        getManager(context).deleteNotificationChannel(channelNm)
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing instance of the target activity forward instead
     * of stacking a new one. FLAG_CANCEL_CURRENT discards any earlier pending intent with this
     * request code, so a tap delivers this intent's extras. isAlert only controls the manual sound
     * and vibration; the notification is posted either way.
     */
    fun chatMessage(context:Context, smallId:Int, largeBm:Bitmap?, title:String, message:String, intent:Intent, isAlert:Boolean, unreadCnt:Int) {
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        val pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_MSG_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT)

        if (isAlert) {
            setNotiSoundVibrator(context)
        }
        showMessage(context, smallId, largeBm, title, message, pendingIntent, unreadCnt)
    }

    /**
     * Handles the intent the same way as chatMessage, but with no sound or vibration. It uses its
     * own id, so it neither replaces a chat notification nor is replaced by one.
     */
    fun etcMessage(context: Context, smallId:Int, title:String, message:String,intent:Intent) {
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        val pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_LOGIN_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        showEtcMessage(context, smallId, title, message, pendingIntent)
    }

    /**
     * Returns the builder unbuilt so the caller can build it for startForeground. Title and text
     * are null, so the content comes only from the big-text style, and setOngoing stops the user
     * from swiping it away.
     */
    fun showNotiService(mContext: Context, smallId: Int, bigTxtStr: String, summaryStr: String, pendingIntent: PendingIntent) : NotificationCompat.Builder {
        val bigTxt = NotificationCompat.BigTextStyle().bigText(bigTxtStr).setSummaryText(summaryStr).setBigContentTitle(null)
        val mBuilder = NotificationCompat.Builder(mContext, Channel.SERVICE.KEY)
            .setSmallIcon(smallId)
            .setContentTitle(null)
            .setContentText(null)
            .setOngoing(true)
            .setStyle(bigTxt)
            .setShowWhen(false)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setVibrate(null)
            .setSound(null)

        return mBuilder
    }

    /**
     * A silent ringer mode plays nothing. In vibrate mode only the vibration preference applies.
     * In normal mode the sound preference plays the default notification tone, and the vibration
     * preference applies as well.
     */
    private fun setNotiSoundVibrator(mContext: Context) {
        val mAudioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val soundCheck = Preferences.getAppPreferencesBoolean("notifySound")
        val vibeCheck = Preferences.getAppPreferencesBoolean("notifyVibration")
        if(mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE || mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            if(soundCheck && mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                val notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                val r: Ringtone? = RingtoneManager.getRingtone(mContext, notificationUri)
                r?.play()
            }
            if(vibeCheck) {
                val vibrator = mContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                // API 26 and above use VibrationEffect for a 400 ms pulse at amplitude 100 out of
                // 255. Older releases get a plain 400 ms vibration.
                if (Build.VERSION.SDK_INT > 25) {
                    vibrator.vibrate(VibrationEffect.createOneShot(400, 100))
                } else {
                    vibrator.vibrate(400)
                }
            }
        }
    }

    /**
     * Posting under the fixed NOTIFICATION_MSG_ID replaces any earlier chat notification.
     * unreadCnt sets both the notification number and, through ShortcutBadger, the badge count on
     * the launcher icon.
     */
    private fun showMessage(mContext: Context, smallId: Int, largeBm: Bitmap?, title: String, message: String, pendingIntent: PendingIntent, unreadCnt:Int) {
        val mBuilder = NotificationCompat.Builder(mContext, Channel.MESSAGE.KEY)
            .setSmallIcon(smallId)
            .setColor(ContextCompat.getColor(mContext, R.color.blue2))
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setLargeIcon(largeBm)
            .setChannelId(Channel.MESSAGE.KEY)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVibrate(null)
            .setSound(null)
            .setNumber(unreadCnt)
            .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
        getManager(mContext).notify(NOTIFICATION_MSG_ID, mBuilder.build())
        ShortcutBadger.applyCount(mContext, unreadCnt);
    }

    /**
     * This uses the NOTMESSAGE channel and sets no number, so it leaves the badge count unchanged.
     */
    private fun showEtcMessage(mContext: Context, smallId: Int, title: String, message: String, pendingIntent: PendingIntent) {
        val mBuilder = NotificationCompat.Builder(mContext, Channel.NOTMESSAGE.KEY)
            .setSmallIcon(smallId)
            .setColor(ContextCompat.getColor(mContext, R.color.blue2))
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setLargeIcon(null)
            .setChannelId(Channel.NOTMESSAGE.KEY)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setVibrate(null)
            .setSound(null)
        getManager(mContext).notify(NOTIFICATION_LOGIN_ID, mBuilder.build())
    }

    /**
     * Each cancel removes whatever is showing under its fixed id; if nothing is shown there, the
     * call changes nothing.
     */
    fun cancelChatingMessage(context: Context) {
        getManager(context).cancel(NOTIFICATION_MSG_ID)
    }

    fun cancelNotifiMessage(context:Context) {
        getManager(context).cancel(NOTIFICATION_LOGIN_ID)
    }

    fun cancelNotiAudio(context: Context) {
        getManager(context).cancel(NOTIFICATION_AUDIO_ID)
    }

}
