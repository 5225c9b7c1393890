package com.caldero.audio;

import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * MusicService 에 MediaBrowserCompat 으로 연결하는 클라이언트 공용 클래스.
 * 연결되면 컨트롤러의 현재 상태를 등록된 콜백에 한 번 알리고 root 를 구독한다 (onChildrenLoaded).
 * 연결이 끊기면 콜백에 onPlaybackStateChanged(null) 을 보낸다.
 */
public class MediaBrowserHelper {
    private final Context mContext;
    private final Class<? extends MediaBrowserServiceCompat> mServiceClass;
    private final List<MediaControllerCompat.Callback> mCallbackList = new ArrayList<>();
    private final MediaControllerCompat.Callback mControllerCallback = new ControllerCallback();

    private MediaBrowserCompat mMediaBrowser;
    private MediaControllerCompat mMediaController;

    public MediaBrowserHelper(Context context, Class<? extends MediaBrowserServiceCompat> serviceClass) {
        mContext = context;
        mServiceClass = serviceClass;
    }

    public void onStart() {
        if (mMediaBrowser == null) {
            mMediaBrowser = new MediaBrowserCompat(mContext, new ComponentName(mContext, mServiceClass), new ConnectionCallback(), null);
            mMediaBrowser.connect();
        }
    }

    public void onStop() {
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mControllerCallback);
            mMediaController = null;
        }
        if (mMediaBrowser != null) {
            mMediaBrowser.disconnect();
            mMediaBrowser = null;
        }
        resetState();
    }

    public void registerCallback(MediaControllerCompat.Callback callback) {
        if (callback != null) {
            mCallbackList.add(callback);
        }
    }

    protected MediaControllerCompat getMediaController() {
        return mMediaController;
    }

    // 연결 전에는 null
    public MediaControllerCompat.TransportControls getTransportControls() {
        return mMediaController == null ? null : mMediaController.getTransportControls();
    }

    protected void onConnected(@NonNull MediaControllerCompat mediaController) {
    }

    protected void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
    }

    public void onDisconnected() {
    }

    private void resetState() {
        for (MediaControllerCompat.Callback callback : mCallbackList) {
            callback.onPlaybackStateChanged(null);
        }
    }

    private class ConnectionCallback extends MediaBrowserCompat.ConnectionCallback {
        @Override
        public void onConnected() {
            mMediaController = new MediaControllerCompat(mContext, mMediaBrowser.getSessionToken());
            mMediaController.registerCallback(mControllerCallback);

            // 이미 재생중인 상태를 화면에 반영
            mControllerCallback.onMetadataChanged(mMediaController.getMetadata());
            mControllerCallback.onPlaybackStateChanged(mMediaController.getPlaybackState());

            MediaBrowserHelper.this.onConnected(mMediaController);

            mMediaBrowser.subscribe(mMediaBrowser.getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
                @Override
                public void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
                    MediaBrowserHelper.this.onChildrenLoaded(parentId, children);
                }
            });
        }

        @Override
        public void onConnectionSuspended() {
            mMediaController = null;
            resetState();
            MediaBrowserHelper.this.onDisconnected();
        }

        @Override
        public void onConnectionFailed() {
            Log.e("MediaBrowserHelper", "connection failed: " + mServiceClass.getName());
            mMediaBrowser = null;
        }
    }

    private class ControllerCallback extends MediaControllerCompat.Callback {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                callback.onPlaybackStateChanged(state);
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                callback.onMetadataChanged(metadata);
            }
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                callback.onQueueChanged(queue);
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                callback.onRepeatModeChanged(repeatMode);
            }
        }

        @Override
        public void onSessionDestroyed() {
            resetState();
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                callback.onSessionDestroyed();
            }
        }
    }
}
