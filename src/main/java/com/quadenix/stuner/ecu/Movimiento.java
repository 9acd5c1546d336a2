/*
 * Tracks vehicle speed and whether the vehicle is moving, and publishes speed, source and moving
 * state through read-only StateFlow views of the mutable flows. aplicar clamps each reading,
 * stamps it with the injected clock and debounces the moving state with three timestamps. vss
 * feeds readings to aplicar unless the tracker is inactive or GPS is preferred. revisar clears
 * everything through olvidar once readings stop arriving.
 */
package com.quadenix.stuner.ecu;

import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * La velocidad del vehículo y si está en marcha, con su fuente.
 *
 * Se da por en marcha tras 3 segundos seguidos a 5 km/h o más, y por parado
 * tras 3 segundos seguidos por debajo de 2 km/h.
 */
public final class Movimiento {
    public boolean copiloto;
    public Long gpsDesde;
    public Long lentoDesde;
    public Long paradoDesde;
    public Long rapidoDesde;
    public final Function0<Long> reloj;
    public final MutableStateFlow<Boolean> _enMovimiento;
    public final StateFlow<Boolean> enMovimiento;
    public final MutableStateFlow<Double> _velocidad;
    public final StateFlow<Double> velocidad;
    public final MutableStateFlow<FuenteVelocidad> _fuente;
    public final StateFlow<FuenteVelocidad> fuente;
    public boolean activo = true;
    public PreferenciaVelocidad preferencia = PreferenciaVelocidad.AUTOMATICA;
    /**
     * -1 means no reading yet. revisar takes the larger of the two stamps, so a source that has
     * never reported cannot hide the other.
     */
    public long ultimaVss = -1;
    public long ultimoGps = -1;

    public Movimiento(Function0<Long> reloj) {
        this.reloj = reloj;
        MutableStateFlow<Boolean> enMovimientoFlow = StateFlowKt.MutableStateFlow(Boolean.FALSE);
        this._enMovimiento = enMovimientoFlow;
        this.enMovimiento = FlowKt.asStateFlow(enMovimientoFlow);
        MutableStateFlow<Double> velocidadFlow = StateFlowKt.MutableStateFlow(null);
        this._velocidad = velocidadFlow;
        this.velocidad = FlowKt.asStateFlow(velocidadFlow);
        MutableStateFlow<FuenteVelocidad> fuenteFlow = StateFlowKt.MutableStateFlow(null);
        this._fuente = fuenteFlow;
        this.fuente = FlowKt.asStateFlow(fuenteFlow);
    }

    /**
     * Registra una lectura de velocidad y actualiza si el vehículo está en marcha.
     *
     * Al arrancar tras una parada de 3 minutos o más se deja de dar por
     * presente al copiloto.
     */
    public final void aplicar(double kmh, FuenteVelocidad fuenteVelocidad) {
        double valor = kmh < 0.0 ? 0.0 : kmh;
        this._velocidad.setValue(Double.valueOf(valor));
        this._fuente.setValue(fuenteVelocidad);
        long ahora = ((Number) this.reloj.invoke()).longValue();
        MutableStateFlow<Boolean> enMovimientoFlow = this._enMovimiento;
        // Speeds of 5 or more count toward starting. Speeds from 2 up to below 5 form a dead band
        // that confirms neither state.
        if (valor >= 5.0) {
            this.lentoDesde = null;
            Long rapido = this.rapidoDesde;
            long desde;
            if (rapido != null) {
                desde = rapido.longValue();
            } else {
                this.rapidoDesde = Long.valueOf(ahora);
                desde = ahora;
            }
            if (!((Boolean) enMovimientoFlow.getValue()).booleanValue()) {
                // Example: a first fast reading at time 0 sets rapidoDesde to 0 and returns here;
                // a fast reading at 3000 gets past this check and marks the vehicle moving.
                if (ahora - desde < 3000) {
                    return;
                }
                Long parado = this.paradoDesde;
                // paradoDesde holds when the last confirmed stop began. A stop lasting 180000 or
                // more clears copiloto before that stamp is discarded.
                if (parado != null && ahora - parado.longValue() >= 180000) {
                    this.copiloto = false;
                }
                this.paradoDesde = null;
            }
            enMovimientoFlow.setValue(Boolean.TRUE);
            return;
        }
        if (valor < 2.0) {
            this.rapidoDesde = null;
            Long lento = this.lentoDesde;
            long desde;
            if (lento != null) {
                desde = lento.longValue();
            } else {
                this.lentoDesde = Long.valueOf(ahora);
                desde = ahora;
            }
            // A stop is confirmed only from the moving state, and paradoDesde records when the
            // slow stretch began, not the confirming reading: slow from 10000, confirmed at 13000,
            // stored as 10000.
            if (ahora - desde >= 3000 && ((Boolean) enMovimientoFlow.getValue()).booleanValue()) {
                enMovimientoFlow.setValue(Boolean.FALSE);
                this.paradoDesde = Long.valueOf(desde);
                return;
            }
        } else {
            // A dead-band reading breaks a slow run, and while stopped it also breaks a fast run,
            // so starting needs 3000 of unbroken readings at 5 or more.
            this.lentoDesde = null;
            if (!((Boolean) enMovimientoFlow.getValue()).booleanValue()) {
                this.rapidoDesde = null;
            }
        }
    }

    /**
     * Borra la velocidad y su fuente y da el vehículo por quieto.
     */
    public final void olvidar() {
        Boolean bool = Boolean.FALSE;
        this._velocidad.setValue(null);
        this._fuente.setValue(null);
        this._enMovimiento.setValue(bool);
        this.lentoDesde = null;
        this.rapidoDesde = null;
    }

    /**
     * Olvida la velocidad si no ha llegado ninguna lectura en más de 10 segundos.
     */
    public final void revisar() {
        long ultima = Math.max(this.ultimaVss, this.ultimoGps);
        // Clears only when a source is set and either no stamp exists or the newest is over 10000
        // old; example: newest at 2000 and now at 12001, so it clears.
        if (this._fuente.getValue() != null && (ultima < 0 || ((Number) this.reloj.invoke()).longValue() - ultima > 10000)) {
            olvidar();
        }
    }

    public final void vss(double kmh) {
        // The VSS stamp is taken before aplicar, so revisar treats this source as fresh.
        if (this.activo && this.preferencia != PreferenciaVelocidad.GPS) {
            this.ultimaVss = ((Number) this.reloj.invoke()).longValue();
            aplicar(kmh, FuenteVelocidad.VSS);
        }
    }
}
