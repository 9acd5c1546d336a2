/*
 * Plain class that hand-writes value equality, hashing and text output over all seven constructor
 * properties, so two instances with equal fields compare equal.
 */
package com.quadenix.stuner.avisos

/**
 * Qué se le dice al sistema: el aviso a mostrar y si vale la pena alertar
 * de nuevo ([alertar]).
 */
class Notificacion(val numero: Int, val llave: String, val nivel: NivelAviso, val titulo: String, val texto: String?, val cuidado: String?, val alertar: Boolean) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Notificacion) return false

        // Fields are compared in declaration order; texto and cuidado use ==, so two nulls match.
        if (numero != other.numero) return false
        if (llave != other.llave) return false
        if (nivel != other.nivel) return false
        if (titulo != other.titulo) return false
        if (texto != other.texto) return false
        if (cuidado != other.cuidado) return false
        return alertar == other.alertar
    }

    override fun hashCode(): Int {
        // Standard 31-multiplier hash over the same seven fields that equals checks, keeping equal
        // objects' hashes equal; null strings contribute 0.
        var result = numero.hashCode()
        result = 31 * result + llave.hashCode()
        result = 31 * result + nivel.hashCode()
        result = 31 * result + titulo.hashCode()
        result = 31 * result + (texto?.hashCode() ?: 0)
        result = 31 * result + (cuidado?.hashCode() ?: 0)
        result = 31 * result + alertar.hashCode()
        return result
    }

    override fun toString(): String {
        return "Notificacion(numero=$numero, llave=$llave, nivel=$nivel, titulo=$titulo, texto=$texto, cuidado=$cuidado, alertar=$alertar)"
    }
}
