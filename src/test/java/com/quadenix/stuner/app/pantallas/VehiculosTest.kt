package com.quadenix.stuner.app.pantallas

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.quadenix.stuner.android.MainActivity
import com.quadenix.stuner.app.Destino
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VehiculosTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val app get() = rule.activity.app

    @Test
    fun nuevoVehiculoEntraAlGarajeYAbreSuFicha() {
        rule.runOnUiThread { app.ir(Destino.Vehiculos) }
        rule.onNodeWithText("Sin vehículos").assertExists()
        rule.onNodeWithText("NUEVO VEHÍCULO").performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals(1, app.garaje.vehiculos.size)
        assertEquals(Destino.Vehiculo(app.garaje.vehiculos[0].id), app.actual)
    }
}
