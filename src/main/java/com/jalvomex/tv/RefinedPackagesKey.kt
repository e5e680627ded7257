/*
 * Turns an (index, package) key function into an index-only key lookup.
 */
package com.jalvomex.tv

class RefinedPackagesKey(
    private val key: (index: Int, item: PackageDto) -> Any,
    private val items: List<PackageDto>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
