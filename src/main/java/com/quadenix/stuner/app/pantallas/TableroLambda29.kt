/*
 * Packs the arguments of one of four composable calls into shared untyped fields and replays that
 * call on invoke, choosing it by classId. Each constructor fills f0 to f3 in its own layout, and
 * invoke casts them back to the types its branch expects. A classId paired with fields of other
 * types therefore fails with ClassCastException.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.ResolvedTextDirection

import com.quadenix.stuner.app.EmparejeEnCurso
import com.quadenix.stuner.app.EstadoApp

import androidx.compose.foundation.text.selection.SelectionHandleIcon
import androidx.compose.foundation.text.selection.TextFieldSelectionHandle

// Recomposiciones con un objeto, un booleano y otro objeto; classId elige el composable.
class TableroLambda29: Function2<Composer,Int,Unit>{

    /**
     * Set once by a constructor: the first constructor fixes it at 0 and the third at 2, while the
     * second takes it from its last argument.
     */
    private var classId = 0
    private var f0: Any? = null
    private var f1: Boolean = false
    private var f2: Any? = null
    private var f3: Int = 0

    constructor(app: EstadoApp, z: Boolean, function: Function1<*,*>, i: Int){
        classId = 0
        f0 = app
        f1 = z
        f2 = function
        f3 = i
    }

    constructor(o: Any?, o1: Any?, z: Boolean, i: Int, i1: Int){
        classId = i1
        f0 = o
        f2 = o1
        f1 = z
        f3 = i
    }

    constructor(z: Boolean, direction: ResolvedTextDirection, manager: TextFieldSelectionManager, i: Int){
        classId = 2
        f1 = z
        f0 = direction
        f2 = manager
        f3 = i
    }

    override fun invoke(p1: Composer, p2: Int) {
        val i1 = f3
        val z = f1
        val o2 = f2
        val o = f0
        // Every branch sets the lowest bit of f3 before Updater.updateChangedFlags; any classId
        // other than 0, 1 or 2 falls to TarjetaEmparejeCuenta.
        when(classId){
            0 -> BotonesTablero(o as EstadoApp,z,o2 as Function1<*,*>,p1,Updater.updateChangedFlags(i1 or 1))
            1 -> SelectionHandleIcon(o as Modifier,o2 as Function0<*>,z,p1, Updater.updateChangedFlags(i1 or 1))
            2 -> TextFieldSelectionHandle(z,o as ResolvedTextDirection,o2 as TextFieldSelectionManager,p1, Updater.updateChangedFlags(i1 or 1))
            else ->{
                TarjetaEmparejeCuenta(o as EstadoApp, o2 as EmparejeEnCurso, z, p1, Updater.updateChangedFlags(i1 or 1))
            }
        }
    }
}
