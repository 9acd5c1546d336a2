package com.quadenix.stuner.app.pantallas

/**
 * La maqueta de ST Premium: [opcion] elige cómo se presenta ('A': pestaña Premium en la barra,
 * con su candado; 'B': bloque en el Inicio; 'C': franja y fila del medidor). [estado] fija un
 * estado para recorrer los casos; `null` deja que lo decida la cuenta.
 */
object MaquetaPremium {
    val opcion: Char? = 'A'
    val estado: EstadoPremium? = null
}
