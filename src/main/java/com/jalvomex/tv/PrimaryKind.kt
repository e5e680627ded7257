/*
 * Lists the kinds a PrimaryOption can carry, from SEARCH through CATEGORY.
 */
package com.jalvomex.tv

enum class PrimaryKind { SEARCH, FAVORITES, ALL, COUNTRIES, COUNTRY, CATEGORIES, CATEGORY }
