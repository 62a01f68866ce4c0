package com.cyvolin.selfieplus.basic.filter;

/**
 * Ids the filter lists treat specially.
 */
public class FilterConstants {
    /**
     * The beauty row whose thumbnail follows the display mode (the skin smoothing row).
     */
    public static final long MODE_THUMB_FILTER_ID = 90002L;
}
