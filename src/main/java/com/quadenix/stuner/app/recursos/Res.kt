package com.quadenix.stuner.app.recursos

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource

/**
 * Acceso a los recursos Compose del paquete `com.quadenix.stuner.app.recursos`: imágenes en
 * [Res.drawable] y letras en [Res.font], cada uno creado una vez por su delegado perezoso.
 */
object Res {
    object drawable
    object font
}

val Res.drawable.mini_bt: DrawableResource get() = Drawable0_commonMainKt.`mini_bt$delegate`.value as DrawableResource
val Res.drawable.st_02: DrawableResource get() = Drawable0_commonMainKt.`st_02$delegate`.value as DrawableResource
val Res.drawable.st_04: DrawableResource get() = Drawable0_commonMainKt.`st_04$delegate`.value as DrawableResource
val Res.drawable.st_mini: DrawableResource get() = Drawable0_commonMainKt.`st_mini$delegate`.value as DrawableResource

val Res.font.archivo_italic: FontResource get() = Font0_commonMainKt.`archivo_italic$delegate`.value as FontResource
val Res.font.instrument_sans: FontResource get() = Font0_commonMainKt.getInstrument_sans()
val Res.font.martian_mono: FontResource get() = Font0_commonMainKt.`martian_mono$delegate`.value as FontResource
