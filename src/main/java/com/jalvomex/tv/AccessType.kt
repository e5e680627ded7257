/*
 * Two content access levels, FREE and PREMIUM, as enum constants.
 */
package com.jalvomex.tv

enum class AccessType { FREE, PREMIUM }
