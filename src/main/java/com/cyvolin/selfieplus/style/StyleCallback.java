package com.cyvolin.selfieplus.style;

/**
 * What the style panel asks of its controller.
 */
public interface StyleCallback {
    boolean isStylePanelShown();

    /**
     * The style panel's own button is up; the stand-in buttons go.
     */
    void onReset();
}
