/*
 * Returns null as the content type for every index, whatever the item.
 */
package com.jalvomex.tv

class RefinedPackagesContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index]?.let { null }
}
