package com.quadenix.stuner.app.pantallas

// 0: cantidad de elementos de la lista; otro: su tercer elemento como entero.
class TableroLambda39(
    private val classId: Int,
    private val lista: List<*>
): kotlin.jvm.functions.Function0<Any>{
    /**
     * Any classId other than 0 needs at least three elements and an Int third one.
     */
    override fun invoke(): Any{
        return when(classId){
            0 -> lista.size
            else -> lista[2] as Int
        }
    }
}
