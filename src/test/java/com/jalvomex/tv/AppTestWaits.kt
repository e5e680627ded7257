/*
 * Adds two helpers to AppTest: until drives the looper clock forward while polling a condition.
 * channelInfo finds the first line containing "channel-info]", which matches both [channel-info]
 * and [active-channel-info]. From the lines after it, channelInfo drops tags and descriptions,
 * skips the first text line and returns the next two.
 */
package com.jalvomex.tv

import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Waits for [condition] while moving the main looper clock on in 20 ms steps: the clock stands
 * still on screens without animation, and ExoPlayer's own timers (buffering) run on it.
 */
fun AppTest.until(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        // Each round costs at least 30 ms of real time and moves the clock 20 ms. The default 15 s
        // timeout therefore allows at most about 500 rounds, about 10 s of looper time. A timeout
        // throws IllegalStateException with the screen in its message.
        check(System.currentTimeMillis() < end) { "Condition not met in $timeoutMillis ms; screen: ${screen()}" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        compose.waitForIdle()
        Thread.sleep(30)
    }
}

/** Name and status line of the channel info panel (TV or fullscreen), empty when none shows. */
fun AppTest.channelInfo(): List<String> =
    screen().dropWhile { "channel-info]" !in it }.drop(1).map { it.trim() }
        .filter { !it.startsWith("(") && !it.startsWith("[") }.drop(1).take(2)
