/*
 * Replays one of three composable calls from arguments kept in shared untyped fields. classId is
 * set by whichever constructor ran, and selects a HojaCanalDato sheet, a context-menu session
 * lambda, or a Casilla call. Each constructor maps its arguments into f0 to f4 in its own order,
 * and invoke reads them back with casts that match that order.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.text.contextmenu.provider.BasicTextContextMenuProvider
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.PaginaTablero
import com.quadenix.stuner.ini.DefinicionIni

// 0: hoja para elegir el canal de un dato; 1: menú contextual; otro: casilla del medidor GPS.
class TableroLambda31: Function2<Composer,Int,Unit>{

    private var classId = 0
    private var f0: Any? = null
    private var f1: Any? = null
    private var f2: Int = 0
    private var f3: Any? = null
    private var f4: Any? = null

    constructor(ini: DefinicionIni, app: EstadoApp, i: Int, s: String, tablero: PaginaTablero){
        classId = 0
        f0 = ini
        f1 = app
        f2 = i
        f3 = s
        f4 = tablero
    }

    constructor(impl: ComposableLambdaImpl, impl1: BasicTextContextMenuProvider.SessionImpl, o: Any?, o1: Any?, i: Int){
        classId = 1
        f0 = impl
        f1 = impl1
        f3 = o
        f4 = o1
        f2 = i
    }

    constructor(s: String, s1: String,s2: String, modifier: Modifier, i: Int){
        classId = 2
        f3 = s
        f0 = s1
        f1 = s2
        f4 = modifier
        f2 = i
    }

    override fun invoke(p1: Composer, p2: Int) {
        val i1 = f2
        val o2 = f4
        val o3 = f3
        val o4 = f1
        val o5 = f0
        when(classId){
            0 ->{
                (o5 as DefinicionIni)
                (o4 as EstadoApp)
                (o3 as String)
                (o2 as PaginaTablero)
                // Only this branch decides whether to run. With p2 = 2 the low two bits equal 2,
                // so shouldExecute gets false; with p2 = 3 it gets true. When it declines,
                // skipToGroupEnd skips the group. HojaCanalDato always receives 0 as its flags.
                if (p1.shouldExecute(p2 and 3 != 2, p2 and 1)) {
                    HojaCanalDato(o5, o4, i1, o3, o2, p1, 0)
                } else {
                    p1.skipToGroupEnd()
                }
            }
            1 ->{
                (o5 as ComposableLambdaImpl)
                (o4 as BasicTextContextMenuProvider.SessionImpl)
                // Here the lowest bit is set on the result of Updater.updateChangedFlags, whereas
                // the other branches set it before the call.
                o5.invoke(o4,o3,o2,p1,Updater.updateChangedFlags(i1) or 1)
            }
            else ->{
                // Takes the first Casilla string from f3 and the next two from f0 and f1, matching
                // the order the third constructor stored them in.
                Casilla(o3 as String,o5 as String, o4 as String, o2 as Modifier,p1,Updater.updateChangedFlags(i1 or 1))
            }
        }
    }
}
