/*
 * Maps each classId to a fixed value, such as null, Unit, a test tag, a theme, true or 0.0, or
 * throws when a CompositionLocal is missing; ids with no branch, such as 17 to 23, get
 * emptyImageBitmap.
 */
package com.quadenix.stuner.ecu

import androidx.compose.ui.platform.noLocalProvidedFor
import com.quadenix.stuner.app.tema.Oscuro
import java.security.SecureRandom
import java.util.UUID
import org.jetbrains.compose.resources.emptyImageBitmap

/**
 * Valores por omisión, recursos y errores de "no presente" que se entregan según [classId].
 */
class ValoresFijos(private val classId: Int) : Function0<Any?> {
    override fun invoke(): Any? {
    return when (classId) {
            0 -> null
            1 -> null
            2 -> noLocalProvidedFor("LocalTextToolbar")
            3 -> noLocalProvidedFor("LocalUriHandler")
            4 -> null
            5 -> "DEFAULT_TEST_TAG"
            // Every call builds a new random UUID, and 100 a new SecureRandom, so repeated calls
            // never share one.
            6 -> UUID.randomUUID()
            // error throws IllegalStateException, so ids 7 and 8 never return a value.
            7 -> error("CompositionLocal LocalLifecycleOwner not present")
            8 -> error("CompositionLocal LocalSavedStateRegistryOwner not present")
            9, 10, 11, 12, 13, 14, 15, 16 -> Unit
            // 17 to 23 are the app's own resources: recursos/RecursosFijos.kt.
            24 -> true
            25 -> Oscuro
            26 -> null
            27 -> SecureRandom()
            28 -> 0.0
            else -> emptyImageBitmap
        }
    }
}
