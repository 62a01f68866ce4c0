/*
 * Declares a single boolean readiness query, isReady, for implementers to answer.
 */
package com.cyvolin.selfieplus.basic.filter;

public interface FilterReadiness {
    boolean isReady();
}
