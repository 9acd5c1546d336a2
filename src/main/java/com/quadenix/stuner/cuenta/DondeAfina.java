/*
 * Three tuning modes: with ECU, without ECU, demonstration.
 */
package com.quadenix.stuner.cuenta;

public enum DondeAfina {
    ECU,
    SIN_ECU,
    DEMOSTRACION
}
