package com.quadenix.stuner.protocolo;

/** Un pedazo del comando. */
public interface PlantillaComando$Parte {
}
