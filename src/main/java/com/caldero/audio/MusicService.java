/*
 * Runs a media browser service that plays the queue shared through AudioJavaControl's static
 * fields, chiefly mQueueIndex, mediaJtaIdx and mediaProcess. MediaSessionCallback turns session
 * commands into queue-index changes and calls on mPlayback. mPlayback reports each state change to
 * MediaPlayerListener, which publishes the state to the session and decides what happens when a
 * track ends. Its ServiceManager then moves the service into or out of the foreground with a media
 * notification. onCreate must build the session and callback before the player exists, because the
 * listener reads mCallback.mPreparedMedia and the session token.
 */
package com.caldero.audio;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.caldero.library.AudioJavaControl;

import java.util.List;

/**
 * Media browser service that plays the queue held by {@link AudioJavaControl} through a
 * {@link MediaSessionCompat} and keeps a media-style notification in sync with the playback state.
 */

public class MusicService extends MediaBrowserServiceCompat {
    /**
     * Created in onCreate as a MediaPlayerAdapter wired to MediaPlayerListener; every play, pause,
     * seek and stop goes through it.
     */
    private MediaPlayer mPlayback;
    private MediaSessionCallback mCallback;
    private MediaNotificationManager mMediaNotificationManager;
    /**
     * Set when startForegroundService has been issued and cleared in moveServiceOutOfStartedState,
     * so that call is made once per playing period.
     */
    private boolean mServiceInStartedState;
    private MediaSessionCompat mSession;
    private MediaSessionCompat.Token sessionToken;

    public MusicService() {
        super();
        mServiceInStartedState = false;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    public void onCreate() {
        super.onCreate();
// Create a new MediaSession.
        mSession = new MediaSessionCompat(this, "MusicService");
        // The callback is kept in a field as well, because MediaPlayerListener calls its methods
        // directly to auto-advance at the end of a track.
        mCallback = new MediaSessionCallback();
        mSession.setCallback(mCallback);
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
                | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
        // Publishes the session token to the browser service so connecting clients can control
        // this session; ServiceManager reads it back through getSessionToken for the notification.
        setSessionToken(mSession.getSessionToken());

        mMediaNotificationManager = new MediaNotificationManager(this);
        // The listener goes into the adapter, so player state changes flow back into
        // MediaPlayerListener.onPlaybackStateChange.
        mPlayback = new MediaPlayerAdapter(this, new MediaPlayerListener());
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        // Stop the service when the task is removed
        stopSelf();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    public void onDestroy() {
        // Service is being killed, so make sure we release our resources
        mMediaNotificationManager.onDestroy();
        // Playback is stopped before the session is released.
        mPlayback.stop();
        mSession.release();
        // "-1" is the same value deleteAudio writes, marking that no media is current.
        AudioJavaControl.mediaJtaIdx="-1";

    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // parentId is not consulted, so every parent id gets the same item list.
        List<MediaBrowserCompat.MediaItem> mediaItems =AudioJavaControl.getMediaItems();
        result.sendResult(mediaItems);

    }

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Any client package and uid gets the same root, with no extras.
        return new BrowserRoot(AudioJavaControl.getRoot(), null);
    }

    class MediaSessionCallback extends MediaSessionCompat.Callback {

        /**
         * Metadata of the item onPrepare loaded; skip and play-from-id calls set it to null so
         * onPlay prepares again, and the listener reads its duration to detect the end of a track.
         */
        MediaMetadataCompat mPreparedMedia = null;
        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            // The queue itself lives in AudioJavaControl; when the index is -1 (nothing current),
            // the first added item becomes current at index 0, and the list is then republished to
            // the session.
            if (AudioJavaControl.mQueueIndex == -1) {

                AudioJavaControl.mQueueIndex = 0;
            }
            MusicService.this.mSession.setQueue(AudioJavaControl.getSongList());
        }

        @Override
        public void onRemoveQueueItem(MediaDescriptionCompat description) {
            // Once the list is empty the index returns to -1, which makes onPrepare refuse to load
            // anything.
            if (AudioJavaControl.getSongList().isEmpty()){
                AudioJavaControl.mQueueIndex=-1;
            }
            MusicService.this.mSession.setQueue(AudioJavaControl.getSongList());
        }

        @Override
        public void onSetRepeatMode(int repeatMode) {
            // Only the session shows this mode; the end-of-track logic reads
            // AudioJavaControl.getJTARepeatMode instead.
            MusicService.this.mSession.setRepeatMode(repeatMode);
        }

        @Override
        public void onPrepare() {
            if (AudioJavaControl.mQueueIndex < 0 || AudioJavaControl.getSongList().isEmpty()) {
                // Nothing to play.
                return;
            }

            // Resolves the current queue entry's media id to its full metadata, which is both
            // shown on the session and handed to the player.
            String mediaId = AudioJavaControl.getSongList().get(AudioJavaControl.mQueueIndex).getDescription().getMediaId();
            mPreparedMedia = AudioJavaControl.getMediaMetadataCompat(mediaId);
            MusicService.this.mSession.setMetadata(mPreparedMedia);

            // The session is activated the first time something is prepared.
            if (!MusicService.this.mSession.isActive()) {
                MusicService.this.mSession.setActive(true);
            }
        }
        public void getPlayList() {
            AudioJavaControl.getSongList();
        }
        @Override
        public void onPlay() {
            if (!isReadyToPlay()) {
                // Nothing to play.
                return;
            }
            // Preparation is lazy: it runs only when the metadata has been cleared or was never
            // loaded.
            if (mPreparedMedia==null){

                onPrepare();
            }
            // Checked again because onPrepare can return early and leave the field null.
            if (mPreparedMedia!=null){
                MusicService.this.mPlayback.playFromMedia(mPreparedMedia);
            }

        }

        @Override
        public void onPause() {

            MusicService.this.mPlayback.pause();
        }

        @Override
        public void onStop() {
            // Stop uses the same pause call as onPause, so the player is kept rather than stopped
            // here.
            MusicService.this.mPlayback.pause();
        }

        @Override
        public void onSkipToNext() {
            if (!isReadyToPlay()) {
                // Nothing to play.
                return;
            }
            // Pre-increment then modulo wraps past the end: with 3 songs and index 2, 3 % 3 gives
            // 0.
            AudioJavaControl.mQueueIndex=(++AudioJavaControl.mQueueIndex % AudioJavaControl.getSongList().size());
            // Records the new item's media id, which onRewind uses to restart the current track.
            AudioJavaControl.mediaJtaIdx=AudioJavaControl.getSongList().get(AudioJavaControl.mQueueIndex).getDescription().getMediaId();
            // Clearing the prepared metadata makes the onPlay below call onPrepare for the new
            // index.
            mPreparedMedia = null;
            onPlay();
        }

        @Override
        public void onRewind() {

            // Rewind restarts the current track by replaying it from its media id instead of
            // seeking; the repeat-one branch of the listener relies on this.
            onPlayFromMediaId(AudioJavaControl.mediaJtaIdx,null);
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            // Only "deleteAudio" is handled; it stops the player and clears the current media id,
            // and any other action is ignored.
            switch (action){
                case "deleteAudio":
                    MusicService.this.mPlayback.stop();
                    AudioJavaControl.mediaJtaIdx="-1";
                    break;

            }
        }

        @Override
        public void onSkipToPrevious() {
            if (!isReadyToPlay()) {
                // Nothing to play.
                return;
            }
            // Wraps backwards: with 3 songs and index 0 the index becomes 2.
            if (AudioJavaControl.mQueueIndex > 0) {
                AudioJavaControl.mQueueIndex--;

            } else {

                AudioJavaControl.mQueueIndex = AudioJavaControl.getSongList().size() - 1;

            }
            AudioJavaControl.mediaJtaIdx=AudioJavaControl.getSongList().get(AudioJavaControl.mQueueIndex).getDescription().getMediaId();
            mPreparedMedia = null;
            onPlay();
        }
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // The queue position follows the requested media id, so later next and previous steps
            // continue from that track.
            AudioJavaControl.mQueueIndex=AudioJavaControl.getMusicIndexOnQueue(AudioJavaControl.getSongList(),mediaId);
            AudioJavaControl.mediaJtaIdx=mediaId;
            mPreparedMedia = null;
            onPlay();

        }

        @Override
        public void onSeekTo(long pos) {
            MusicService.this.mPlayback.seekTo(pos);
        }

        private boolean isReadyToPlay() {
            // Ready only means the song list is non-empty.
            return (!AudioJavaControl.getSongList().isEmpty());
        }
    }

    /**
     * Listen for state changes in the MediaPlayer to update the session's PlaybackState and service
     * state (for running in the foreground and showing a notification)
     */
    public class MediaPlayerListener extends PlaybackInfoListener {

        private final ServiceManager mServiceManager;

        MediaPlayerListener() {
            mServiceManager = new ServiceManager();
        }

        @Override
        public void onPlaybackStateChange(PlaybackStateCompat state) {
            // Report the state to the MediaSession.
            MusicService.this.mSession.setPlaybackState(state);

            // Manage the started state of this service.
            switch (state.getState()) {
                case PlaybackStateCompat.STATE_PLAYING:

                    AudioJavaControl.mediaProcess= AudioJavaControl.PLAY_TYPE.PLAY;
                    mServiceManager.moveServiceToStartedState(state);
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    // A pause within 900 ms of the prepared duration counts as the track
                    // finishing: with duration 180000 ms and position 179200, 179200 + 900 =
                    // 180100 ≥ 180000, so the repeat logic runs instead of a normal pause.
                    if ((state.getPosition()+900) >=MusicService.this.mCallback.mPreparedMedia.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)) {
                        AudioJavaControl.mediaProcess= AudioJavaControl.PLAY_TYPE.PLAY;
                        switch (AudioJavaControl.getJTARepeatMode()) {
                            case PlaybackStateCompat.REPEAT_MODE_ONE:
                                MusicService.this.mCallback.onRewind();
                                break;
                            case PlaybackStateCompat.REPEAT_MODE_ALL:
                                // In repeat-all mode the last index, judged by songListMap's size,
                                // pauses and seeks to 0 instead of wrapping; earlier indexes
                                // advance.
                                if (AudioJavaControl.songListMap.size() - 1 == AudioJavaControl.mQueueIndex) {
                                    MusicService.this.mCallback.onPause();
                                    MusicService.this.mCallback.onSeekTo(0);
                                } else {
                                    MusicService.this.mCallback.onSkipToNext();
                                }
                                break;

                            // Any other repeat mode advances, and onSkipToNext wraps to index 0
                            // after the last song.
                            default:
                                MusicService.this.mCallback.onSkipToNext();
                                break;
                        }
                        // After an automatic advance the service stays in the foreground, and this
                        // break skips the pause handling below.
                        mServiceManager.moveServiceToStartedState(state);
                        break;
                    }
                    // A real pause marks mediaProcess PAUSE and only refreshes the notification;
                    // it does not keep the service in the foreground.
                    AudioJavaControl.mediaProcess= AudioJavaControl.PLAY_TYPE.PAUSE;
                    mServiceManager.updateNotificationForPause(state);
                    break;
                case PlaybackStateCompat.STATE_STOPPED:

                    AudioJavaControl.mediaProcess= AudioJavaControl.PLAY_TYPE.STOP;
                    mServiceManager.moveServiceOutOfStartedState(state);
                    break;
            }

        }

        class ServiceManager {

            private void moveServiceToStartedState(PlaybackStateCompat state) {
                Notification notification = mMediaNotificationManager.getNotification(
                        mPlayback.getCurrentMedia(), state, getSessionToken());

                // startForegroundService makes the service started, so it keeps running after
                // browser clients unbind; startForeground below runs every time to refresh the
                // notification.
                if (!mServiceInStartedState) {
                    ContextCompat.startForegroundService(
                            MusicService.this,
                            new Intent(MusicService.this, MusicService.class));
                    mServiceInStartedState = true;
                }

                startForeground(MediaNotificationManager.NOTIFICATION_ID, notification);
            }

            private void updateNotificationForPause(PlaybackStateCompat state) {
                // The service leaves the foreground but keeps its notification, which is then
                // re-posted with the paused state under the same id so it replaces the playing
                // one.
                stopForeground(false);
                Notification notification = mMediaNotificationManager.getNotification(
                        mPlayback.getCurrentMedia(), state, getSessionToken());
                mMediaNotificationManager.notificationManager.notify(MediaNotificationManager.NOTIFICATION_ID, notification);
            }

            private void moveServiceOutOfStartedState(PlaybackStateCompat state) {
                // Removes the notification, ends the started state and resets the flag, so the
                // next play calls startForegroundService again.
                stopForeground(true);
                stopSelf();
                mServiceInStartedState = false;
            }
        }
    }


}
