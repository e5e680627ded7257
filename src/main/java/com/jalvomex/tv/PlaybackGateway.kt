/*
 * Gets and renews playback authorizations from the API, using the installation's bearer token.
 * authorize retries once with a refreshed token when the server answers 401 and rethrows every
 * other HTTP error. renew sends the current session id and playback token, with no retry.
 */
package com.jalvomex.tv

import retrofit2.HttpException

class PlaybackGateway(
    private val api: JalvoMexApi,
    private val installation: InstallationManager,
) {
    suspend fun authorize(channelId: String): PlaybackResolutionDto {
        val token = installation.ensureToken()
        return try {
            api.authorizePlayback(channelId, "Bearer $token").data
        } catch (exception: HttpException) {
            // If the retried call fails after the refresh, that error propagates unchanged.
            if (exception.code() != 401) throw exception
            val renewed = installation.refreshToken(token)
            api.authorizePlayback(channelId, "Bearer $renewed").data
        }
    }

    suspend fun renew(current: PlaybackResolutionDto): PlaybackResolutionDto {
        val token = installation.ensureToken()
        return api.renewPlayback(
            channelId = current.channelId,
            authorization = "Bearer $token",
            request = RenewPlaybackRequest(current.playbackSessionId, current.playbackToken),
        ).data
    }
}
