package com.cyvolin.selfieplus.uimodule.panel;

/**
 * Tells a fragment which panel is being shown over it (BaseFragment.onPanelShow).
 */
public class PanelMessage {
    public final int panelType;

    public PanelMessage(int panelType) {
        this.panelType = panelType;
    }
}
