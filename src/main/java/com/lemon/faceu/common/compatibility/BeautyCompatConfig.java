/*
 * Holds the complexion switch and level read from the compatibility config; reset returns them to
 * off and 0.
 */
package com.lemon.faceu.common.compatibility;

/** The beauty part of the device compatibility config: the extra complexion pass. */
public class BeautyCompatConfig {

    public boolean highComplexion;
    public float complexionLevel;

    void reset() {
        highComplexion = false;
        complexionLevel = 0f;
    }
}
