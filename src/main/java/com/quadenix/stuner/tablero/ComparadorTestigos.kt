/*
 * Sorts several kinds of values with one Comparator whose branch is fixed by the index passed at
 * construction. Each branch casts both arguments to the type it expects and compares one property,
 * in ascending or descending order. The list being sorted must match the index chosen.
 */
package com.quadenix.stuner.tablero

import com.quadenix.stuner.avisos.AvisoApp
import com.quadenix.stuner.medidor.Pasada
import com.quadenix.stuner.vehiculos.MapaGuardado
import org.jetbrains.compose.resources.DensityQualifier
import org.jetbrains.compose.resources.InternalResourceApi

/** Criterios de ordenamiento, elegidos por índice. */
@OptIn(InternalResourceApi::class)
class ComparadorTestigos(private val classId:Int) : Comparator<Any?> {
    override fun compare(primero: Any?, segundo: Any?): Int {
        // Any index other than 0 to 11 falls to the else branch, which orders DensityQualifier
        // values by dpi, highest first.
        return when(classId){
            0->compareValues((primero as Pair<Int,Double>).first,(segundo as Pair<Int,Double>).first)
            // Reading segundo before primero gives descending order: with unixMs 1000 and 2000,
            // 2000.compareTo(1000) is positive, so the later pass sorts first.
            1->(segundo as Pasada).unixMs.compareTo((primero as Pasada).unixMs)
            2->compareValues((segundo as Map.Entry<String, Int>).value,(primero as Map.Entry<String, Int>).value)
            3->compareValues((segundo as MutableMap.MutableEntry<String, Int>).value,(primero as MutableMap.MutableEntry<String, Int>).value)
            4->compareValues((primero as Pair<Double,String>).first,(segundo as Pair<Double,String>).first)
            5->(segundo as AvisoApp).nivel.ordinal.compareTo((primero as AvisoApp).nivel.ordinal)
            6->(primero as AvisoApp).nivel.ordinal.compareTo((segundo as AvisoApp).nivel.ordinal)
            7->(segundo as Pasada).unixMs.compareTo((primero as Pasada).unixMs)
            // For "ab" and "abcd", 4 compared with 2 is positive, so the longer string sorts
            // first.
            8->(segundo as String).length.compareTo((primero as String).length)
            9->(segundo as IndexedValue<MapaGuardado>).value.guardado.compareTo((primero as IndexedValue<MapaGuardado>).value.guardado)
            10->compareValues((segundo as Pair<Double,String>).second,(primero as Pair<Double,String>).second)
            11->compareValues((primero as DensityQualifier).dpi,(segundo as DensityQualifier).dpi)
            else->compareValues((segundo as DensityQualifier).dpi,(primero as DensityQualifier).dpi)
        }
    }
}
