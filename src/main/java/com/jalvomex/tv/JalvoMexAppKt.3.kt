package com.jalvomex.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val Cyan = Color(0xFF00D8E6)

/** Tela de status centralizada, com indicador de carregamento e linha de detalhe opcionais. */
@Composable
private fun StatusScreen(
    message: String,
    showSpinner: Boolean = false,
    detail: String? = null,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (showSpinner) {
            CircularProgressIndicator(color = Cyan)
        }
        // The spacer is added even without a spinner, so the message always has 18 dp above it.
        Spacer(Modifier.height(18.dp))
        Text(message, fontSize = 20.sp)
        if (detail != null) {
            Text(
                detail,
                modifier = Modifier.padding(top = 10.dp),
                color = Cyan,
            )
        }
    }
}

/** Exibe uma mensagem curta em uma barra arredondada. */
@Composable
private fun MessageBar(message: String) {
    // Modifier order matters here: the 180 dp and 18 dp padding come before the background, so
    // they inset the bar from the screen edges. The 15 dp padding comes after, so it spaces the
    // text inside the bar.
    Box(
        modifier =
            Modifier.fillMaxWidth()
                .padding(horizontal = 180.dp, vertical = 18.dp)
                .background(Color(0xEE27354A), RoundedCornerShape(12.dp))
                .padding(15.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Align.Center on the text overrides the Box's TopStart content alignment, so the message
        // is centred.
        Text(
            message,
            modifier = Modifier.align(Alignment.Center),
            color = Color.White,
        )
    }
}

/** Atualiza o índice selecionado. */
private fun setSelectedIndex(selectedIndex: MutableIntState, index: Int) {
    // Writing intValue makes Compose recompose whatever reads this state. The index is not
    // range-checked.
    selectedIndex.intValue = index
}
