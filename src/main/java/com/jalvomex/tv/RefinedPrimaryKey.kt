/*
 * Turns an (index, option) key function into an index-only key lookup.
 */
package com.jalvomex.tv

class RefinedPrimaryKey(
    private val key: (index: Int, item: PrimaryOption) -> Any,
    private val items: List<PrimaryOption>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
