/*
 * Declares the Retrofit endpoints the TV client calls: installation registration, catalog reads,
 * and authorized calls for entitlements, package requests and playback sessions. Every method
 * suspends, so it must be called from a coroutine. Authorized calls take the full Authorization
 * header value from the caller. The catalog reads that take a platform query default it to "TV".
 */
package com.jalvomex.tv

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface JalvoMexApi {
  @POST("installations/register")
  suspend fun register(@Body body: RegisterInstallationRequest): ApiItem<InstallationDto>

  @GET("config/tv")
  suspend fun tvConfig(): ApiItem<TvConfigDto>

  @GET("banners")
  suspend fun banners(@Query("platform") platform: String = "TV"): ApiList<BannerDto>

  @GET("countries")
  suspend fun countries(): ApiList<CountryDto>

  @GET("categories")
  suspend fun categories(): ApiList<CategoryDto>

  /**
   * With the defaults, only the first 100 channels come back, and callers must request later pages
   * themselves.
   */
  @GET("channels")
  suspend fun channels(
    @Query("platform") platform: String = "TV",
    @Query("page") page: Int = 1,
    @Query("limit") limit: Int = 100,
  ): ApiPage<ChannelDto>

  @GET("packages")
  suspend fun packages(@Query("platform") platform: String = "TV"): ApiList<PackageDto>

  @GET("me/entitlements")
  suspend fun entitlements(@Header("Authorization") authorization: String): ApiItem<EntitlementSummaryDto>

  @POST("package-requests")
  suspend fun createPackageRequest(
    @Header("Authorization") authorization: String,
    @Body body: CreatePackageRequestDto,
  ): ApiItem<PackageRequestDto>

  /**
   * Both playback calls return PlaybackResponseDto directly, not wrapped in ApiItem, so there is
   * no data field to unwrap.
   */
  @POST("playback/channels/{channelId}/session")
  suspend fun authorizePlayback(
    @Path("channelId") channelId: String,
    @Header("Authorization") authorization: String,
  ): PlaybackResponseDto

  @POST("playback/channels/{channelId}/session/renew")
  suspend fun renewPlayback(
    @Path("channelId") channelId: String,
    @Header("Authorization") authorization: String,
    @Body request: RenewPlaybackRequest,
  ): PlaybackResponseDto
}
