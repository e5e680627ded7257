/*
 * Separates a channel that is playing from premium and unavailable attempts.
 */
package com.jalvomex.tv

enum class ChannelInfoKind { PLAYING, PREMIUM_ATTEMPT, UNAVAILABLE_ATTEMPT }
