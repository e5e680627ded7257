/*
 * Turns a list index into the caller's key for that primary option.
 */
package com.jalvomex.tv

class PrimaryColumnItemKey(
    private val key: (Int, PrimaryOption) -> Any,
    private val items: List<PrimaryOption>
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(index, items[index])
}
