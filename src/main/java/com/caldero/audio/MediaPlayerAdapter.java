package com.caldero.audio;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.caldero.library.AudioJavaControl;
import com.caldero.storage.FileUtil;

import java.io.File;

/**
 * android.media.MediaPlayer 로 .jta 음원을 재생한다. .jta 는 임시 mp3 로 복원해서 재생하고,
 * 다른 곡을 열거나 정지하면 임시 파일을 지운다.
 */
public class MediaPlayerAdapter implements MediaPlayer {
    private final Context mContext;
    private final PlaybackInfoListener mListener;

    private android.media.MediaPlayer mMediaPlayer;
    private MediaMetadataCompat mCurrentMedia;
    private String mMediaId;
    private File mTempMp3;
    private int mState = PlaybackStateCompat.STATE_NONE;
    private boolean mPlayedToCompletion = false;
    // 재생중이 아닐 때 이동한 위치 (getCurrentPosition 이 바로 반영되지 않는 경우 대비)
    private long mSeekWhileNotPlaying = -1;

    public MediaPlayerAdapter(Context context, PlaybackInfoListener listener) {
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    @Override
    public void playFromMedia(MediaMetadataCompat metadata) {
        mCurrentMedia = metadata;
        String mediaId = metadata.getDescription().getMediaId();

        // 같은 곡 일시정지 후 다시 재생
        if (mMediaPlayer != null && !mPlayedToCompletion && mediaId != null && mediaId.equals(mMediaId)) {
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
                setNewState(PlaybackStateCompat.STATE_PLAYING);
            }
            return;
        }

        release();
        mMediaId = mediaId;
        mPlayedToCompletion = false;

        String fileNm = AudioJavaControl.getMediaFileName(mediaId);
        if (fileNm != null) {
            mTempMp3 = AudioJavaControl.writeTempMp3(mContext, new File(FileUtil.INSTANCE.getInternalPath(), fileNm));
        }
        if (mTempMp3 == null) {
            setNewState(PlaybackStateCompat.STATE_STOPPED);
            return;
        }

        try {
            mMediaPlayer = new android.media.MediaPlayer();
            mMediaPlayer.setOnCompletionListener(mp -> {
                mPlayedToCompletion = true;
                // MusicService 는 position + 900 >= 곡 길이 인 PAUSED 를 곡 끝으로 본다
                mSeekWhileNotPlaying = Math.max(mp.getCurrentPosition(), mCurrentMedia.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
                setNewState(PlaybackStateCompat.STATE_PAUSED);
                mListener.onPlaybackCompleted();
            });
            mMediaPlayer.setDataSource(mTempMp3.getAbsolutePath());
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            setNewState(PlaybackStateCompat.STATE_PLAYING);
        } catch (Exception e) {
            Log.e("MediaPlayerAdapter", "play error: " + e);
            release();
            setNewState(PlaybackStateCompat.STATE_STOPPED);
        }
    }

    @Override
    public MediaMetadataCompat getCurrentMedia() {
        return mCurrentMedia;
    }

    @Override
    public void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            setNewState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    @Override
    public void stop() {
        release();
        setNewState(PlaybackStateCompat.STATE_STOPPED);
    }

    @Override
    public void seekTo(long position) {
        if (mMediaPlayer != null) {
            if (!mMediaPlayer.isPlaying()) {
                mSeekWhileNotPlaying = position;
            }
            mMediaPlayer.seekTo((int) position);
            setNewState(mState);
        }
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mTempMp3 != null) {
            mTempMp3.delete();
            mTempMp3 = null;
        }
        mMediaId = null;
        mSeekWhileNotPlaying = -1;
    }

    private void setNewState(int state) {
        mState = state;

        long position;
        if (mSeekWhileNotPlaying >= 0) {
            position = mSeekWhileNotPlaying;
            if (state == PlaybackStateCompat.STATE_PLAYING) {
                mSeekWhileNotPlaying = -1;
            }
        } else {
            position = mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
        }

        long actions = PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        switch (state) {
            case PlaybackStateCompat.STATE_PLAYING:
                actions |= PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_SEEK_TO;
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                actions |= PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_SEEK_TO;
                break;
            default:
                actions |= PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE;
                break;
        }

        mListener.onPlaybackStateChange(new PlaybackStateCompat.Builder()
                .setActions(actions)
                .setState(state, position, 1.0f)
                .build());
    }
}
