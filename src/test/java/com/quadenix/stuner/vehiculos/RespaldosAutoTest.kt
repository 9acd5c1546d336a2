package com.quadenix.stuner.vehiculos

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RespaldosAutoTest {

    /** Se conservan los 10 más nuevos de este auto; los de otro auto y los ajenos no se tocan. */
    @Test
    fun rotacionPorAuto() {
        val mios = (1..12).map { RespaldosAuto.nombre("Mi auto", OrigenRespaldo.entries[it % 3], "2026-01-%02d_08-00-00".format(it)) }
        val otros = listOf(
            RespaldosAuto.nombre("Otro", OrigenRespaldo.ANTES_DE_QUEMAR, "2025-01-01_08-00-00"),
            "Mi_auto_2026-01-01_08-00-00.msq",
        )
        val sobran = RespaldosAuto.sobrantes("Mi auto", (otros + mios).shuffled(java.util.Random(1)))
        assertEquals(mios.take(2).toSet(), sobran.toSet())
    }

    /** "Al conectar" basta uno por día y por auto; los de otro origen no cuentan. */
    @Test
    fun unoAlConectarPorDia() {
        val nombres = listOf(
            RespaldosAuto.nombre("Mi auto", OrigenRespaldo.ANTES_DE_QUEMAR, "2026-01-02_08-00-00"),
            RespaldosAuto.nombre("Otro", OrigenRespaldo.AL_CONECTAR, "2026-01-02_08-00-00"),
        )
        assertFalse(RespaldosAuto.yaHayDelDia(nombres, "Mi auto", "2026-01-02"))
        val conUno = nombres + RespaldosAuto.nombre("Mi auto", OrigenRespaldo.AL_CONECTAR, "2026-01-02_07-00-00")
        assertTrue(RespaldosAuto.yaHayDelDia(conUno, "Mi auto", "2026-01-02"))
        assertFalse(RespaldosAuto.yaHayDelDia(conUno, "Mi auto", "2026-01-03"))
    }
}
