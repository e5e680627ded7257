/*
 * Gives the data-layer tests an emptied DataStore, an HttpException maker, and FakeJalvoMexApi,
 * whose replies come from mutable fields tests can replace. Every fake call goes through hit,
 * which logs the call and may throw a queued HTTP code. Tests read the log back per endpoint with
 * calls. The shared collections are guarded with synchronized blocks because tests call the fake
 * from several coroutines at once.
 */
package com.jalvomex.tv

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.HttpException
import retrofit2.Response

/** The data-layer tests' fixtures: a fake JalvoMexApi and small values. */
internal object DataFixtures {
    /** A TvLocalStore over the app's DataStore, emptied first: the DataStore outlives a test in one JVM. */
    fun emptyStore(): TvLocalStore {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // runBlocking makes the clear finish before the store is handed out.
        runBlocking { context.tvDataStore.edit { it.clear() } }
        return TvLocalStore(context)
    }

    /**
     * Builds an error response with the given code and an empty body. code() on the exception
     * returns that code.
     */
    fun httpError(code: Int) = HttpException(Response.error<Any>(code, "".toResponseBody()))

    /**
     * A JalvoMexApi that logs each call as "endpoint argument…" and throws the HTTP codes queued by
     * [failNext] for an endpoint, one per call. register hands out tokens t1, t2… and proofs p1, p2….
     */
    class FakeJalvoMexApi : JalvoMexApi {
        val log = mutableListOf<String>()
        val registrations = mutableListOf<RegisterInstallationRequest>()
        // One FIFO queue per endpoint name. Queued codes are consumed one per call, and calls
        // succeed again once the queue is empty.
        private val failures = mutableMapOf<String, ArrayDeque<Int>>()
        // The delay runs before register logs anything, so concurrent callers overlap in time.
        var registerDelayMillis = 0L

        var countries = listOf(RuleFixtures.country)
        var categories = listOf(CategoryDto("news", "Noticias", "news"))
        var channels = listOf(RuleFixtures.channel("c1"))
        var banners = emptyList<BannerDto>()
        var packages = emptyList<PackageDto>()
        var config = TvConfigDto(menuAutoHideSeconds = 9)
        var channelAccess = listOf(RuleFixtures.entitlement("c1"))

        fun failNext(endpoint: String, vararg codes: Int) {
            failures.getOrPut(endpoint) { ArrayDeque() }.addAll(codes.toList())
        }

        /** The logged calls of one endpoint, without its name. */
        fun calls(endpoint: String) = synchronized(log) { log.filter { it.startsWith("$endpoint ") }.map { it.substringAfter(' ') } }

        // The call is logged before any queued failure is thrown, so a failed call still appears
        // in calls(). Arguments are joined with spaces, and a null prints as null, as in "register
        // id null".
        private fun hit(endpoint: String, vararg args: Any?) {
            synchronized(log) { log += (listOf(endpoint) + args).joinToString(" ") }
            synchronized(failures) { failures[endpoint]?.removeFirstOrNull() }?.let { throw httpError(it) }
        }

        override suspend fun register(body: RegisterInstallationRequest): ApiItem<InstallationDto> {
            delay(registerDelayMillis)
            hit("register", body.installationId, body.recoveryProof)
            // A registration is counted only after hit succeeds, so a failed register takes no
            // number. After two successes and one failure, the next token is t3.
            val n = synchronized(registrations) { registrations += body; registrations.size }
            return ApiItem(InstallationDto(body.installationId, "t$n", "p$n"))
        }

        override suspend fun tvConfig() = hit("tvConfig").let { ApiItem(config) }
        override suspend fun banners(platform: String) = hit("banners", platform).let { ApiList(banners) }
        override suspend fun countries() = hit("countries").let { ApiList(countries) }
        override suspend fun categories() = hit("categories").let { ApiList(categories) }
        override suspend fun channels(platform: String, page: Int, limit: Int) =
            hit("channels", platform).let { ApiPage(channels, PageMeta(page, limit, channels.size, 1)) }
        override suspend fun packages(platform: String) = hit("packages", platform).let { ApiList(packages) }

        // The authorization value is logged as given, so tests see the exact Bearer token that was
        // sent.
        override suspend fun entitlements(authorization: String) = hit("entitlements", authorization).let {
            ApiItem(EntitlementSummaryDto(EntitlementDeviceDto("d", "ACTIVE", false, false), emptyList(), channelAccess))
        }

        override suspend fun createPackageRequest(authorization: String, body: CreatePackageRequestDto): ApiItem<PackageRequestDto> {
            // The reply echoes the requestId and variant id; its other fields are fixed.
            hit("createPackageRequest", body.packageVariantId, body.requestId, authorization)
            return ApiItem(
                PackageRequestDto(
                    "pr", body.requestId, "ABC", "PENDING", PackageRequestPackageDto("pk", "Pack"), PackageRequestVariantDto(body.packageVariantId),
                    30, "99.00", "MXN", "TV", whatsappMessage = "hola",
                )
            )
        }

        override suspend fun authorizePlayback(channelId: String, authorization: String): PlaybackResponseDto {
            hit("authorizePlayback", channelId, authorization)
            return PlaybackResponseDto(
                PlaybackResolutionDto(channelId, "s", "pt", "i", "e", "r", "NONE", "FREE", PlaybackStreamDto("PRIMARY", "http://127.0.0.1/a.m3u8"))
            )
        }

        override suspend fun renewPlayback(channelId: String, authorization: String, request: RenewPlaybackRequest) =
            throw UnsupportedOperationException()
    }

    /** The HTTP code [block] fails with, or -1 when it succeeds. */
    suspend fun httpCodeOf(block: suspend () -> Any?): Int = try { block(); -1 } catch (e: HttpException) { e.code() }
}
