package com.jalvomex.tv

import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start command (README), not one of the tests: launches MainActivity against the backend
 * stand-in, presses the remote keys named by -Dkeys in order, then prints the screen and the
 * stub's request log.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    private val backend = StubRule()
    private val app = mainActivityRule()

    @get:Rule
    val rules: RuleChain = appRules(backend, app)

    @Test
    fun start() {
        app.waitUntil(15_000) { app.screen().none { "Conectando" in it } }
        app.settle(10)
        System.getProperty("keys").orEmpty().split(',').filter { it.isNotBlank() }.forEach {
            app.press(it.trim())
        }
        app.settle(10)
        println("=== Screen ===")
        app.screen().forEach(::println)
        println("=== Backend stand-in requests ===")
        backend.stub.log.forEach(::println)
    }
}
