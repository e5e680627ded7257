/*
 * Is a test only so it can reuse AppTest's launch, key presses and screen dump. The keys property
 * is split on commas, blank entries are dropped and names trimmed, so DirectionDown,Enter presses
 * Down and then OK.
 */
package com.jalvomex.tv

import org.junit.Test

/**
 * The start command (README), not one of the tests: launches MainActivity against the backend
 * stand-in, presses the remote keys named by -Dkeys in order, then prints the screen and the
 * stub's request log.
 */
class StartApp : AppTest() {
    @Test
    fun run() {
        launch()
        // Extra settling before and after the keys lets the loads and the resulting requests
        // finish before printing.
        settle(10)
        System.getProperty("keys").orEmpty().split(',').filter { it.isNotBlank() }.forEach { press(it.trim()) }
        settle(10)
        println("=== Screen ===")
        screen().forEach(::println)
        println("=== Backend stand-in requests ===")
        stub.log.forEach(::println)
    }
}
