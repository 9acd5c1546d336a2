package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.ScrollState

/** Desplaza [scroll] con animación hasta la posición [destino]. */
internal suspend fun llevarA(scroll: ScrollState, destino: Int) {
    // This suspends until the animation finishes or the calling coroutine is cancelled.
    scroll.animateScrollTo(destino)
}
