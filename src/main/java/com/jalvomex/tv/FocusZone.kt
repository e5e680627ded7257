/*
 * Defines five fixed zone values, RAIL through PLAYER, in declaration order.
 */
package com.jalvomex.tv

enum class FocusZone { RAIL, PRIMARY, SECONDARY, PACKAGES, PLAYER }
