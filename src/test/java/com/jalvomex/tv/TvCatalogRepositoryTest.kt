/*
 * Tests TvCatalogRepository.load against FakeJalvoMexApi under Robolectric. The tests check which
 * items survive and in what order. Countries, categories and channels are required: if any of them
 * fails, load fails with that HTTP code. Banners, packages and the TV config fall back quietly,
 * and a failed entitlements call leaves the catalog with a warning. Each test fills the fake or
 * arms failNext before it calls load.
 */
package com.jalvomex.tv

import com.jalvomex.tv.DataFixtures.FakeJalvoMexApi
import com.jalvomex.tv.DataFixtures.emptyStore
import com.jalvomex.tv.DataFixtures.httpCodeOf
import com.jalvomex.tv.RuleFixtures.channel
import com.jalvomex.tv.RuleFixtures.entitlement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TvCatalogRepositoryTest {
    private val api = FakeJalvoMexApi()
    /**
     * Created on first use. The repository and its InstallationManager both read the one fake,
     * over an empty local store.
     */
    private val repository by lazy { TvCatalogRepository(api, InstallationManager(api, emptyStore())) }

    private fun banner(id: String, title: String, sortOrder: Int = 0, platform: String = "BOTH", image: String? = "http://i/$id") =
        BannerDto(id = id, title = title, imageTvUrl = image, platformVisibility = platform, sortOrder = sortOrder)

    private fun pack(id: String, name: String, sortOrder: Int = 0, platform: String = "BOTH") =
        PackageDto(id = id, name = name, slug = id, platformVisibility = platform, sortOrder = sortOrder)

    @Test
    fun loadKeepsTvItemsSortedByOrderThenName() = runBlocking<Unit> {
        // Items sort by order, then by name. ar and mx share order 1 and are ordered by name; co,
        // with order 2, comes last.
        api.countries = listOf(CountryDto("co", "Colombia", "CO", "co", 2), CountryDto("mx", "México", "MX", "mx", 1), CountryDto("ar", "Argentina", "AR", "ar", 1))
        api.categories = listOf(CategoryDto("b", "Beta", "b", sortOrder = 1), CategoryDto("a", "Alfa", "a", sortOrder = 1), CategoryDto("z", "Zeta", "z"))
        // The WEB and MOBILE channels must be dropped. Zulu has no order given and still leads the
        // two order-1 channels.
        api.channels = listOf(
            channel("web", name = "Aaa", platform = "WEB"), channel("mob", name = "Aab", platform = "MOBILE"),
            channel("tv2", name = "Bravo", sortOrder = 1, platform = "TV"), channel("tv1", name = "Alfa", sortOrder = 1), channel("first", name = "Zulu", platform = "TV"),
        )
        // noImage, which has no image of any kind, and the MOBILE banner must be dropped. a, which
        // has only resolvedImageUrl, is kept, and late, with order 1, sorts after it.
        api.banners = listOf(
            banner("noImage", "A", image = null), banner("mobile", "A", platform = "MOBILE"), banner("late", "A", 1),
            banner("b", "B"), BannerDto(id = "a", title = "A", resolvedImageUrl = "http://i/a"),
        )
        // The order -1 puts first ahead of alfa and zeta; the MOBILE package must be dropped.
        api.packages = listOf(pack("mobile", "A", platform = "MOBILE"), pack("zeta", "Zeta"), pack("alfa", "Alfa"), pack("first", "Zzz", -1, "TV"))

        val catalog = repository.load()

        assertEquals(listOf("ar", "mx", "co"), catalog.countries.map { it.id })
        assertEquals(listOf("z", "a", "b"), catalog.categories.map { it.id })
        assertEquals(listOf("first", "tv1", "tv2"), catalog.channels.map { it.id })
        assertEquals(listOf("a", "b", "late"), catalog.banners.map { it.id })
        assertEquals(listOf("first", "alfa", "zeta"), catalog.packages.map { it.id })
        // For every channels, banners and packages request, the fake records only TV.
        assertEquals(listOf("TV"), (api.calls("channels") + api.calls("banners") + api.calls("packages")).distinct())
        // This test never sets the config or the entitlements, so 9 and c1 come from the fake's
        // defaults.
        assertEquals(9, catalog.config.menuAutoHideSeconds)
        assertEquals(mapOf("c1" to entitlement("c1")), catalog.entitlements)
        assertNull(catalog.warning)
    }

    @Test
    fun aFailingRequiredListFailsTheLoad() = runBlocking<Unit> {
        // failNext affects only one request, so each pass fails just the list named in the
        // assertion message.
        for (required in listOf("countries", "categories", "channels")) {
            api.failNext(required, 500)
            assertEquals(required, 500, httpCodeOf { repository.load() })
        }
    }

    @Test
    fun failingOptionalListsFallBackAndOnlyEntitlementsWarn() = runBlocking<Unit> {
        // These lists are given content first, so the empty results below come from the fallback
        // and not from empty data.
        api.banners = listOf(banner("b", "B"))
        api.packages = listOf(pack("p", "P"))
        listOf("banners", "packages", "tvConfig").forEach { api.failNext(it, 500) }
        val catalog = repository.load()
        assertEquals(listOf("c1"), catalog.channels.map { it.id })
        assertEquals(emptyList<BannerDto>(), catalog.banners)
        assertEquals(emptyList<PackageDto>(), catalog.packages)
        assertEquals(TvConfigPolicy.DEFAULT, catalog.config)
        assertEquals(setOf("c1"), catalog.entitlements.keys)
        assertNull(catalog.warning)

        // Only an entitlements failure yields a warning, which says in Spanish that the catalog is
        // available but activation could not be verified.
        api.failNext("entitlements", 500)
        val withoutEntitlements = repository.load()
        assertEquals(listOf("c1"), withoutEntitlements.channels.map { it.id })
        assertEquals(emptyMap<String, ChannelEntitlementDto>(), withoutEntitlements.entitlements)
        assertEquals("El catálogo está disponible; la activación no pudo verificarse.", withoutEntitlements.warning)
    }
}
