package com.quadenix.stuner.avisos;

public class VigiaMotor {

    /**
     * Mutable state; a new instance has null levels, desde 0 and seQueda false.
     */
    public static final class Estado {
        public long desde;

        public NivelAviso mostrado;

        public NivelAviso nivel;
        public boolean seQueda;

        public NivelAviso visto;
    }
}
