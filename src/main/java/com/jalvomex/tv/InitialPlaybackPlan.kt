/*
 * Pairs an optional ChannelDto with a boolean authorize flag as one immutable value.
 */
package com.jalvomex.tv

data class InitialPlaybackPlan(
    val channel: ChannelDto?,
    val authorize: Boolean,
)
