package com.quadenix.stuner.avisos

/**
 * Predicados de la cola de avisos para `removeAll`: 0 = el aviso [valor] si no es fijo ni
 * PELIGRO; 8 = el aviso [valor]; otro = los vencidos a la hora [valor].
 */
class ColaAvisosLambda0(
    private val classId: Int,
    private val valor: Long,
) : (AvisoApp) -> Boolean {
    override fun invoke(arg: AvisoApp): Boolean =
        when (classId) {
            // Matches the aviso with this id only if it is neither fija nor PELIGRO.
            0 -> { val aviso = arg; aviso.id == valor && !aviso.fija && aviso.nivel != NivelAviso.PELIGRO }
            // Matches on id alone, so fija and PELIGRO avisos match too.
            8 -> { arg.id == valor }
            else -> { val vence = arg.vence; vence != null && vence <= valor }
        }
}
