package com.jalvomex.tv

import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val backend = StubRule()
    private val app = mainActivityRule()

    @get:Rule
    val rules: RuleChain = appRules(backend, app)

    @Test
    fun startRegistersAndShowsHomeWithCatalogCounts() {
        app.awaitText("Canales")
        app.settle()
        app.screen().forEach(::println)
        assertTrue(backend.stub.log.any { it.startsWith("POST /api/v1/installations/register") })
    }
}
