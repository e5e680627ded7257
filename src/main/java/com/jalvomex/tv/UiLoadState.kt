/*
 * Screen load states; UiStatePolicy picks all of them except LOADING.
 */
package com.jalvomex.tv

enum class UiLoadState { LOADING, READY, EMPTY, ERROR, DISABLED }
