/*
 * Turns lifecycle events into player commands: stop pauses only when media is loaded, and destroy
 * always releases.
 */
package com.jalvomex.tv

internal object PlayerLifecyclePolicy {
    fun onStop(hasMedia: Boolean): LifecycleCommand = when {
        hasMedia -> LifecycleCommand.PAUSE
        else -> LifecycleCommand.NONE
    }

    fun onDestroy(): LifecycleCommand = LifecycleCommand.RELEASE
}
