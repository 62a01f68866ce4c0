/*
 * Declares a single boolean availability query, isAvailable, for implementers to answer.
 */
package com.cyvolin.selfieplus.basic.filter;

public interface EffectFilterConfig {
    boolean isAvailable();
}
