package com.caldero.audio;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * MediaControllerCompat 에 묶인 재생 위치 SeekBar. 재생중에는 스스로 진행하고, 위치가 바뀔 때마다
 * cb.resultProgress(현재 ms, 전체 ms) 를 부른다. 사용자가 놓은 위치로 seekTo 한다.
 */
public class MediaSeekBar extends AppCompatSeekBar {
    private static final long TICK_MS = 500;

    private MediaControllerCompat mMediaController;
    private AudioPlay.CallbackHandlerProgress mProgressCallback;
    private PlaybackStateCompat mState;
    private boolean mIsTracking = false;

    private final MediaControllerCompat.Callback mControllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            mState = state;
            removeCallbacks(mTick);
            if (state == null) {
                return;
            }
            if (!mIsTracking) {
                setProgress((int) state.getPosition());
            }
            reportProgress(state.getPosition());
            if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                postDelayed(mTick, TICK_MS);
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            int max = metadata == null ? 0 : (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
            setProgress(0);
            setMax(max);
            reportProgress(0);
        }
    };

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mState == null || mState.getState() != PlaybackStateCompat.STATE_PLAYING) {
                return;
            }
            long elapsed = SystemClock.elapsedRealtime() - mState.getLastPositionUpdateTime();
            long position = Math.min(getMax(), mState.getPosition() + (long) (elapsed * mState.getPlaybackSpeed()));
            if (!mIsTracking) {
                setProgress((int) position);
            }
            reportProgress(position);
            postDelayed(this, TICK_MS);
        }
    };

    public MediaSeekBar(Context context) {
        super(context);
        init();
    }

    public MediaSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MediaSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    reportProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mIsTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mIsTracking = false;
                if (mMediaController != null) {
                    mMediaController.getTransportControls().seekTo(getProgress());
                }
            }
        });
    }

    public void setMediaController(MediaControllerCompat mediaController, AudioPlay.CallbackHandlerProgress cb) {
        disconnectController();
        mMediaController = mediaController;
        mProgressCallback = cb;
        if (mediaController != null) {
            mediaController.registerCallback(mControllerCallback);
            mControllerCallback.onMetadataChanged(mediaController.getMetadata());
            mControllerCallback.onPlaybackStateChanged(mediaController.getPlaybackState());
        }
    }

    public void disconnectController() {
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mControllerCallback);
            mMediaController = null;
        }
        removeCallbacks(mTick);
        mState = null;
    }

    private void reportProgress(long position) {
        if (mProgressCallback != null) {
            mProgressCallback.resultProgress(position, (long) getMax());
        }
    }
}
