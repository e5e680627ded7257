package com.jalvomex.tv

class ChannelColumnItemContentType(
    private val items: List<ChannelDto>
) : (Int) -> Any? {

    // All channel items share one content type; the item is still read by index.
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws here, as in the key lookup.
        items[index]
        return null
    }
}
