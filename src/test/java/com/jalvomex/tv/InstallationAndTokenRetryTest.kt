/*
 * Tests InstallationManager's token rules and the single 401 retry of three token-sending calls,
 * against FakeJalvoMexApi and an emptied store. JUnit makes a new instance, and so a new fake, for
 * each test, while setUp empties the shared DataStore. The fake numbers tokens t1, t2… by
 * successful registration, so each expected token shows how many registrations happened.
 */
package com.jalvomex.tv

import com.jalvomex.tv.DataFixtures.FakeJalvoMexApi
import com.jalvomex.tv.DataFixtures.emptyStore
import com.jalvomex.tv.DataFixtures.httpCodeOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** InstallationManager's token rules, and the one retry after a 401 of the calls that send the token. */
@RunWith(RobolectricTestRunner::class)
class InstallationAndTokenRetryTest {
    private val api = FakeJalvoMexApi()
    private lateinit var store: TvLocalStore
    private lateinit var installation: InstallationManager

    @Before
    fun setUp() {
        store = emptyStore()
        installation = InstallationManager(api, store)
    }

    @Test
    fun registersOnceAndReusesTheStoredToken() = runBlocking<Unit> {
        api.registerDelayMillis = 50
        // Five concurrent callers overlap during the 50 ms registration delay. All of them receive
        // t1 and register is called once, which shows the first registration is shared and not
        // repeated.
        val tokens = List(5) { async(Dispatchers.Default) { installation.ensureToken() } }.awaitAll()
        assertEquals(List(5) { "t1" }, tokens)
        // a restart finds the stored token
        assertEquals("t1", InstallationManager(api, store).ensureToken())
        // The single registration sent the stored installation id and no recovery proof, which the
        // log shows as null.
        assertEquals(listOf("${store.installationId()} null"), api.calls("register"))
        assertEquals("p1", store.recoveryProof())
    }

    @Test
    fun refreshKeepsANewerTokenAndClearsTheRejectedOne() = runBlocking<Unit> {
        installation.ensureToken()
        // t1 was stored by another caller after this one's t0 was rejected: it is kept
        assertEquals("t1", installation.refreshToken("t0"))
        // t1 rejected: registers again, same id, with the stored recovery proof
        assertEquals("t2", installation.refreshToken("t1"))
        assertEquals("t2", store.token())
        val id = store.installationId()
        assertEquals(listOf("$id null", "$id p1"), api.calls("register"))
        // a failed registration leaves the rejected token cleared
        api.failNext("register", 500)
        // The failed registration still leaves the store without a token. Because the failure took
        // no number, the next ensureToken gets t3.
        assertEquals(500, httpCodeOf { installation.refreshToken("t2") })
        assertNull(store.token())
        assertEquals("t3", installation.ensureToken())
    }

    @Test
    fun authorizeRetriesOnceAfter401() =
        oneRetryAfter401("authorizePlayback", "c1 ") { PlaybackGateway(api, installation).authorize("c1") }

    /** The retry also resends the same request id, so the backend sees one request. */
    @Test
    fun packageRequestRetriesOnceAfter401() =
        oneRetryAfter401("createPackageRequest", "v1 r1 ") { PackageRequestGateway(api, installation).create("v1", "r1") }

    @Test
    fun entitlementsRetryOnceAfter401() =
        oneRetryAfter401("entitlements", "") { TvCatalogRepository(api, installation).refreshEntitlements() }

    /** A 401 is retried once with a refreshed token; a second 401, or another code, propagates. */
    private fun oneRetryAfter401(endpoint: String, args: String, call: suspend () -> Any) = runBlocking<Unit> {
        api.failNext(endpoint, 401)
        // ensureToken registers t1 for the first attempt. Its 401 is refreshed to t2, and the
        // retry succeeds.
        call()
        api.failNext(endpoint, 401, 401)
        // t2 is rejected, t3 is registered and is rejected too, so the second 401 propagates with
        // no further refresh.
        assertEquals(401, httpCodeOf(call))
        api.failNext(endpoint, 403)
        assertEquals(403, httpCodeOf(call))
        // The third call gets 403 with t3 and no refresh. That gives five calls over tokens t1,
        // t2, t2, t3, t3 and three registrations.
        assertEquals(listOf("t1", "t2", "t2", "t3", "t3").map { "${args}Bearer $it" }, api.calls(endpoint))
        assertEquals(3, api.registrations.size)
    }
}
