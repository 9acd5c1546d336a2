/*
 * Steps of opening a module connection, each carrying a Spanish status line in texto.
 */
package com.quadenix.stuner.modulo;

public enum PasoAbrir {
    COMPROBANDO("Comprobando que sea un MINI BT original…"),
    EMPAREJANDO("Emparejando con el PIN…"),
    PUERTO("Abriendo la conexión con la ECU…"),
    RETO_CIFRADO("Comprobando el módulo otra vez, ya emparejado…");

    public final String texto;

    PasoAbrir(String texto) {
        this.texto = texto;
    }
}
