package com.quadenix.stuner.ini

/**
 * Un canal de [OutputChannels]: un valor que envía la ECU.
 */
sealed class Canal {
    /**
     * Name the channel is looked up by; each subclass supplies it.
     */
    abstract val nombre: String
}
