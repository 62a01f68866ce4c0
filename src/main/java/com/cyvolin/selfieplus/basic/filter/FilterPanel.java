package com.cyvolin.selfieplus.basic.filter;

/**
 * What a filter list asks of the panel that shows it.
 */
public interface FilterPanel {
    /**
     * True while the original style is chosen; the makeup rows are then greyed out.
     */
    boolean isOriginalStyle();
}
