/*
 * Receives the id of the filter a panel chose.
 */
package com.cyvolin.selfieplus.basic.filter;

/**
 * Told which filter a panel chose, so the choice is kept.
 */
public interface GroupSelectionHandler {
    void selectFilter(long filterId);
}
