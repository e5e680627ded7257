/*
 * Shared styling constants: panel alpha values from 0 to 1, text sizes in sp and dimensions in dp,
 * as the suffixes name them.
 */
package com.jalvomex.tv

internal object TvVisualTokens {
    const val SECONDARY_PANEL_ALPHA = 0.50f
    const val PRIMARY_PANEL_ALPHA = 0.56f
    const val RAIL_PANEL_ALPHA = 0.60f

    const val CATEGORY_SP = 14
    const val COUNTRY_SP = 14
    const val MENU_SP = 15
    const val CHANNEL_TITLE_SP = 16
    const val CHANNEL_NAME_SP = 15
    const val METADATA_SP = 11
    const val SMALL_SP = 11

    const val CHANNEL_ROW_DP = 56
    const val CHANNEL_LOGO_DP = 36
    const val FOCUS_BORDER_DP = 1
}
