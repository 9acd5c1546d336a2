/*
 * Immutable account-side record of a module. The constructor keeps clave only when it is exactly
 * six ASCII digits and the state is not BLOQUEADO. toString reports whether a code is held without
 * printing it.
 */
package com.quadenix.stuner.modulo;

public final class ModuloDeCuenta {
    public final String serie;
    public final String modelo;
    public final EstadoRegistro estado;
    public final Long activadoMs;
    public final String pedido;
    public final boolean sinPedido;
    public final Long garantiaDesdeMs;
    /**
     * claveIlegible is stored as given, whether or not clave survives the check below.
     */
    public final boolean claveIlegible;
    public final String clave;

    public ModuloDeCuenta(String serie, String modelo, EstadoRegistro estado, Long activadoMs, String pedido, boolean sinPedido, Long garantiaDesdeMs, String clave, boolean claveIlegible) {
        String claveValida;
        this.serie = serie;
        this.modelo = modelo;
        this.estado = estado;
        this.activadoMs = activadoMs;
        this.pedido = pedido;
        this.sinPedido = sinPedido;
        this.garantiaDesdeMs = garantiaDesdeMs;
        this.claveIlegible = claveIlegible;
        // Solo se guarda una clave de 6 dígitos y nunca para un módulo bloqueado
        if (clave == null || estado == EstadoRegistro.BLOQUEADO || clave.length() != 6) {
            claveValida = null;
        } else {
            claveValida = clave;
            int i = 0;
            while (i < clave.length()) {
                char caracter = clave.charAt(i);
                // ':' is the character right after '9', so this rejects anything outside '0'..'9';
                // for example "12345a" fails at index 5 and clave becomes null.
                if ('0' > caracter || caracter >= ':') {
                    claveValida = null;
                    break;
                }
                i++;
            }
        }
        this.clave = claveValida;
    }

    public final String toString() {
        EstadoRegistro estadoRegistro = this.estado;
        String sitio = estadoRegistro != null ? estadoRegistro.sitio : null;
        // Only whether a code is held is printed, never its digits; modelo, pedido and the
        // timestamps are left out as well.
        String textoClave = this.clave != null ? "en memoria" : "no";
        StringBuilder sb = new StringBuilder("ModuloDeCuenta(serie=");
        sb.append(this.serie);
        sb.append(", estado=");
        sb.append(sitio);
        sb.append(", clave=");
        return sb.append(textoClave).append(")").toString();
    }
}
