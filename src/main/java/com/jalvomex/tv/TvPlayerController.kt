/*
 * Plays one resolved channel stream at a time on an ExoPlayer and reports through callbacks when a
 * requested channel becomes ready or fails. play stores the request as pending; the player
 * listener promotes it to current once playback is ready, or on error clears it and replays the
 * last working channel once. play, toggleMute, pause and release do nothing after release.
 */
package com.jalvomex.tv

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.AudioAttributes
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory

class TvPlayerController(context: Context) {
    private var released = false
    private val exoPlayer = ExoPlayer.Builder(context.applicationContext).build().apply {
        setAudioAttributes(AudioAttributes.DEFAULT, /* handleAudioFocus = */ true)
        setHandleAudioBecomingNoisy(true)
    }
    /**
     * currentResolution is the last channel that reached ready and pendingResolution the one
     * loading; recoveringPrevious marks a fallback replay so its own failure starts no further
     * fallback.
     */
    private var currentResolution: PlaybackResolutionDto? = null
    private var pendingResolution: PlaybackResolutionDto? = null
    private var recoveringPrevious = false

    /**
     * Compose-observable, so the UI updates when toggleMute flips it and sets the volume to 0 or
     * 1.
     */
    var isMuted by mutableStateOf(false)
        private set
    var onPlaybackReady: (String) -> Unit = {}
    var onPlaybackFailure: (String?) -> Unit = {}

    val player: Player get() = exoPlayer
    val hasMedia: Boolean get() = !released && exoPlayer.mediaItemCount > 0

    init {
        exoPlayer.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_READY) {
                    // Only a pending request fires the callback, and clearing it keeps later ready
                    // transitions, such as after buffering, from reporting again.
                    pendingResolution?.let { resolution ->
                        currentResolution = resolution
                        pendingResolution = null
                        recoveringPrevious = false
                        onPlaybackReady(resolution.channelId)
                    }
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                val failedId = pendingResolution?.channelId ?: currentResolution?.channelId
                val previous = currentResolution
                pendingResolution = null
                onPlaybackFailure(failedId)
                // Falls back only to a different channel that last played successfully, so a
                // failing channel is not retried in a loop.
                if (!recoveringPrevious && previous != null && previous.channelId != failedId) {
                    startPlayback(previous, recovering = true)
                }
            }
        })
    }

    fun play(resolution: PlaybackResolutionDto) {
        startPlayback(resolution, recovering = false)
    }

    private fun startPlayback(resolution: PlaybackResolutionDto, recovering: Boolean) {
        if (released) return
        pendingResolution = resolution
        recoveringPrevious = recovering
        val mediaItem = MediaItem.Builder()
            .setUri(resolution.source.url)
            .apply {
                // The query string is dropped before the extension check, so a source ending in
                // .m3u8 followed by parameters is still marked as HLS.
                val path = resolution.source.url.substringBefore('?')
                if (path.endsWith(".m3u8", ignoreCase = true)) {
                    setMimeType(MimeTypes.APPLICATION_M3U8)
                }
            }
            .build()
        // A new factory per request makes that channel's headers the default properties on every
        // request it sends.
        val dataSourceFactory = DefaultHttpDataSource.Factory()
            .setDefaultRequestProperties(resolution.source.headers)
        val mediaSource = DefaultMediaSourceFactory(dataSourceFactory).createMediaSource(mediaItem)
        exoPlayer.setMediaSource(mediaSource)
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
    }

    fun toggleMute() {
        if (released) return
        isMuted = !isMuted
        exoPlayer.volume = if (isMuted) 0f else 1f
    }

    fun pause() {
        if (!released && exoPlayer.isPlaying) exoPlayer.pause()
    }

    fun release() {
        if (released) return
        released = true
        exoPlayer.release()
    }
}
