/*
 * Where content applies: mobile, TV, or both.
 */
package com.jalvomex.tv

enum class ContentPlatform { MOBILE, TV, BOTH }
