package com.quadenix.stuner.app.pantallas

import android.content.Context
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment

/**
 * El globo de ayuda ya visto, como en una segunda apertura. Va por fuera de la regla de la
 * actividad (`RuleChain.outerRule(GloboVisto()).around(rule)`), para que la app arranque sin él.
 */
class GloboVisto : ExternalResource() {
    override fun before() {
        RuntimeEnvironment.getApplication().getSharedPreferences("stuner", Context.MODE_PRIVATE).edit()
            .putString("ayuda.globo", "visto").commit()
    }
}
