/*
 * Turns an (index, channel) key function into an index-only key lookup.
 */
package com.jalvomex.tv

class RefinedChannelsKey(
    private val key: (index: Int, item: ChannelDto) -> Any,
    private val items: List<ChannelDto>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
