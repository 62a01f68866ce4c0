/*
 * A single check that other code polls to learn whether the switch is on right now.
 */
package com.cyvolin.selfieplus.basic.filter;

/**
 * A switch that, while on, greys out the rows it controls (FilterIconHelper.isSwitchControlled).
 */
public interface FeatureSwitch {
    boolean isEnabled();
}
