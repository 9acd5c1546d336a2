/*
 * Builds the message for a rejected command from the command character and a code. The code is
 * described by the first Codigo entry whose valor matches it, or otherwise shown as hex.
 */
package com.quadenix.stuner.protocolo;

/** La ECU rechazó el comando con un código. */
public final class RespuestaRechazada extends ErrorEcu {
    public RespuestaRechazada(char comando, int codigo) {
        super("La ECU respondió al comando '" + comando + "': "
                + descripcionCodigo(codigo), 6);
    }

    private static String descripcionCodigo(int codigo) {
        for (Codigo c : Codigo.getEntries()) {
            if (c.valor == codigo) return c.descripcion;
        }
        // An unknown code becomes lowercase hex padded to two digits, so 10 gives "0x0a".
        StringBuilder hex16 = new StringBuilder(
                Integer.toString(codigo, 16));
        while (hex16.length() < 2) hex16.insert(0, "0");
        return "código desconocido 0x" + hex16;
    }
}
