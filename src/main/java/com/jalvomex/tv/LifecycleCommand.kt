/*
 * Three lifecycle instructions a caller can issue: nothing, pause, or release.
 */
package com.jalvomex.tv

enum class LifecycleCommand {
    NONE,
    PAUSE,
    RELEASE,
}
