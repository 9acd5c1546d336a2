/*
 * Suspend predicate that is true for any value other than the one remembered.
 */
package com.quadenix.stuner.app

class DistintoDeVisto(private val visto: Int) : suspend (Int) -> Boolean {
    /**
     * With visto 3, invoke(3) gives false and invoke(4) gives true.
     */
    override suspend fun invoke(valor: Int): Boolean = valor != visto
}
