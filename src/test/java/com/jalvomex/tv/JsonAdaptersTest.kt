/*
 * Checks the hand-written Moshi adapters for the DTOs in two directions: JSON literals are read
 * and compared with built values, and built values are written and read back. One Moshi instance
 * with no extra adapters is shared by every check, and read and readBack wrap it so each assertion
 * names only a type and a JSON string. The first test covers absent keys taking their defaults,
 * the "package" key landing in packageData, and full round trips. The second test lists inputs
 * whose adapter must throw JsonDataException.
 */
package com.jalvomex.tv

import com.jalvomex.tv.RuleFixtures.country as mexico
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

/** The hand-written XJsonAdapter classes, found by Moshi as generated adapters. */
class JsonAdaptersTest {
    private val moshi = Moshi.Builder().build()
    /**
     * The !! turns a JSON null document into a NullPointerException, not an assertion failure;
     * every input here is an object, so that path is not expected.
     */
    private inline fun <reified T> read(json: String): T = moshi.adapter(T::class.java).fromJson(json)!!
    /**
     * The adapter is chosen from the value's runtime class, so each listed DTO goes through its
     * own adapter. The result must be equal to the input, which relies on data-class equality.
     */
    private fun <T : Any> readBack(value: T): T = moshi.adapter(value.javaClass).run { fromJson(toJson(value))!! }

    /**
     * This literal is embedded as the nested country in other literals. It has no sortOrder key,
     * so it equals RuleFixtures.country only if the adapter fills that default.
     */
    private val country = """{"id":"mx","name":"México","code":"MX","slug":"mx"}"""
    /**
     * The raw string spans three lines, but the breaks fall between JSON tokens and are ignored.
     * The JSON key is "package", not the property name, which the rejection test uses by renaming
     * it.
     */
    private val packageRequest = """{"id":"pr","requestId":"r1","publicCode":"ABC","status":"PENDING",
        "package":{"id":"pk","name":"Pack"},"variant":{"id":"v1"},"durationDays":30,"price":"99.00",
        "currency":"MXN","clientPlatform":"TV","whatsappMessage":"hola"}"""

    @Test
    fun absentKeysDefaultGivenValuesReadBackAndPackageIsPackageData() {
        assertEquals(mexico, read<CountryDto>(country))
        // Only id, name, slug, accessType and country are given. The expected value spells out
        // what the adapter must fill: BOTH, live, not featured, sort order 0 and no categories.
        assertEquals(
            ChannelDto("c", "C", "c", accessType = "FREE", platformVisibility = "BOTH", isLive = true, isFeatured = false, sortOrder = 0, country = mexico, categories = emptyList()),
            read<ChannelDto>("""{"id":"c","name":"C","slug":"c","accessType":"FREE","country":$country}"""),
        )
        // A banner needs only id and title; its visibility and sort order take their defaults.
        assertEquals(BannerDto("b", "B", platformVisibility = "BOTH", sortOrder = 0), read<BannerDto>("""{"id":"b","title":"B"}"""))
        assertEquals(
            PackageDto("p", "P", "p", platformVisibility = "BOTH", sortOrder = 0, variants = emptyList(), channelCount = 0),
            read<PackageDto>("""{"id":"p","name":"P","slug":"p"}"""),
        )
        // An empty object yields the whole default config, including the nested banner and version
        // defaults.
        assertEquals(
            TvConfigDto(true, null, "NOT_CONFIGURED", null, 5, TvHomeBannersDto(true, 3), TvVersionDto(), 1, null),
            read<TvConfigDto>("{}"),
        )
        // some keys given, the others still defaulted, explicit null allowed where nullable
        val config = read<TvConfigDto>("""{"enabled":false,"defaultChannel":null,"homeBanners":{"intervalSeconds":9},"revision":4}""")
        // Given keys replace defaults and the rest keep theirs. intervalSeconds 9 replaces only
        // that nested value, so the nested flag stays true, and the explicit null for
        // defaultChannel is accepted.
        assertEquals(TvConfigDto(enabled = false, homeBanners = TvHomeBannersDto(true, 9), revision = 4), config)
        // An absent headers key reads as an empty map, not null.
        assertEquals(emptyMap<String, String>(), read<PlaybackStreamDto>("""{"role":"PRIMARY","url":"u"}""").headers)
        // Registration needs only installationId; the device type and client platform default.
        assertEquals(RegisterInstallationRequest("i", deviceType = "ANDROID_TV", clientPlatform = "TV"), read<RegisterInstallationRequest>("""{"installationId":"i"}"""))

        val request = read<PackageRequestDto>(packageRequest)
        // The JSON "package" object lands in packageData. The absent whatsappUrl stays null, and
        // the absent reused reads false.
        assertEquals(PackageRequestPackageDto("pk", "Pack"), request.packageData)
        assertNull(request.whatsappUrl)
        assertFalse(request.reused)
        val written = moshi.adapter(PackageRequestDto::class.java).toJson(request)
        // The writer must use the JSON key and never the property name. The written text is the
        // assertion message, so a failure prints it.
        assertTrue(written, """"package":{"id":"pk","name":"Pack"}""" in written && "packageData" !in written)

        // every value given, none a default, is written and read back as it was
        listOf(
            request.copy(whatsappUrl = "https://wa.me/1", reused = true),
            ChannelDto("c", "C", "c", "d", "l", "PREMIUM", "TV", false, true, 7, mexico.copy(sortOrder = 2), listOf(CategoryDto("n", "N", "n", "d", 3))),
            BannerDto("b", "B", "s", "i", "m", "t", "r", "TV", "OPEN", "x", 4),
            PackageDto("p", "P", "p", "d", "i", "TV", true, 2, listOf(PackageVariantDto("v", "9", "MXN", 30)), 5),
            TvConfigDto(false, "c", "AVAILABLE", TvDefaultChannelDto("c", "C", "c", "l", "FREE"), 7, TvHomeBannersDto(false, 8), TvVersionDto(1, 2, true, "n", "u", "r"), 3, "now"),
            RegisterInstallationRequest("i", "p", "m", "mo", "PHONE", "WEB", "14", 34, "1.0", 2),
            ChannelEntitlementDto("c", false, "PREMIUM", "EXPIRED", "pk", "a", "e", "BLOCKED", true),
            PlaybackStreamDto("PRIMARY", "u", mapOf("Referer" to "r")),
        ).forEach { assertEquals(it, readBack(it)) }
    }

    @Test
    fun explicitNullForNonNullAndMissingRequiredFieldsAreRejected() {
        // The adapter is looked up through a parameterized type, so the page's elements are read
        // as ChannelDto.
        val pageOfChannels = moshi.adapter<ApiPage<ChannelDto>>(Types.newParameterizedType(ApiPage::class.java, ChannelDto::class.java))
        // Each pair is a type and an input its adapter must refuse. The inputs include an explicit
        // null for a non-null field even where a default exists, a channel without accessType, an
        // installation missing a field, and the package object under packageData, which leaves
        // "package" absent. There is also a null whatsappMessage, a null headers map, and an
        // entitlement lacking a field.
        val rejected = listOf(
            ChannelDto::class.java to """{"id":"c","name":"C","slug":"c","accessType":"FREE","country":$country,"platformVisibility":null}""",
            ChannelDto::class.java to """{"id":"c","name":"C","slug":"c","country":$country}""",
            CountryDto::class.java to """{"id":"mx","name":"México","code":"MX","slug":"mx","sortOrder":null}""",
            BannerDto::class.java to """{"id":"b","title":"B","platformVisibility":null}""",
            TvConfigDto::class.java to """{"enabled":null}""",
            TvConfigDto::class.java to """{"homeBanners":null}""",
            TvHomeBannersDto::class.java to """{"intervalSeconds":null}""",
            InstallationDto::class.java to """{"installationId":"i","installationToken":"t"}""",
            InstallationDto::class.java to """{"installationId":"i","installationToken":null,"recoveryProof":"p"}""",
            PackageRequestDto::class.java to packageRequest.replace("\"package\"", "\"packageData\""),
            PackageRequestDto::class.java to packageRequest.replace("\"hola\"", "null"),
            ChannelEntitlementDto::class.java to """{"channelId":"c","allowed":true,"accessType":"FREE","reason":"FREE","deviceStatus":"ACTIVE"}""",
            PlaybackStreamDto::class.java to """{"role":"PRIMARY","url":"u","headers":null}""",
        )
        // The raw class is enough for these non-generic DTOs. The JSON doubles as the failure
        // message, so the accepted input is named.
        for ((type, json) in rejected) assertRejected(json) { moshi.adapter(type).fromJson(json) }
        // A page with data but without meta must still be refused.
        assertRejected("no meta") { pageOfChannels.fromJson("""{"data":[]}""") }
    }

    /**
     * This passes only when read throws JsonDataException. fail throws AssertionError, which the
     * catch does not take, so an accepted input fails the test; any other exception surfaces as an
     * error.
     */
    private fun assertRejected(json: String, read: () -> Any?) {
        try {
            read()
            fail("accepted: $json")
        } catch (expected: JsonDataException) {
        }
    }
}
