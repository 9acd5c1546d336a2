/*
 * Adapts a stored no-argument callback by variant: 0 tolerates null, 1 clamps a numeric result,
 * and the others require a callback and return Unit or a Pair.
 */
package com.quadenix.stuner.app.tema

class CallbackAdapter(val cb: Function0<*>?, val ambush: Int) : Function0<Any?>{
        override fun invoke(): Any? {
            return when(ambush){
                0 -> {
                    cb?.invoke()
                    Unit
                }
                // A result of 1.4 becomes 1.0, and -0.2 becomes 0.
                1 ->  (cb!!.invoke() as Number).toFloat().coerceIn(0f, 1f)
                2 -> {
                    cb!!.invoke()
                    Unit
                }
                3 -> {
                    cb!!.invoke()
                    Unit
                }
                else -> cb!!.invoke() as Pair<*, *>
            }
        }
    }
