/*
 * Builds a TV catalog snapshot by fetching countries, categories, channels, banners, packages,
 * server config and entitlements concurrently, then keeping TV-compatible items and sorting each
 * list by sortOrder, then name or title. Entitlement calls send the installation's bearer token
 * and retry once with a refreshed token after an HTTP 401.
 */
package com.jalvomex.tv

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import retrofit2.HttpException

class TvCatalogRepository(
    private val api: JalvoMexApi,
    private val installation: InstallationManager,
) {
    suspend fun load(): CatalogSnapshot = coroutineScope {
        // Countries, categories and channels are not wrapped, so if any of them fails, the whole
        // load fails. The other four fall back to an empty list or null.
        val countries = async { api.countries().data }
        val categories = async { api.categories().data }
        val channels = async { api.channels("TV").data }
        val banners = async { runCatching { api.banners("TV").data }.getOrDefault(emptyList()) }
        val packages = async { runCatching { api.packages("TV").data }.getOrDefault(emptyList()) }
        val serverConfig = async { runCatching { api.tvConfig().data }.getOrNull() }
        val entitlements = async { runCatching { refreshEntitlements() } }
        // An entitlement failure becomes an empty map plus a warning string, so the catalog still
        // loads.
        val entitlementResult = entitlements.await()

        CatalogSnapshot(
            countries = countries.await().sortedWith(compareBy(CountryDto::sortOrder, CountryDto::name)),
            categories = categories.await().sortedWith(compareBy(CategoryDto::sortOrder, CategoryDto::name)),
            channels = channels.await()
                .filter { it.platformVisibility.isTvCompatible() }
                .sortedWith(compareBy(ChannelDto::sortOrder, ChannelDto::name)),
            banners = banners.await()
                .filter { it.platformVisibility.isTvCompatible() && it.tvImage() != null }
                .sortedWith(compareBy(BannerDto::sortOrder, BannerDto::title)),
            packages = packages.await()
                .filter { it.platformVisibility.isTvCompatible() }
                .sortedWith(compareBy(PackageDto::sortOrder, PackageDto::name)),
            config = TvConfigPolicy.resolve(serverConfig.await()),
            entitlements = entitlementResult.getOrDefault(emptyMap()),
            warning = entitlementResult.exceptionOrNull()
                ?.let { "El catálogo está disponible; la activación no pudo verificarse." },
        )
    }

    suspend fun refreshEntitlements(): Map<String, ChannelEntitlementDto> {
        val token = installation.ensureToken()
        return try {
            // associateBy keeps the last entry when two entries share a channelId.
            api.entitlements("Bearer $token").data.channelAccess.associateBy { it.channelId }
        } catch (error: HttpException) {
            // Non-401 errors are rethrown, and a second 401 after the refresh also escapes.
            if (error.code() != 401) throw error
            // Token rejected: refresh it once and retry.
            val refreshedToken = installation.refreshToken(token)
            api.entitlements("Bearer $refreshedToken").data.channelAccess.associateBy { it.channelId }
        }
    }
}
