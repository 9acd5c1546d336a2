package com.quadenix.stuner.ecu;

import androidx.collection.LongSparseArray;
import androidx.compose.ui.draw.DrawResult;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.input.pointer.HitPathTracker;
import androidx.compose.ui.input.pointer.PointerId;
import androidx.compose.ui.input.pointer.PointerInputChange;
import androidx.compose.ui.node.HitTestResult;
import androidx.compose.ui.node.LayoutNode;
import androidx.compose.ui.platform.AndroidComposeView;
import androidx.compose.ui.platform.WeakCache;

public final class PlanCarga {
    public Object calibraciones;
    public Object conservados;
    public Object diferencias;
    public Object otraPlaca;
    public boolean pideLlave;

    /**
     * Procesa un evento de puntero.
     *
     * @return 0 si se re-entra; si no, bits: 1 = se despacharon cambios,
     *   2 = se consumió un cambio con movimiento, 4 = se consumió algún cambio
     */
    public int process_BIzXfog(WeakCache cache, AndroidComposeView view, boolean dentro) {
        HitPathTracker hitPathTracker = (HitPathTracker) this.calibraciones;
        HitTestResult hitTestResult = (HitTestResult) this.otraPlaca;
        // A re-entrant call returns 0 and does nothing. The finally block clears the flag even
        // when an exception is thrown.
        if (this.pideLlave) {
            return 0;
        }
        try {
            this.pideLlave = true;
            WeakCache producido = ((DrawResult) this.conservados).produce(cache, view);
            LongSparseArray cambios = (LongSparseArray) producido.values;
            int size = cambios.size();
            int i = 0;
            // Ningún puntero presionado ahora ni antes: se prueban todos
            boolean sinPresionar = true;
            while (true) {
                if (i < size) {
                    PointerInputChange change = (PointerInputChange) cambios.valueAt(i);
                    if (change.pressed || change.previousPressed) {
                        sinPresionar = false;
                        break;
                    }
                    i++;
                } else {
                    break;
                }
            }
            LayoutNode raiz = (LayoutNode) this.diferencias;
            int sizeProbar = cambios.size();
            for (int j = 0; j < sizeProbar; j++) {
                PointerInputChange change = (PointerInputChange) cambios.valueAt(j);
                // When nothing is or was pressed, every change is hit-tested. Otherwise only
                // changes that just went down are tested, ignoring consumption.
                if (sinPresionar || PointerId.changedToDownIgnoreConsumed(change)) {
                    raiz.hitTest_6fMxITs$ui(change.position, hitTestResult, change.type, true);
                    if (!hitTestResult.values.isEmpty()) {
                        hitPathTracker.addHitPath_QJqDSyo(change.id, hitTestResult, PointerId.changedToDownIgnoreConsumed(change));
                        // Cleared after each stored path so the next change starts from an empty
                        // result.
                        hitTestResult.clear();
                    }
                }
            }
            // Consumption is checked only after dispatch, so the flags below reflect what the
            // handlers did.
            boolean despachado = hitPathTracker.dispatchChanges(producido, dentro);
            int sizeMovidos = cambios.size();
            boolean movidoConsumido = false;
            for (int j = 0; j < sizeMovidos; j++) {
                PointerInputChange change = (PointerInputChange) cambios.valueAt(j);
                // A change counts as moved only if its position change, ignoring consumption, is
                // non-zero.
                if (!Offset.equals_impl0(PointerId.positionChangeInternal(change, true), 0L) && change.isConsumed()) {
                    movidoConsumido = true;
                    break;
                }
            }
            int sizeConsumidos = cambios.size();
            boolean consumido = false;
            for (int j = 0; j < sizeConsumidos; j++) {
                if (((PointerInputChange) cambios.valueAt(j)).isConsumed()) {
                    consumido = true;
                    break;
                }
            }
            // For example, a dispatch with a consumed move gives 1 | 2 | 4 = 7.
            return (movidoConsumido ? 2 : 0) | (despachado ? 1 : 0) | (consumido ? 4 : 0);
        } finally {
            this.pideLlave = false;
        }
    }
}
