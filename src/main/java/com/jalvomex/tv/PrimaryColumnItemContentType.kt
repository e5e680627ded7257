package com.jalvomex.tv

class PrimaryColumnItemContentType(
    private val items: List<PrimaryOption>
) : (Int) -> Any? {

    // All primary items share one content type; the item is still read by index.
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws here, as in the key lookup.
        items[index]
        return null
    }
}
