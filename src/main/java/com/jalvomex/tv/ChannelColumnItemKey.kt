/*
 * Turns a list index into the caller's key for that channel.
 */
package com.jalvomex.tv

class ChannelColumnItemKey(
    private val key: (Int, ChannelDto) -> Any,
    private val items: List<ChannelDto>
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(index, items[index])
}
