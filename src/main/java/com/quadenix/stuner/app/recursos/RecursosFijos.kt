@file:OptIn(InternalResourceApi::class)

package com.quadenix.stuner.app.recursos

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * Crea cada recurso del paquete por su número (17 a 23, como en `Drawable0_commonMainKt` y
 * `Font0_commonMainKt`); cada id apunta a un único archivo bajo composeResources.
 */
class RecursosFijos(private val classId: Int) : () -> Any {
    override fun invoke(): Any = when (classId) {
            // Each resource id pairs with a single path under composeResources for that package.
            17 -> DrawableResource("drawable:mini_bt", setOf(ResourceItem("composeResources/com.quadenix.stuner.app.recursos/drawable/mini_bt.webp")))
            18 -> DrawableResource("drawable:st_02", setOf(ResourceItem("composeResources/com.quadenix.stuner.app.recursos/drawable/st_02.webp")))
            19 -> DrawableResource("drawable:st_04", setOf(ResourceItem("composeResources/com.quadenix.stuner.app.recursos/drawable/st_04.webp")))
            20 -> DrawableResource("drawable:st_mini", setOf(ResourceItem("composeResources/com.quadenix.stuner.app.recursos/drawable/st_mini.webp")))
            21 -> FontResource("font:archivo_italic", setOf(ResourceItem("composeResources/com.quadenix.stuner.app.recursos/font/archivo_italic.ttf")))
            22 -> FontResource("font:instrument_sans", setOf(ResourceItem("composeResources/com.quadenix.stuner.app.recursos/font/instrument_sans.ttf")))
            23 -> FontResource("font:martian_mono", setOf(ResourceItem("composeResources/com.quadenix.stuner.app.recursos/font/martian_mono.ttf")))
            else -> error("Sin recurso $classId")
    }

    /** El archivo sin calificadores, leído entero (offset y tamaño -1). */
    private fun ResourceItem(ruta: String) = ResourceItem(setOf(), ruta, -1, -1)
}
