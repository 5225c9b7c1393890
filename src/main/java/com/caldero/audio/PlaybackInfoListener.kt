/*
 * Abstract receiver of playback state changes; completion defaults to nothing.
 */
package com.caldero.audio

import android.support.v4.media.session.PlaybackStateCompat

abstract class PlaybackInfoListener {
    abstract fun onPlaybackStateChange(state: PlaybackStateCompat)
    fun onPlaybackCompleted() {}
}
