/*
 * Keeps channels whose name contains the trimmed query, ignoring case; a blank query returns the
 * input list unchanged.
 */
package com.jalvomex.tv

object SearchFilterPolicy {
    fun filter(
        channels: List<ChannelDto>,
        query: String,
    ): List<ChannelDto> {
        val normalizedQuery = query.trim()
        if (normalizedQuery.isEmpty()) {
            return channels
        }
        return channels.filter { channel ->
            channel.name.contains(normalizedQuery, ignoreCase = true)
        }
    }
}
