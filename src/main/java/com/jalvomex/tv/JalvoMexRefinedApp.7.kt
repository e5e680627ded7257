package com.jalvomex.tv

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val RefinedCyan = Color(0xFF5BDDE5)
private val RefinedText = Color(0xFFEAF4F7)

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun RefinedSearchField(
    controller: TvAppController,
    selected: Boolean,
    modifier: Modifier
) {
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    val navigationState = controller.navigation
    val imeVisible = WindowInsets.isImeVisible
    // This is remembered per composition, so it falls back to 0 when the field leaves and
    // re-enters composition.
    var consumedImeRequest by remember { mutableIntStateOf(0) }
    // Also runs on first composition, so the controller receives the initial IME state and not
    // only changes.
    LaunchedEffect(imeVisible) { controller.setImeVisible(imeVisible) }
    // Focuses the field, waits one frame, then shows the keyboard once per IME request revision.
    LaunchedEffect(navigationState.imeRequestRevision) {
        val shouldRequest = SearchImePolicy.shouldRequestIme(
            navigationState.imeRequestRevision,
            consumedImeRequest,
            navigationState.searchMode && navigationState.keyboardVisible
        )
        if (shouldRequest) {
            focusRequester.requestFocus()
            // Waits one frame so the focus request is applied before show() runs against the
            // field.
            withFrameNanos {}
            keyboardController?.show()
            // Recording the revision means a recomposition or repeated effect with the same
            // revision won't reopen the keyboard; the revision is not recorded when the request is
            // skipped.
            consumedImeRequest = navigationState.imeRequestRevision
        }
    }
    // Runs on first composition too, so a field that starts with keyboardVisible false calls
    // hide() at once.
    LaunchedEffect(navigationState.keyboardVisible) {
        if (!navigationState.keyboardVisible) keyboardController?.hide()
    }
    TextField(
        value = controller.searchQuery,
        onValueChange = controller::updateSearchQuery,
        modifier = modifier
            .fillMaxWidth()
            .height(50.dp)
            .focusRequester(focusRequester)
            .onFocusChanged { controller.setSearchInputFocused(it.isFocused) }
            .then(if (selected) Modifier.border(1.dp, RefinedCyan, RoundedCornerShape(7.dp)) else Modifier),
        textStyle = MaterialTheme.typography.bodyMedium.copy(color = RefinedText, fontSize = 14.sp),
        placeholder = { Text("Buscar") },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = {
            controller.finishSearchInput()
            keyboardController?.hide()
        }),
        singleLine = true,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = Color(0x8A174652),
            unfocusedContainerColor = Color(0x60172D43),
            cursorColor = RefinedCyan,
            focusedIndicatorColor = RefinedCyan,
            unfocusedIndicatorColor = Color.Transparent
        )
    )
}

private fun refinedPrimaryLabel(option: PrimaryOption, snapshot: CatalogSnapshot?): String = when (option.kind) {
    PrimaryKind.COUNTRIES -> "🌐  Países"
    PrimaryKind.CATEGORIES -> "▦  Categorías"
    PrimaryKind.CATEGORY -> "   ${option.label}"
    PrimaryKind.COUNTRY -> {
        // Falls back to the globe and the option label when there is no snapshot or no country
        // with a matching id.
        val country = snapshot?.countries?.firstOrNull { it.id == option.id }
        if (country == null) "🌐  ${option.label}"
        else countryMarker(country.name, country.code).run {
            "$symbol $fallbackCode  ${country.name}"
        }
    }
    else -> option.label
}
