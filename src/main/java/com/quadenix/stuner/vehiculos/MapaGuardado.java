package com.quadenix.stuner.vehiculos;

/// Una entrada de 'mis-mapas.json'.
///
/// @property archivo  Nombre del .msq dentro de la carpeta del vehículo.
/// @property nombre   El nombre que le puso el usuario.
/// @property guardado Fecha de guardado, "yyyy-MM-dd_HH-mm-ss".
public final class MapaGuardado {

    public final String archivo;

    public final String nombre;

    public final String guardado;

    public MapaGuardado(String archivo, String nombre, String guardado) {
        this.archivo = archivo;
        this.nombre = nombre;
        this.guardado = guardado;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof MapaGuardado)) return false;
        MapaGuardado that = (MapaGuardado) obj;
        // Equality covers all three fields. Each field must be non-null, because equals and
        // hashCode call methods on it directly.
        return this.archivo.equals(that.archivo)
            && this.nombre.equals(that.nombre)
            && this.guardado.equals(that.guardado);
    }

    @Override
    public final int hashCode() {
        // This hashes the same three fields that equals compares, so entries that are equal get
        // the same hash.
        int result = this.archivo.hashCode();
        result = 31 * result + this.nombre.hashCode();
        result = 31 * result + this.guardado.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "MapaGuardado(archivo=" + this.archivo + ", nombre=" + this.nombre + ", guardado=" + this.guardado + ")";
    }
}
