/*
 * Builds the media-style playback notification shown by MusicService. The constructor creates
 * previous, play, pause and next actions that send media-button intents back to the service, and
 * cancels any notification already shown under the same id. Each getNotification call reads the
 * session metadata and playback state. It creates the channel on Android 8.0 and later if it does
 * not exist yet, picks pause or play from AudioJavaControl.mediaProcess, and adds previous and
 * next only when the state's action bitmask allows them. The compact-view indices are computed
 * from the same bitmask, so they always point at actions that were added.
 */
package com.caldero.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.session.MediaButtonReceiver;

import com.caldero.R;
import com.caldero.library.AudioJavaControl;

/**
 * Builds the playback notification for the music service.
 */
public class MediaNotificationManager {
    /**
     * Notification id for playback. init cancels any notification posted with this id.
     */
    public static int NOTIFICATION_ID = 0x114;

    static String AUDIO_CHANNEL_ID = "Audio_Channel_ID";
    static int REQUEST_CODE = 501;

    private MusicService mService;
    /**
     * Built once in init and reused in every notification, so each build does not create new
     * pending intents.
     */
    NotificationCompat.Action mPlayAction;
    NotificationCompat.Action mPauseAction;
    NotificationCompat.Action mPrevAction;
    NotificationCompat.Action mNextAction;

    NotificationManager notificationManager;

    public MediaNotificationManager(MusicService service) {
        mService = service;

        init();
    }

    private Boolean isAndroidOOrHigher(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    private void init(){
        // The system NotificationManager is fetched before the actions are built. It is kept for
        // cancelling, channel lookup and getNotificationManager.
        notificationManager = (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);

        mPlayAction = new NotificationCompat.Action(R.drawable.ic_music_q,
            mService.getString(R.string.play),
            MediaButtonReceiver.buildMediaButtonPendingIntent(mService, PlaybackStateCompat.ACTION_PLAY));

        mPauseAction = new NotificationCompat.Action(R.drawable.ic_music_stop,
            mService.getString(R.string.pause),
            MediaButtonReceiver.buildMediaButtonPendingIntent(mService, PlaybackStateCompat.ACTION_PAUSE));

        mNextAction = new NotificationCompat.Action(R.drawable.mbtn_next_on,
            mService.getString(R.string.next),
            MediaButtonReceiver.buildMediaButtonPendingIntent(mService, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));

        mPrevAction = new NotificationCompat.Action(R.drawable.mbtn_pre_on,
            mService.getString(R.string.previous),
            MediaButtonReceiver.buildMediaButtonPendingIntent(mService, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));

        // Removes a playback notification that may still be shown under this id.
        notificationManager.cancel(NOTIFICATION_ID);
    }

    public NotificationManager getNotificationManager(){
        return notificationManager;
    }

    public Notification getNotification(MediaMetadataCompat metadata, PlaybackStateCompat state, MediaSessionCompat.Token token) {
        // Play or pause is chosen from the shared AudioJavaControl state, not from the state
        // argument.
        Boolean isPlaying = AudioJavaControl.mediaProcess == AudioJavaControl.PLAY_TYPE.PLAY;

        MediaDescriptionCompat description = metadata.getDescription();
        NotificationCompat.Builder notificationBuilder = buildNotification(state, token, isPlaying, description);
        return notificationBuilder.build();
    }

    private NotificationCompat.Builder buildNotification(PlaybackStateCompat state, MediaSessionCompat.Token token, Boolean isPlaying, MediaDescriptionCompat description){
        // Notification channels exist only from Android 8.0 onward, so older versions skip channel
        // creation.
        if (isAndroidOOrHigher()){ // 8.0 later
           createChannel();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mService, AUDIO_CHANNEL_ID);
        builder
            .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(token)
                .setShowActionsInCompactView(compactViewIndices(state))
                .setShowCancelButton(true)
                .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(mService, PlaybackStateCompat.ACTION_STOP))
            )
            .setColor(ContextCompat.getColor(mService, R.color.black))
            .setSmallIcon(R.drawable.icon_gtalkaudio)
            .setContentIntent(createContentIntent())
            .setContentTitle(description.getTitle())
            .setContentText(description.getSubtitle())
            .setLargeIcon(description.getIconBitmap())
            .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(mService, PlaybackStateCompat.ACTION_STOP))
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // Previous goes first when the state allows it, so play or pause is at index 0 or 1.
        if ((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            builder.addAction(mPrevAction);
        }

        // Exactly one of play or pause is always added, whichever matches the current state.
        builder.addAction(isPlaying ? mPauseAction : mPlayAction);

        if ((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            builder.addAction(mNextAction);
        }

        return builder;
    }

    /**
     * Returns 0..count-1, where count is 1 for play or pause plus one each for allowed previous
     * and next. Example: previous and next both allowed give [0,1,2], and only next gives [0,1].
     * This matches the actions added in buildNotification.
     */
    private int[] compactViewIndices(PlaybackStateCompat state) {
        int count = 1;
        if ((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) count++;
        if ((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) count++;
        int[] indices = new int[count];
        for (int i = 0; i < count; i++) indices[i] = i;
        return indices;
    }

    private PendingIntent createContentIntent() {
        Intent openUI = new Intent(mService, AudioPlay.class);
        // With SINGLE_TOP, tapping the notification reuses an AudioPlay that is already on top
        // instead of stacking another one.
        openUI.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code.
        return PendingIntent.getActivity(
            mService, REQUEST_CODE, openUI, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private void createChannel() {
        long[] mVibratePattern = { 100, 200, 300, 400, 500, 400, 300, 200, 400 };

        // The channel is created only when none exists with this id, so later calls reuse the
        // existing channel.
        if(notificationManager.getNotificationChannel(AUDIO_CHANNEL_ID) == null){
            NotificationChannel notificationChannel = new NotificationChannel(AUDIO_CHANNEL_ID, "지톡 오디오", NotificationManager.IMPORTANCE_LOW);
            // Configure the notification channel.
            notificationChannel.setDescription("지구시민톡 사용자의 오디오 서비스 입니다.");

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);

            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(mVibratePattern);

            notificationManager.createNotificationChannel(notificationChannel);

        }
    }

    public void onDestroy() {}
}
