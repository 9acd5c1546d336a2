package com.quadenix.stuner.app

/**
 * Traducciones de los textos de ayuda del .ini (clave: el texto en inglés sin sus marcas). Sin
 * traducción, [Textos.ayuda] muestra el texto del .ini tal cual.
 */
internal val AYUDAS_INI: Map<String, String> = emptyMap()
