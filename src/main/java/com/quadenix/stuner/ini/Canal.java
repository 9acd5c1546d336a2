package com.quadenix.stuner.ini;

/**
 * Un canal de [OutputChannels]: un valor que envía la ECU.
 */
public abstract class Canal {
    /**
     * Name the channel is looked up by; each subclass supplies it.
     */
    public abstract String getNombre();
}
