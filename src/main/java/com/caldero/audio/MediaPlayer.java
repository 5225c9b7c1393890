package com.caldero.audio;

import android.support.v4.media.MediaMetadataCompat;

/**
 * MusicService 가 쓰는 재생기. 상태 변화는 PlaybackInfoListener.onPlaybackStateChange 로 알린다
 * (곡이 끝나면 position 이 곡 길이인 STATE_PAUSED).
 */
public interface MediaPlayer {
    void playFromMedia(MediaMetadataCompat metadata);

    MediaMetadataCompat getCurrentMedia();

    void pause();

    void stop();

    void seekTo(long position);
}
