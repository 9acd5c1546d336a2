package com.quadenix.stuner.modulo;

/** La revisión de una imagen de firmware bajada: lista para mandar, o mala con su motivo. */
public abstract sealed class RevisionImagen permits RevisionImagen.Lista, RevisionImagen.Mala {

    private RevisionImagen() {
    }

    /**
     * Keeps the image and sha arrays as given, without copying them. [llave] is the SHA-256 (hex)
     * of the key in the signature block.
     */
    public static final class Lista extends RevisionImagen {
        public final byte[] imagen;
        public final byte[] sha;
        public final String llave;

        public Lista(byte[] imagen, byte[] sha, String llave) {
            this.imagen = imagen;
            this.sha = sha;
            this.llave = llave;
        }
    }

    /**
     * A rejected image with its reason. Equality and hash follow motivo alone, which must be non-null.
     */
    public static final class Mala extends RevisionImagen {
        public final String motivo;

        public Mala(String motivo) {
            this.motivo = motivo;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Mala)) return false;
            return motivo.equals(((Mala) o).motivo);
        }

        @Override
        public int hashCode() {
            return motivo.hashCode();
        }

        @Override
        public String toString() {
            return "Mala(motivo=" + motivo + ")";
        }
    }
}
